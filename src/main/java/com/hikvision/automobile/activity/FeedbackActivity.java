/*
 * Collects a feedback message, a contact string and up to nine photos or videos, and either posts
 * them to the feedback server or stores them as a draft for a later upload. Media come from the
 * gallery picker, the camera, the intent extra or a saved draft, and each one is added both to
 * mediaList and to the grid adapter. On submit, checkAndSubmit picks a path from the video sizes,
 * the network and the auto-upload preference. Files go to a compression task and then to the
 * FileUploader singleton, which reports back through the TaskListener callbacks before
 * submitFeedback posts the form. Upload progress reaches this screen both through those callbacks
 * and through broadcasts caught by uploadReceiver.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.adapter.FeedbackImageAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.FileUploadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.ImagePickerNavigatorFragment;
import com.hikvision.automobile.fragment.LoadingFragment;
import com.hikvision.automobile.fragment.UploadHintDialogFragment;
import com.hikvision.automobile.listener.ListCallback;
import com.hikvision.automobile.listener.TaskListener;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.utils.EmojiBlockWatcher;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUploader;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.ImageCompressTask;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.BitmapUtil;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;
import com.luck.picture.lib.PicturePreviewActivity;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Acts as the click handler for its own views and for the dialogs it opens, as the ActionListener
 * for the network request, and as the uploader's TaskListener.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, ActionListener, TaskListener {

    private static final String TAG = FeedbackActivity.class.getSimpleName();
    /**
     * Checked only when submit is pressed, not while typing, so a longer contact keeps the button
     * enabled but is refused by onClick.
     */
    private static final int MAX_PHONE_LENGTH = 40;
    /**
     * Caps both the grid adapter and the picker's selection count.
     */
    private static final int MAX_IMAGE_COUNT = 9;

    // RequestCode
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 0;
    /**
     * Result code for the capture intent started by startCamera.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    /**
     * Used for the preview screen opened from a grid item; its result is handled like a picker
     * result.
     */
    private static final int REQUEST_CODE_GALLERY = 2;

    /**
     * Intent extra holding a list of file paths; each path is loaded as an mp4 video and any saved
     * draft is dropped.
     */
    public static final String EXTRA_PATH_LIST = "param_path_list";
    private EditText messageEdit;
    private EditText phoneEdit;
    private GridView imageGrid;
    private View submitButton;
    private FeedbackImageAdapter imageAdapter;
    private TextView hintText;

    private FileUploader uploader;
    /**
     * Values captured by the last submit press, reused by the upload-hint buttons and by the retry
     * button of the failure dialog.
     */
    private String phone;
    private String message;
    /**
     * Single-thread pool for ImageCompressTask, created on first use and shut down in onDestroy.
     */
    private ExecutorService executor;
    /**
     * Set by checkAndSubmit; onUploadStarted shows the file-progress dialog only when this is
     * true.
     */
    private boolean hasVideo;

    /**
     * Target file of the pending camera capture, or null when no capture could be started.
     */
    private File cameraFile;
    /**
     * Selected media, kept in the same order as the adapter's items; every add, remove or clear
     * has to touch both, or positions from the grid stop matching.
     */
    private List<LocalMedia> mediaList = new ArrayList<>();
    private ToggleButton autoUploadToggle;
    private ToggleButton autoDeleteToggle;
    /**
     * Dialog shown when videos would be sent without a suitable Wi-Fi network; its buttons come
     * back to onClick.
     */
    private UploadHintDialogFragment uploadHintDialog;
    /**
     * Progress dialog for video uploads, shared by the upload callbacks and the broadcast
     * receiver.
     */
    private FileUploadingDialogFragment uploadingDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // While the phone is on the device's Wi-Fi, asks NetworkUtils to bring up the cellular
        // network, with this activity passed as the listener.
        if (NetworkUtils.isConnectedToDeviceWifi(this)) {
            NetworkUtils.bringUpCellularNetwork(this, this);
        }
        setTitle(getResources().getString(R.string.opinion_feedback));
        messageEdit = (EditText) findViewById(R.id.feedback_msg);
        hintText = (TextView) findViewById(R.id.tv_suggestion_hint_tag);
        // 200 is both the starting counter and the limit given to EmojiBlockWatcher below.
        hintText.setText(getString(R.string.suggestion_fragment_suggestion_hint_tag, 200));
        phoneEdit = (EditText) findViewById(R.id.feedback_phone);
        imageGrid = (GridView) findViewById(R.id.gridview_image_upload);
        // The adapter draws at most MAX_IMAGE_COUNT items and raises the add, click and delete
        // events handled here.
        imageAdapter = new FeedbackImageAdapter(this, MAX_IMAGE_COUNT);
        imageAdapter.setOnImageActionListener(new FeedbackImageAdapter.OnImageActionListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The preview gets a separate copy as previewSelectList, while selectList carries
                // the live mediaList.
                List<LocalMedia> previewList = new ArrayList<>();
                for (LocalMedia media : mediaList) previewList.add(media);
                PictureSelector.create(FeedbackActivity.this)
                        .openGallery(PictureMimeType.ofAll())
                        .maxSelectNum(MAX_IMAGE_COUNT);
                Bundle bundle = new Bundle();
                bundle.putSerializable("previewSelectList", (Serializable) previewList);
                bundle.putSerializable("selectList", (Serializable) mediaList);
                bundle.putBoolean("bottom_preview", true);
                bundle.putInt("position", position);
                bundle.putInt("param_entrance_activity", 1);
                // The preview screen's result returns under REQUEST_CODE_GALLERY and goes through
                // handleSelectionResult, so it replaces the whole selection.
                Intent intent = new Intent(FeedbackActivity.this, PicturePreviewActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_CODE_GALLERY);
            }

            @Override
            public void onAddClick(View view) {
                showImagePicker();
            }

            @Override
            public void onDeleteClick(View view, int position) {
                // Removes the same position from both lists so they stay aligned.
                mediaList.remove(position);
                imageAdapter.removeMedia(position);
            }
        });
        imageGrid.setAdapter(imageAdapter);
        submitButton = findViewById(R.id.feedback_submit);
        submitButton.setOnClickListener(this);
        // Starts disabled; the two text watchers turn it on once both fields are non-empty.
        submitButton.setEnabled(false);
        messageEdit.addTextChangedListener(new EmojiBlockWatcher(messageEdit, 200) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Shows the characters left, for example 35 typed characters give a counter of
                // 165.
                hintText.setText(getString(R.string.suggestion_fragment_suggestion_hint_tag, 200 - s.length()));
                updateSubmitEnabled();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitEnabled();
            }
        });
        autoUploadToggle = (ToggleButton) findViewById(R.id.tb_auto_upload);
        // Both toggles are stored in preferences; "auto_upload" is read by checkAndSubmit and
        // "auto_delete" by the success branch of submitFeedback.
        autoUploadToggle.setChecked(PreferenceUtils.getBoolean(this, "auto_upload", false));
        autoUploadToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoUploadToggle.setChecked(isChecked);
                PreferenceUtils.putBoolean(FeedbackActivity.this, "auto_upload", isChecked);
            }
        });
        autoDeleteToggle = (ToggleButton) findViewById(R.id.tb_auto_delete);
        autoDeleteToggle.setChecked(PreferenceUtils.getBoolean(this, "auto_delete", false));
        autoDeleteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoDeleteToggle.setChecked(isChecked);
                PreferenceUtils.putBoolean(FeedbackActivity.this, "auto_delete", isChecked);
            }
        });
        List<String> paths = getIntent().getStringArrayListExtra(EXTRA_PATH_LIST);
        // Media passed in the intent take priority over a saved draft, and the draft is removed so
        // it cannot be restored later.
        if (paths != null && paths.size() > 0) {
            PreferenceUtils.removeFromPrefs(FeedbackActivity.this, "suggestion_model", "suggestion_model");
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                Logger.info(TAG, path);
                LocalMedia media = new LocalMedia();
                media.setPath(path);
                // The duration is read through MediaUtils, and the mime type is set to video/mp4
                // for every passed path.
                long duration = MediaUtils.getVideoSize(FeedbackActivity.this, path).getDuration();
                media.setDuration(duration);
                media.setMimeType("video/mp4");
                mediaList.add(media);
                addMedia(media);
            }
        } else {
            // With no passed paths, a draft written by saveSuggestionLocally restores the contact,
            // the message and the media list.
            SuggestionModel suggestion = (SuggestionModel) PreferenceUtils.getObject(this, "suggestion_model");
            if (suggestion != null) {
                Logger.info(TAG, suggestion.getContact() + " " + suggestion.getMessage() + " " + mediaList.size());
                phoneEdit.setText(suggestion.getContact());
                messageEdit.setText(suggestion.getMessage());
                // The restored list replaces mediaList outright; its paths point at the cached
                // copies the draft made, not at the original files.
                mediaList = suggestion.getMediaList();
                if (imageAdapter != null) {
                    imageAdapter.clear();
                }
                for (int i = 0; i < mediaList.size(); i++) {
                    Logger.info(TAG, mediaList.get(i).getPath());
                    addMedia(mediaList.get(i));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered on each resume and removed only in onDestroy.
        registerUploadReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(uploadReceiver);
        // shutdown lets an already queued compression task finish but accepts no new ones.
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Mirrors upload progress from broadcasts; if the progress dialog is not showing, a broadcast
     * creates and shows a new one, so progress stays visible even when the dialog was lost.
     */
    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.info("httpUtils", "MyReceiver:" + action);
            if ("upload_started".equalsIgnoreCase(action)) {
                // "upload_started_count" is the number of the file now being sent; the total shown
                // is always mediaList.size().
                int progress = intent.getIntExtra("upload_started_count", 0);
                if (uploadingDialog != null && uploadingDialog.isAdded()) {
                    uploadingDialog.updateFileCount(progress, mediaList.size());
                } else {
                    uploadingDialog = new FileUploadingDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("param_total", mediaList.size());
                    uploadingDialog.setArguments(args);
                    uploadingDialog.showDialog(getSupportFragmentManager());
                }
            } else if ("feedback_uploading".equalsIgnoreCase(action)) {
                int progress = intent.getIntExtra("feedback_uploading_count", 0);
                // The "feedback_uploading_progress" extra is what goes to updateProgress, while
                // the count extra only seeds "param_current" when a new dialog is created.
                int total = intent.getIntExtra("feedback_uploading_progress", 0);
                if (uploadingDialog != null && uploadingDialog.isAdded()) {
                    uploadingDialog.updateProgress(total);
                } else {
                    uploadingDialog = new FileUploadingDialogFragment();
                    Bundle args = new Bundle();
                    args.putInt("param_total", mediaList.size());
                    args.putInt("param_current", progress);
                    uploadingDialog.setArguments(args);
                    uploadingDialog.showDialog(getSupportFragmentManager());
                }
            } else if ("feedback_upload_success".equalsIgnoreCase(action)) {
                if (uploadingDialog != null) {
                    uploadingDialog.dismissAllowingStateLoss();
                }
                finish();
            } else if ("feedback_upload_failed".equalsIgnoreCase(action)) {
                if (uploadingDialog != null) {
                    uploadingDialog.dismissAllowingStateLoss();
                }
            }
        }
    };

    private void registerUploadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("upload_started");
        filter.addAction("feedback_uploading");
        filter.addAction("feedback_upload_success");
        filter.addAction("feedback_upload_failed");
        registerReceiver(uploadReceiver, filter);
    }

    /**
     * Handles the submit button and also the buttons inside the image-picker, upload-hint and
     * progress dialogs, which route their clicks to this activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_submit:
                // The checks run in order (message, then contact, then contact length), and the
                // first failure shows a toast and stops the submit.
                message = messageEdit.getText().toString();
                if (StringUtils.isEmpty(message)) {
                    showWarningToast(this, getString(R.string.feedback_msg_not_null));
                    return;
                }
                phone = phoneEdit.getText().toString();
                if (StringUtils.isEmpty(phone)) {
                    showWarningToast(this, getString(R.string.feedback_phone_null));
                    return;
                }
                if (phone.length() > MAX_PHONE_LENGTH) {
                    showWarningToast(this, getString(R.string.feedback_phone_length));
                    return;
                }
                checkAndSubmit(message, phone);
                break;
            // Cancel on the progress dialog dismisses the loading view and asks the uploader
            // singleton to cancel its uploads.
            case R.id.tv_download_cancel:
                dismissLoading();
                FileUploader.getInstance().cancelUploads();
                if (uploadingDialog != null) {
                    uploadingDialog.dismissAllowingStateLoss();
                }
                break;
            case R.id.btn_image_picker_navigator_camera:
                // 0 is PackageManager.PERMISSION_GRANTED; when granted the capture starts at once,
                // and otherwise the runtime request is made on API 23 and above.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == 0) {
                    cameraFile = startCamera();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{android.Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA_PERMISSION);
                    } else {
                        showWarningToast(this, getString(R.string.suggestion_fragment_image_picker_camera_permission_denied));
                    }
                }
                // The picker dialog is closed whether or not the camera could be opened.
                dismissImagePicker();
                break;
            case R.id.btn_image_picker_navigator_gallery:
                openGallery();
                dismissImagePicker();
                break;
            case R.id.btn_image_picker_navigator_cancel:
                dismissImagePicker();
                break;
            // "Upload on Wi-Fi" turns on auto upload and saves the report as a draft instead of
            // sending it now.
            case R.id.btn_upload_wifi:
                if (uploadHintDialog != null && uploadHintDialog.isAdded()) {
                    uploadHintDialog.dismissAllowingStateLoss();
                }
                autoUploadToggle.setChecked(true);
                PreferenceUtils.putBoolean(this, "auto_upload", true);
                saveSuggestionLocally(message, phone);
                break;
            // "Upload now" skips the network check and sends at once.
            case R.id.btn_upload_4g:
                if (uploadHintDialog != null && uploadHintDialog.isAdded()) {
                    uploadHintDialog.dismissAllowingStateLoss();
                }
                submitToServer(message, phone);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current selection stays unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Adds the file that startCamera prepared; the capture intent writes into it.
                case REQUEST_CODE_CAMERA:
                    addCameraPhoto();
                    break;

                case REQUEST_CODE_GALLERY:
                    handleSelectionResult(data);
                    break;
                // 188 is the request code passed to forResult in openGallery.
                case 188:
                    // 图片选择结果回调
                    handleSelectionResult(data);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION:
                // After a grant the capture starts from here, because the click that asked for the
                // permission has already returned.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {// 获取权限
                    cameraFile = startCamera();
                } else {// 失败
                    showWarningToast(this, getString(R.string.suggestion_fragment_image_picker_camera_permission_denied));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the whole selection with what the picker or preview returned, rather than appending
     * to it.
     */
    private void handleSelectionResult(Intent data) {
        // Without result data the current selection is kept and an error toast is shown.
        if (data == null) {
            showErrorToast(this, getString(R.string.suggestion_fragment_image_picker_gallery_fail));
            return;
        }
        if (imageAdapter != null) {
            imageAdapter.clear();
        }
        // The adapter and mediaList are cleared before refilling, and entries with an empty path
        // are dropped; for example a result of four items with one empty path leaves three.
        List<LocalMedia> selectedList = PictureSelector.obtainMultipleResult(data);
        mediaList.clear();
        for (LocalMedia media : selectedList) {
            String path = media.getPath();
            Logger.info(TAG, "path = " + path);
            if (!StringUtils.isEmpty(path)) {
                mediaList.add(media);
                addMedia(media);
            }
        }
    }

    /**
     * Appends a captured photo; nothing happens if startCamera could not create the target file.
     */
    private void addCameraPhoto() {
        if (cameraFile != null) {
            String cameraFilePath = cameraFile.getAbsolutePath();
            LocalMedia media = new LocalMedia();
            media.setPath(cameraFilePath);
            media.setChooseModel(PictureMimeType.ofImage());
            mediaList.add(media);
            addMedia(media);
        }
    }

    /**
     * Updates only the grid; callers add the same media to mediaList themselves.
     */
    private void addMedia(LocalMedia media) {
        if (imageAdapter != null) {
            imageAdapter.addMedia(media);
        }
    }

    /**
     * Enables submit when both the message and the contact are non-empty; the length rule is left
     * to onClick.
     */
    private void updateSubmitEnabled() {
        String msg = messageEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        if (!StringUtils.isEmpty(msg) && !StringUtils.isEmpty(phone)) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    /**
     * Names the file after the current time in milliseconds and starts the capture only if
     * BitmapUtil returned a file that already exists; otherwise it returns null and the capture is
     * skipped.
     */
    private File startCamera() {
        File file = null;
        file = BitmapUtil.createPictureFile(System.currentTimeMillis() + ".jpg");
        if (file != null && file.exists()) {
            startActivityForResult(BitmapUtil.createCaptureIntent(this, file), REQUEST_CODE_CAMERA);
        } else {
            file = null;
        }
        return file;
    }

    private void openGallery() {
        // The current mediaList is passed as preselected media, so the picker opens with the
        // present choice ticked, and its result comes back under request code 188.
        PictureSelector.create(FeedbackActivity.this)
                .openGallery(PictureMimeType.ofAll())
                .maxSelectNum(MAX_IMAGE_COUNT)// 最大图片选择数量
                .minSelectNum(0)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(2)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .enablePreviewAudio(false) // 是否可播放音频
                .isCamera(false)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .imageEngine(new ImageEngine() {
                    @Override
                    public void loadImage(Context context, String url, ImageView imageView) {
                        Glide.with(context).load(url).into(imageView);
                    }

                    // The long-image view and the completion callback are not used; the image goes
                    // into the plain ImageView.
                    @Override
                    public void loadImage(Context context, String url, ImageView imageView,
                            SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
                        Glide.with(context).load(url).into(imageView);
                    }

                    @Override
                    public void loadFolderImage(Context context, String url, ImageView imageView) {
                        loadGridImage(context, url, imageView);
                    }

                    // Grid thumbnails are loaded at half size through Glide's size multiplier.
                    @Override
                    public void loadGridImage(Context context, String url, ImageView imageView) {
                        Glide.with(context).load(url).apply(RequestOptions.sizeMultiplierOf(0.5f)).into(imageView); // 加载图片大小
                    }
                })
                .isGif(false)// 是否显示gif图片
                .selectionMedia(mediaList)// 是否传入已选图片
                .forResult(188);
    }

    private void showImagePicker() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses the fragment found under its tag, if there is one, before showing it.
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(ImagePickerNavigatorFragment.TAG);
        if (dialogFragment == null) {
            dialogFragment = new ImagePickerNavigatorFragment();
        }
        dialogFragment.show(fragmentManager, ImagePickerNavigatorFragment.TAG);
    }

    private void dismissImagePicker() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(ImagePickerNavigatorFragment.TAG);
        if (dialogFragment != null) {
            dialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Chooses among sending now, saving a draft or asking the user; for example, with one video
     * and an auto-upload preference of false on mobile data, only the upload-hint dialog opens.
     */
    private void checkAndSubmit(String message, String phone) {
        boolean hasAutoUpload = PreferenceUtils.getBoolean(this, "auto_upload", false);
        boolean outOfLimit = false;
        // Reset on each call so a retry reflects the current list.
        hasVideo = false;
        for (int i = 0; i < mediaList.size(); i++) {
            String filePath = mediaList.get(i).getPath();
            // videos are limited to 100 MB
            if (FileUtil.TYPE_VIDEO == FileUtil.getFileType(filePath)) {
                hasVideo = true;
                // 104857600 bytes is 100 × 1024 × 1024; the loop stops at the first video above
                // it, and the whole submit is refused with a toast.
                if (new File(filePath).length() > 104857600L) {
                    outOfLimit = true;
                    break;
                }
            }
        }
        if (outOfLimit) {
            showWarningToast(this, getString(R.string.feedback_upload_more_than_100m));
            return;
        }
        // Photos alone are sent on any network.
        if (!hasVideo) {
            Logger.info("feedback", "upload no video");
            submitToServer(message, phone);
        } else {
            // A Wi-Fi connection counts only when it is not the device's own Wi-Fi.
            boolean isWiFiNetwork = NetworkUtils.isWifiNetworkConnected(this)
                    && !NetworkUtils.isConnectedToDeviceWifi(this);
            Logger.info("feedback", "upload hasAutoUpload " + hasAutoUpload + " isWiFiNetwork " + isWiFiNetwork);
            if (isWiFiNetwork) {
                Logger.info("feedback", "wifi submit");
                submitToServer(message, phone);
            } else {
                // With auto upload on, the report is stored as a draft and the screen closes;
                // otherwise the hint dialog asks, unless it is already showing.
                if (hasAutoUpload) {
                    Logger.info("feedback", "not wifi auto save");
                    saveSuggestionLocally(message, phone);
                } else {
                    Logger.info("feedback", "not wifi not auto show");
                    if (uploadHintDialog == null || !uploadHintDialog.isAdded()) {
                        uploadHintDialog = new UploadHintDialogFragment();
                        uploadHintDialog.showDialog(getSupportFragmentManager());
                    }
                }
            }
        }
    }

    /**
     * Copies each file into AppConfig.CACHE_DIR under its own file name, keeps the original paths
     * in a separate list, and stores both with the text as one preferences object.
     */
    private void saveSuggestionLocally(String message, String phone) {
        SuggestionModel model = new SuggestionModel();
        model.setContact(phone);
        model.setMessage(message);
        List<LocalMedia> oriMediaList = new ArrayList<>();
        List<LocalMedia> handleMediaList = new ArrayList<>();
        for (int i = 0; i < mediaList.size(); i++) {
            LocalMedia media = mediaList.get(i);
            LocalMedia oriMedia = new LocalMedia();
            oriMedia.setPath(media.getPath());
            oriMediaList.add(oriMedia);
            String destPath = AppConfig.CACHE_DIR + FileUtil.getFileName(mediaList.get(i).getPath());
            File destFile = new File(destPath);
            FileUtil.createFile(destPath);
            FileUtil.copyFile(new File(media.getPath()), destFile);
            // Rewrites the path on the same LocalMedia objects held in mediaList, so the list now
            // points at the cached copies.
            media.setPath(destPath);
            handleMediaList.add(media);
        }
        model.setMediaList(handleMediaList);
        model.setOriginMediaList(oriMediaList);
        PreferenceUtils.saveObject(this, model, "suggestion_model");
        Logger.info(TAG, "suggestion saved");
        // The screen closes once the draft is stored; onCreate reads the draft back on the next
        // visit without intent paths.
        finish();
    }

    /**
     * Shows the loading view, then either posts at once or starts the compress and upload chain.
     */
    private void submitToServer(String message, String phone) {
        showLoadingWithDefaultTimeout(getString(R.string.feedback_submitting));
        // Without media the report is posted directly. Otherwise the files go through the uploader
        // first, and the post happens in onUrlsCollected once all of them are back.
        if (mediaList == null || mediaList.size() <= 0) {
            submitFeedback(message, phone, null, null);
        } else {
            List<String> pathList = new ArrayList<>();
            for (LocalMedia media : mediaList) {
                pathList.add(media.getPath());
            }
            // Sets this activity as the singleton's listener so the callbacks below receive the
            // results.
            uploader = FileUploader.getInstance();
            uploader.setListener(this);
            uploadMedia(pathList, uploader);
        }
    }

    /**
     * Posts the form to the feedback report endpoint, using a custom SSL socket factory when
     * SslUtils returns one.
     */
    private void submitFeedback(final String message, final String phone, List<String> images, List<String> videos) {
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/feedback/report.go");
        SSLSocketFactory factory = SslUtils.createSocketFactory(this);
        if (factory != null) {
            params.setSslSocketFactory(factory);
        }
        params.addBodyParameter("feedbackmsg", message);
        params.addBodyParameter("phonenum", phone);
        // The image and video lists are sent as JSON array strings, and each one only when it is
        // non-empty.
        if (images != null && images.size() > 0) {
            params.addBodyParameter("imgList", FileUtil.toJsonArray(images));
        }
        if (videos != null && videos.size() > 0) {
            params.addBodyParameter("videoList", FileUtil.toJsonArray(videos));
        }
        Logger.info("httpUtils", AppConfig2.BASE_URL_8090 + "app/feedback/report.go");
        Logger.info("httpUtils", params.toString());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The loading view is closed only in onSuccess and onError, because onCancelled
                // and onFinished do nothing.
                dismissLoading();
                if (StringUtils.isEmpty(result)) {
                    showSubmitFailureDialog();
                } else {
                    try {
                        Logger.info("httpUtils", result);
                        // The body must hold a "result" object whose "code" is the string "200";
                        // an empty body, any other code, or a parsing exception (such as a missing
                        // "result" object) all lead to the failure dialog.
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        JSONObject resultObj = jsonObject.getJSONObject("result");
                        String code = resultObj.getString("code");
                        if ("200".equals(code)) {
                            // On success the draft is removed, and when auto delete is on every
                            // listed file is deleted from disk and from DbHelper's records.
                            PreferenceUtils.removeFromPrefs(FeedbackActivity.this, "suggestion_model", "suggestion_model");
                            boolean autoDelete = PreferenceUtils.getBoolean(FeedbackActivity.this, "auto_delete", false);
                            if (autoDelete) {
                                for (int i = 0; i < mediaList.size(); i++) {
                                    FileUtil.deleteFileByPath(mediaList.get(i).getPath());
                                    DbHelper.deleteMediaFile(mediaList.get(i).getPath());
                                }
                            }
                            showSubmitSuccessDialog();
                        } else {
                            showSubmitFailureDialog();
                        }
                    } catch (Exception e) {
                        Logger.error("httpUtils", e.getMessage());
                        showSubmitFailureDialog();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissLoading();
                Logger.error("httpUtils", ex.getMessage());
                showSubmitFailureDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 显示提交成功弹窗
     */
    private void showSubmitSuccessDialog() {
        // Closing with the confirm button also closes the screen.
        showDialogWithCustomButtons(getString(R.string.dialog_title_feedback_success),
                getString(R.string.dialog_content_feedback_success),
                getString(R.string.sure),
                new HikDialogFragment.ButtonClickCallback() {

                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int id) {
                        switch (id) {
                            case R.id.dialog_confirm:
                                dialog.dismiss();
                                FeedbackActivity.this.finish();
                                break;
                            default:
                                break;
                        }
                    }

                }
        );
    }

    /**
     * 显示提交错误弹窗
     */
    private void showSubmitFailureDialog() {
        showCustomConfirmDialog(getString(R.string.dialog_title_feedback_failure),
                getString(R.string.dialog_content_feedback_failure),
                getString(R.string.status_error_button),
                getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int id) {
                        switch (id) {
                            case R.id.dialog_confirm:
                                // Retry runs checkAndSubmit again with the stored message and
                                // contact, so the size and network checks are repeated.
                                checkAndSubmit(message, phone);
                                dialog.dismiss();
                                break;
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * With no paths the callback gets null straight away; otherwise the list goes through
     * ImageCompressTask on the single background thread, which hands its result to the given
     * callback, here the uploader.
     */
    private void uploadMedia(List<String> imageList, ListCallback listCallback) {
        if (imageList == null || imageList.size() == 0) {
            if (listCallback != null) {
                listCallback.onListResult(null);
            }
        } else {
            // The pool is recreated if onDestroy has already shut it down.
            if (executor == null || executor.isShutdown()) {
                executor = Executors.newFixedThreadPool(1);
            }
            ImageCompressTask task = new ImageCompressTask(imageList, listCallback);
            executor.execute(task);
        }
    }

    /**
     * Shows a loading view only if no LoadingFragment is already attached, so repeated submits do
     * not stack loading views.
     */
    @Override
    public void showLoadingWithDefaultTimeout(String loadingText) {
        LoadingFragment fragment = (LoadingFragment) getSupportFragmentManager().findFragmentByTag(LoadingFragment.TAG);
        if (fragment == null) {
            showLoadingFragment(loadingText);
        }
    }

    /**
     * Both network callbacks are left empty, so nothing in this screen waits on them.
     */
    @Override
    public void onHttpNetworkReady() {
    }

    @Override
    public void onInternetNetworkReady() {

    }

    /**
     * Shows file-level progress only for uploads that contain a video; the first file creates the
     * dialog and later files update its count.
     */
    @Override
    public void onUploadStarted(int count) {
        if (hasVideo) {
            if (count == 1) {
                uploadingDialog = new FileUploadingDialogFragment();
                Bundle args = new Bundle();
                args.putInt("param_total", mediaList.size());
                uploadingDialog.setArguments(args);
                uploadingDialog.showDialog(getSupportFragmentManager());
            } else {
                if (uploadingDialog != null && uploadingDialog.isAdded()) {
                    uploadingDialog.updateFileCount(count, mediaList.size());
                }
            }
        }
    }

    @Override
    public void onUploadProgress(int current) {
        if (uploadingDialog != null && uploadingDialog.isAdded()) {
            uploadingDialog.updateProgress(current);
        }
    }

    /**
     * Posts only once the returned URLs cover every selected item, for example three items with
     * two URLs back do nothing and three back submit; both lists must be non-null. The text is
     * read from the fields again here.
     */
    @Override
    public void onUrlsCollected(List<String> images, List<String> videos) {
        if (images.size() + videos.size() >= mediaList.size()) {
            if (uploadingDialog != null) {
                uploadingDialog.dismissAllowingStateLoss();
            }
            submitFeedback(messageEdit.getText().toString(), phoneEdit.getText().toString(), images, videos);
        }
    }

    /**
     * A failed upload clears both progress views and offers a retry.
     */
    @Override
    public void onUploadFailed() {
        dismissLoading();
        if (uploadingDialog != null) {
            uploadingDialog.dismissAllowingStateLoss();
        }
        showSubmitFailureDialog();
    }

    /**
     * A cancelled upload clears the progress views without a failure dialog.
     */
    @Override
    public void onUploadCancelled() {
        dismissLoading();
        if (uploadingDialog != null) {
            uploadingDialog.dismissAllowingStateLoss();
        }
    }
}
