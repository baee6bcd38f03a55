/*
 * Shows the photos stored in the local media table for one type as a swipeable pager, opens it at
 * the path passed in the intent, and lets the user download, share or delete the shown photo. The
 * lists list and filePaths hold the same photos in the same sorted order. filePath, thumbPath and
 * position are kept naming the page on screen: onPageSelected and removeCurrentPhoto update them
 * together before refreshCurrentPhoto redraws the title and buttons. Downloads pass through a
 * network and permission chain into FileDownloadingDialogFragment, and the outcome returns as
 * broadcasts to downloadReceiver. For singleType, deletes go through FileCommands or through
 * DeviceClient, whose reply returns via postMessage and onMessage; other types delete the local
 * files and the table row.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.calverel.library.CalverelClient;
import com.calverel.library.api.FileCommands;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.GetDeviceCapabilitiesBO;
import com.calverel.library.model.command.FileListRequest;
import com.hikvision.automobile.adapter.PhotoPagerAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.customview.ImageViewPager;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.fragment.ThirdPartyShareFragment;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MediaFileComparator;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobileblack.R;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.utils.MyToast;

public class ImageViewActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        View.OnClickListener, ActionListener, MessageCallback, WeakHandler.HandlerCallback, MyToast.Builder.OnToastClickListener, UMShareListener {

    /**
     * Key of the DeviceClient listener; onResume registers it and onPause unregisters it under
     * this same value.
     */
    public static final String tag = ImageViewActivity.class.getSimpleName();
    public static final String typeParamKey = "param_type";
    /**
     * Type value for which deletes go to the device and for which an emptied pager returns
     * RESULT_OK.
     */
    public static final int singleType = 1;
    public static final String shareParamKey = "param_share";
    public static final String filePathParamKey = "param_file_path";

    private static final int typeAll = 0;
    private static final int typeSingle = 1;
    /**
     * Delivers the Messages built in postMessage to onMessage.
     */
    private final WeakHandler<ImageViewActivity> handler = new WeakHandler<>(this);

    private ImageViewPager pager;
    private PhotoPagerAdapter adapter;
    private ImageButton downloadBtn;
    private ImageButton shareBtn;
    private ImageButton deleteBtn;
    /**
     * Path of the photo on screen; it is an entry of filePaths and the item sent for download and
     * delete.
     */
    private String filePath;


    private String thumbPath;
    private String fileName;
    /**
     * Expected local copy of the shown photo, ROOT_DIR_SLASH plus fileName, rebuilt in
     * updateButtons; both share dialogs are given this path.
     */
    private String sharePath;
    private FileDownloadingDialogFragment downloadDialog;
    private int type;
    /**
     * Set to 0 after a download click and to 1 when share started a download; only 1 makes a
     * finished download continue into shareImage.
     */
    private int pendig_action;
    /**
     * Parallel to filePaths: index i in both is the same photo, so every removal must touch both
     * at the same index.
     */
    private List<MediaFileModel> list;
    private int position;
    private ArrayList<String> filePaths = new ArrayList<>();
    /**
     * Read from the intent; shareImage runs on the first onResume and the flag is then cleared so
     * it runs once.
     */
    private boolean shareOnResume;
    /**
     * Set as soon as a delete is confirmed, before the outcome is known; back navigation then
     * returns RESULT_OK.
     */
    private boolean deleted = false;
    /**
     * Set when the user agrees to leave the device network for sharing; onDisconnectShutdown
     * consumes it once, so that disconnect does not close the screen.
     */
    private boolean shareConfirmed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);

        list = new ArrayList<>();
        shareOnResume = getIntent().getBooleanExtra(shareParamKey, false);
        // Defaults to 0; it filters the table query and selects both the delete path and the rule
        // for the delete button.
        type = getIntent().getIntExtra(typeParamKey, 0);
        List<MediaFileDBModel> tableList;

        DbManager db = DbHelper.getDbManager();

        try {
            // The type column is compared as a string, e.g. type 1 selects rows whose type is "1".
            tableList = db.selector(MediaFileDBModel.class).where("type", "=", String.valueOf(type)).findAll();
        } catch (DbException e) {
            // A failed query closes the screen before any view is set up.
            Logger.error(tag, "DbException :" + e.getMessage());
            finish();
            return;
        }

        if (tableList == null) {
            Logger.info(tag, "tableList = null");
            finish();
        } else {
            for (int i = 0; i < tableList.size(); i++) {
                MediaFileModel mediaFileModel = new MediaFileModel();
                // Rows with an empty path are skipped, so list can be shorter than the table
                // result.
                if (!TextUtils.isEmpty(tableList.get(i).getFilePath())) {
                    mediaFileModel.setPath(tableList.get(i).getFilePath());
                    mediaFileModel.setThumbPath(tableList.get(i).getThumbPath());
                    mediaFileModel.setStartTime(tableList.get(i).getStartTime());
                    mediaFileModel.setTime(FileUtil.parseDateTime(tableList.get(i).getStartTime()));
                    list.add(mediaFileModel);
                }
            }

            // filePaths is filled only after sorting, which keeps both lists in the same order.
            Collections.sort(list, new MediaFileComparator());
            // position still holds its default 0 here; the real index comes from the intent path
            // below.
            if (list.size() > 0 && position <= list.size()) {
                filePath = getIntent().getStringExtra(filePathParamKey);
                Logger.info(tag, filePath);

                for (MediaFileModel model : list) {
                    filePaths.add(model.getPath());
                }

                // indexOf gives the first match; if the requested path is not among the loaded
                // photos, the screen closes.
                position = filePaths.indexOf(filePath);
                if (position == -1) {
                    finish();
                    return;
                }

                // initViews and the later refreshCurrentPhoto rely on position, filePath and
                // thumbPath being set here.
                thumbPath = list.get(position).getThumbPath();
                initViews();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the title and buttons on each resume, so the download button reflects whether a
        // local copy exists by now.
        refreshCurrentPhoto();

        // Registered here and removed in onPause whenever the screen pauses.
        if (!CalverelClient.getInstance().isTokenValid()) {
            registerMessageListener();
        }

        // Registered on every resume and removed in onPause, so broadcasts are handled only while
        // the screen is in front.
        registerDownloadReceiver();

        if (shareOnResume) {
            shareImage();
            shareOnResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Removes the listener registered in onResume; the call is made even when the token path
        // skipped registration.
        DeviceClient.getInstance().unregisterListener(tag);

        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void registerMessageListener() {
        List<Integer> requestCode = new ArrayList<>();
        // 2304 is the request code onMessage treats as a finished delete.
        requestCode.add(2304);
        DeviceClient.getInstance().registerListener(tag, requestCode, this);
    }

    private void registerDownloadReceiver() {
        // The four outcomes that downloadReceiver handles.
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("multi_download_finished");
        filter1.addAction("multi_download_failed");
        filter1.addAction("multi_download_canceled");
        filter1.addAction("multi_download_no_space");
        registerReceiver(downloadReceiver, filter1);
    }

    public void initViews() {
        pager = (ImageViewPager) findViewById(R.id.vp_image);

        downloadBtn = (ImageButton) findViewById(R.id.ib_download);
        downloadBtn.setOnClickListener(this);
        shareBtn = (ImageButton) findViewById(R.id.ib_share);
        shareBtn.setOnClickListener(this);


        deleteBtn = (ImageButton) findViewById(R.id.ib_delete);
        deleteBtn.setOnClickListener(this);

        // The adapter works on filePaths; removeCurrentPhoto builds a new one after each removal.
        adapter = new PhotoPagerAdapter(filePaths);
        pager.setAdapter(adapter);
        // Equal to position at this point, since both come from indexOf on the same list.
        pager.setCurrentItem(filePaths.indexOf(filePath));
        pager.addOnPageChangeListener(this);
    }

    /**
     * Updates the title and buttons for the photo currently shown.
     */
    private void refreshCurrentPhoto() {
        // The title comes from filePath and the subtitle from list at position, so both must name
        // the same photo before this call.
        Logger.info(tag, "file path = " + this.filePath);
        Logger.info(tag, "thumb path = " + thumbPath);
        fileName = FileUtil.getFileName(filePath);
        setTitleWithSubtitle(fileName, list.get(position).getStartTime());
        setupBackButton();
        updateButtons();
    }

    private void setupBackButton() {
        // Same rule as onBackPressed: after a confirmed delete the caller receives RESULT_OK.
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleted) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (deleted) {
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    private void updateButtons() {

        // Type 4 enables delete without further checks. With a valid token, delete follows the
        // capabilities stored for the current model. Otherwise the firmware version string must
        // compare greater than v2.0.0 under String.compareTo, e.g. v2.1.0 enables it and v2.0.0
        // does not.
        if (4 == type) {
            deleteBtn.setEnabled(true);
        } else if (CalverelClient.getInstance().isTokenValid()) {
            GetDeviceCapabilitiesBO deviceCapabilitiesBO = (GetDeviceCapabilitiesBO) PreferenceUtils.getObject(this,
                    FirmwareUtil.getInstance(this).getModelLanguageKey(),
                    "device_capabilities");
            if (deviceCapabilitiesBO != null && deviceCapabilitiesBO.hasDeleteFile()) {
                deleteBtn.setEnabled(true);
            } else {
                deleteBtn.setEnabled(false);
            }
        } else {
            if (AppConfig2.deviceFirmwareVersion.compareTo("v2.0.0") > 0) {
                deleteBtn.setEnabled(true);
            } else {
                deleteBtn.setEnabled(false);
            }
        }

        // An existing local copy disables download and shows the downloaded icon; otherwise the
        // normal selector is restored, which matters after a page change.
        sharePath = AppConfig.ROOT_DIR_SLASH + fileName;

        if (FileUtil.fileExists(sharePath)) {
            downloadBtn.setEnabled(false);
            downloadBtn.setImageResource(R.drawable.public_btn_downloaded_d);
        } else {
            downloadBtn.setEnabled(true);
            downloadBtn.setImageResource(R.drawable.selector_public_btn_download);
        }
    }


    /**
     * For singleType, confirming asks the device to delete the shown photo. For other types, it
     * removes the local file, its thumbnail and its table row and updates the pager at once.
     */
    private void showDeleteDialog() {
        showCustomConfirmDialog(getString(R.string.dialog_title_sure), getString(R.string.dialog_content_delete_photo),
                getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment customDialog, int btnId) {
                        switch (btnId) {
                            case R.id.dialog_confirm:
                                deleted = true;

                                if (singleType == type) {
                                    List<String> fileNames = new ArrayList<>();
                                    fileNames.add(filePath);
                                    // The token path deletes through FileCommands with its own
                                    // callbacks; the DeviceClient path completes in onMessage
                                    // under code 2304.
                                    if (CalverelClient.getInstance().isTokenValid()) {
                                        deleteRemoteFiles(fileNames);
                                    } else {
                                        DeviceClient.getInstance().deleteFiles(fileNames);
                                    }
                                } else {
                                    // This local variable shadows the field of the same name, so
                                    // the field stays true; both results are only logged.
                                    boolean deleted = FileUtil.deleteFileByPath(filePath);
                                    boolean thumbDeleted = FileUtil.deleteFileByPath(thumbPath);
                                    DbHelper.deleteMediaFile(filePath);

                                    Logger.info(tag, "delete file " + deleted + " " + thumbDeleted);

                                    showSuccessToast(ImageViewActivity.this, getString(R.string.delete_photo_success));
                                    removeCurrentPhoto();
                                }
                                customDialog.dismiss();
                                break;
                            case R.id.dialog_cancel:
                                customDialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Sends the paths as file names; on success the photo leaves the pager, and on error it stays
     * and the message is shown.
     */
    private void deleteRemoteFiles(List<String> fileNames) {
        FileListRequest fileListRequest = new FileListRequest();
        fileListRequest.setFileNames(fileNames);

        FileCommands.deleteFile(fileListRequest, new TypedCallback<BaseBO>() {
            @Override
            public void onSuccess(BaseBO result) {
                showSuccessToast(ImageViewActivity.this, getString(R.string.delete_photo_success));
                removeCurrentPhoto();
            }

            @Override
            public void onError(BaseBO error) {
                showErrorToast(ImageViewActivity.this, error.getErrorMsg());
            }
        });
    }

    private void removeCurrentPhoto() {
        // The index is looked up by path. The list entry is then removed by index and filePaths by
        // value; both remove the same photo because the two lists share order.
        int index = filePaths.indexOf(filePath);
        if (index == -1) {
            showErrorToast(ImageViewActivity.this, getString(R.string.delete_failed));
        } else {
            list.remove(index);
            filePaths.remove(filePath);

            // A fresh adapter is set over the shortened filePaths instead of reusing the old one.
            adapter = new PhotoPagerAdapter(filePaths);
            pager.setAdapter(adapter);

            // When the last photo is removed the screen closes; only singleType also returns
            // RESULT_OK here.
            if (filePaths.size() == 0) {
                if (singleType == type) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }
            } else {
                // Removing the last page moves back one; otherwise the next photo takes the same
                // index. E.g. with three photos, deleting index 2 shows index 1, and deleting
                // index 0 shows the former index 1, now at index 0.
                if (index == filePaths.size()) {
                    index--;
                }
                pager.setCurrentItem(index);
                filePath = filePaths.get(index);
                thumbPath = list.get(index).getThumbPath();
                position = index;
                refreshCurrentPhoto();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_download:
                pendig_action = 0;
                // The download flow runs as bringUpHttpNetwork, then onHttpNetworkReady, then
                // requestStoragePermission, then onStoragePermissionGranted, which starts the
                // download.
                NetworkUtils.bringUpHttpNetwork(this, this);
                break;
            case R.id.ib_delete:
                showDeleteDialog();
                break;
            case R.id.ib_share:
                startShare();
                break;
            default:
                break;
        }
    }

    /**
     * Last step of the download chain; a new dialog is created only when none is currently added.
     */
    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        Logger.debug("httpUtils", filePath);

        if (downloadDialog != null && downloadDialog.isAdded()) {
            Logger.error("httpUtils", "is downloading, do not start again");
        } else {
            downloadDialog = new FileDownloadingDialogFragment();
            Bundle bundle = new Bundle();

            // Each list holds one entry for the current photo: its path, its thumbnail and its
            // start time at position.
            ArrayList<String> downloadUrlList = new ArrayList<>();
            downloadUrlList.add(filePath);

            bundle.putBoolean("param_entrance", true);
            bundle.putStringArrayList("param_url_list", downloadUrlList);

            ArrayList<String> thumbList = new ArrayList<>();
            thumbList.add(thumbPath);

            ArrayList<String> startTimeList = new ArrayList<>();
            startTimeList.add(list.get(position).getStartTime());

            bundle.putStringArrayList("param_thumb_url_list", thumbList);
            bundle.putStringArrayList("param_start_time_list", startTimeList);
            downloadDialog.setArguments(bundle);
            downloadDialog.showDialog(getSupportFragmentManager());
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Resets the zoom on every page the pager holds, so a page swiped back to is not still
        // zoomed; each child is cast to PhotoView.
        int count = pager.getChildCount();
        for (int i = 0; i < count; i++) {
            PhotoView view = (PhotoView) pager.getChildAt(i);
            view.setScale(1f);
        }

        // Keeps filePath, thumbPath and position in step with the selected page before redrawing.
        filePath = filePaths.get(position);
        thumbPath = list.get(position).getThumbPath();
        this.position = position;
        refreshCurrentPhoto();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onInternetNetworkReady() {
    }

    /**
     * Only singleType screens react. A disconnect caused by the confirmed share is absorbed once;
     * any other disconnect closes the screen.
     */
    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        if (singleType == type) {
            if (shareConfirmed) {
                shareConfirmed = false;
            } else {
                dismissLoading();
                finish();
            }
        }
    }

    /**
     * share
     */
    private void shareImage() {
        // While the phone is on the device network, the user must first agree to disconnect;
        // otherwise the share dialog opens at once with the local copy.
        if (NetworkUtils.isConnectedToDeviceWifi(this)) {
            confirmShareDisconnect();
        } else {
            ThirdPartyShareFragment thirdPartyShareFragment = new ThirdPartyShareFragment();
            Bundle bundle = new Bundle();
            bundle.putString("param_share_image_path", sharePath);
            thirdPartyShareFragment.setArguments(bundle);
            thirdPartyShareFragment.showDialog(getSupportFragmentManager());
        }

    }

    private void confirmShareDisconnect() {
        String content;
        // Android O and later get a different text for the disconnect notice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            content = getString(R.string.share_to_disconnect_device_new);
        } else {
            content = getString(R.string.share_to_disconnect_device);
        }
        showCustomConfirmDialog(getString(R.string.dialog_title_sure), content, getString(R.string.btn_continue), getString(R.string.cancel), new HikDialogFragment.ButtonClickCallback() {
            @Override
            public void onButtonClick(HikDialogFragment customDialog, int btnId) {
                switch (btnId) {
                    case R.id.dialog_confirm:
                        // Set before forgetting the network, so the disconnect that follows is
                        // recognised in onDisconnectShutdown.
                        shareConfirmed = true;
                        WifiHelper.getInstance().forgetCurrentNetwork();
                        ThirdPartyShareFragment thirdPartyShareFragment = new ThirdPartyShareFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("param_share_image_path", sharePath);
                        thirdPartyShareFragment.setArguments(bundle);
                        thirdPartyShareFragment.showDialog(getSupportFragmentManager());
                        customDialog.dismiss();
                        break;
                    case R.id.dialog_cancel:
                        customDialog.dismiss();
                        break;
                }

            }
        });
    }

    /**
     * Handles the outcome broadcasts of a download; whichever action arrives, an open download
     * dialog is dismissed first.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(tag, "MyReceiver:" + action);

            int count;
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }

            if ("multi_download_finished".equalsIgnoreCase(action)) {
                count = intent.getIntExtra("multi_download_finished_count", 0);
                // A count of 0 means nothing was saved. Otherwise the toast opens the local album
                // when tapped, and the button switches to downloaded.
                if (count == 0) {
                    showErrorToast(context, getString(R.string.download_failure_with_photo_count_zero));
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_photo_count, count), ImageViewActivity.this);
                    downloadBtn.setEnabled(false);
                    downloadBtn.setImageResource(R.drawable.public_btn_downloaded_d);

                    // A download started by share continues into sharing only on this finished
                    // branch.
                    if (pendig_action == 1) {
                        shareImage();
                    }
                }
            }

            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                // A cancel or a failure with some files saved still reports the saved count as a
                // success.
                count = intent.getIntExtra("multi_download_finished_count", 0);

                if (count == 0) {
                    showErrorToast(context, getString(R.string.download_failure_with_photo_cancel));
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_photo_count, count), ImageViewActivity.this);
                }
            }

            if ("multi_download_failed".equalsIgnoreCase(action)) {
                count = intent.getIntExtra("multi_download_finished_count", 0);

                if (count == 0) {
                    String errorReason = intent.getStringExtra("download_failed_reason");
                    // A reason containing Forbidden picks the not-exists message; an empty or any
                    // other reason uses the general failure text.
                    if (!StringUtils.isEmpty(errorReason) && errorReason.contains("Forbidden")) {
                        showErrorToast(context, getString(R.string.download_failure_with_photo_count_zero_not_exists));
                    } else {
                        showErrorToast(context, getString(R.string.download_failure_with_photo_count_zero));
                    }
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_photo_count, count), ImageViewActivity.this);
                }
            }

            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showErrorToast(context, getString(R.string.download_failure_with_no_space));
            }
        }
    };

    /**
     * share
     */

    private void startShare() {
        // With a local copy the share opens directly; otherwise pendig_action 1 makes the finished
        // download in downloadReceiver continue into shareImage.
        if (FileUtil.fileExists(AppConfig.ROOT_DIR_SLASH + fileName)) {
            shareImage();
        } else {
            pendig_action = 1;
            NetworkUtils.bringUpHttpNetwork(this, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives results from the activity it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHttpNetworkReady() {
        // Step between the network bring-up and onStoragePermissionGranted in the download chain.
        requestStoragePermission();
    }

    @Override
    public void onToastClick(View view, MyToast.ToastWindow toast) {
        // Tapping a download success toast opens the local album.
        startActivity(new Intent(this, AlbumImageLocalActivity.class));
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        Logger.debug("umeng", "onStart " + share_media);
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        Logger.debug("umeng", "onResult " + share_media);
        showSuccessToast(ImageViewActivity.this, getString(R.string.photo_share_success));
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        Logger.error("umeng", "onError " + share_media);
        if (throwable != null) {
            Logger.error("umeng", "throw " + throwable.getMessage());
        }
        showErrorToast(ImageViewActivity.this, getString(R.string.photo_share_failure));
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        Logger.debug("umeng", "onCancel " + share_media);
    }

    @Override
    public void postMessage(int responseCode, String responseInfo) {
        // Wraps the response code and text into a Message so they reach onMessage through the
        // handler.
        Message msg = Message.obtain();
        msg.what = responseCode;
        msg.obj = responseInfo;
        handler.sendMessage(msg);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        int currentRequestCode = msg.what;

        String responseInfo = "";
        if (msg.obj != null) {
            responseInfo = msg.obj.toString();
        }

        // Empty replies and nonzero rval values stop here with an error toast; an rval is mapped
        // to a readable reason.
        if (StringUtils.isEmpty(responseInfo)) {
            showErrorToast(ImageViewActivity.this, "null");
            return;
        }

        int rval = JsonParser.parseRval(responseInfo);
        if (rval != 0) {
            showErrorToast(ImageViewActivity.this, ErrorReasonUtils.getErrorReasonByCode(rval, this));
            return;
        }


        switch (currentRequestCode) {
            case 2304:
                // Only code 2304 with rval 0 counts as a finished delete and removes the shown
                // photo.
                showSuccessToast(ImageViewActivity.this, getString(R.string.delete_photo_success));
                removeCurrentPhoto();
                break;
            default:
                break;
        }
    }


}
