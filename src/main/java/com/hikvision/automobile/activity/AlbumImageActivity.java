/*
 * Lists the photos on the connected camera's SD card and lets the user select them for download or
 * for deletion on the device. With a valid CalverelClient token, listings, deletes and SD events
 * use FileCommands callbacks and onEvent. Otherwise DeviceClient messages 1290, 2304 and 7 arrive
 * through postMessage, messageHandler and onMessage. Every load runs reloadFileList, setFileIndex
 * and the storage-permission callback before queryMediaFiles, and its result goes into fileModel
 * and one of the fragments swapped into fl_container. Edit mode adds a bottom action fragment
 * whose download and delete actions read selections from the image fragment.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calverel.library.callback.EventCallback;
import com.calverel.library.enums.ImageType;
import com.calverel.library.model.command.ImageQueryRequest;
import com.calverel.library.model.param.GetDeviceCapabilitiesBO;
import com.calverel.library.model.param.FileListing;
import com.calverel.library.model.MediaFileList;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.fragment.AlbumLoadingFragment;
import com.hikvision.automobile.fragment.AlbumNoCardFragment;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.FileCommands;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.command.FileListRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.MediaFileInfo;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.listener.MessageCallback;

import uk.co.senab.photoview.utils.MyToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 媒体图片界面
 */
public class AlbumImageActivity extends BaseActivity implements View.OnClickListener, EventCallback, ActionListener,
        MessageCallback, AlbumBottomEditDialogFragment.ActionListener, WeakHandler.HandlerCallback, MyToast.Builder.OnToastClickListener {

    /**
     * Also the key under which registerMessageTypes registers with DeviceClient and onDestroy
     * unregisters.
     */
    public static final String TAG = AlbumImageActivity.class.getSimpleName();

    /**
     * Start index for the next listing query. setFileIndex writes it and
     * onStoragePermissionGranted reads it; reloadFileList passes 0.
     */
    private int fileIndex;

    /**
     * A RESULT_OK for this request code in onActivityResult reloads the list from the first page.
     */
    private static final int REQUEST_CODE_RELOAD = 1;
    /**
     * Compared against clickAction rather than used as a request code: 2 is the value
     * onDownloadClicked stores.
     */
    private static final int REQUEST_CODE_DOWNLOAD = 2;

    /**
     * Values of pendingAction: STATE_LOAD makes onStoragePermissionGranted query the list, and any
     * other value starts a download. setFileIndex writes the literal 1, which equals STATE_LOAD.
     */
    private static final int STATE_LOAD = 1;
    private static final int STATE_DOWNLOAD = 2;

    // 点击的事件
    private int clickAction;
    // 请求权限前的状态
    private int pendingAction;

    /**
     * 1-based number of the next batch of five deletions. deleteNextBatch sets it to 0 when it
     * sends the last batch, and that 0 tells onDeleteBatchFinished that the whole deletion is
     * done.
     */
    private int deleteBatchIndex;

    /**
     * The fragment last placed in fl_container. isImageFragmentActive checks it before every cast
     * to AlbumImageFragment.
     */
    private Fragment currentFragment;
    /**
     * Kept so that a second download is refused while one is shown, and so that the broadcast
     * receiver and onDisconnectShutdown can dismiss it.
     */
    private FileDownloadingDialogFragment downloadingDialog;
    /**
     * Id returned by addNotificationListener. Together with notificationListenerAdded it tells
     * onDestroy which of the two registrations to undo.
     */
    private int requestId;
    private boolean notificationListenerAdded;
    /**
     * Latest parsed listing from either transport path, replaced on every successful query.
     */
    private DeviceFileModel fileModel;
    private AlbumBottomEditDialogFragment bottomEditFragment;
    private FrameLayout bottomContainer;
    private boolean editMode;
    private Button selectButton, selectAllButton;
    private TextView titleView;
    private boolean allSelected;
    /**
     * Carries DeviceClient results from postMessage into onMessage through the HandlerCallback
     * interface.
     */
    private final WeakHandler<AlbumImageActivity> messageHandler = new WeakHandler<>(this);

    /**
     * Download and delete both fill this from the image fragment's selection and clear it at the
     * start of each action; delete may rewrite the paths into device image-folder form.
     */
    private List<String> selectedUrls = new ArrayList<>();
    private List<String> selectedThumbUrls = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_image);

        setTitle(getString(R.string.album));

        titleView = (TextView) findViewById(R.id.tv_title);
        bottomContainer = (FrameLayout) findViewById(R.id.fl_container_bottom);
        selectButton = (Button) findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        selectAllButton = (Button) findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);

        // The listener kind chosen here decides the data path for the whole activity. onDestroy
        // removes the kind recorded here.
        if (CalverelClient.getInstance().isTokenValid()) {
            requestId = CalverelClient.getInstance().addNotificationListener(this);
            notificationListenerAdded = true;
        } else {
            registerMessageTypes();
        }

        // 1 marks the initial load. onDownloadClicked sets 2, and only 2 makes onHttpNetworkReady request
        // storage permission for a download.
        clickAction = 1;
        // Asks for the HTTP network. clickAction is 1 at this point, so onHttpNetworkReady does
        // nothing for this request, and the list load below does not depend on it.
        NetworkUtils.bringUpHttpNetwork(this, this);

        reloadFileList();
    }

    /**
     * Records a load at the given index and asks for storage permission. The query runs only from
     * onStoragePermissionGranted, so a denied permission shows the empty view instead of a list.
     */
    public void setFileIndex(int fileIndex) {
        pendingAction = 1;
        this.fileIndex = fileIndex;
        requestStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so download results arrive only while the
        // activity is in the foreground. The two calls must stay paired, or unregisterReceiver
        // throws for a receiver that is not registered.
        registerDownloadReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(MyReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag recorded in onCreate decides which listener to remove, not the current token
        // state.
        if (notificationListenerAdded) {
            CalverelClient.getInstance().removeNotificationListener(requestId);
        } else {
            DeviceClient.getInstance().unregisterListener(TAG);
        }

        NetworkUtils.bringUpCellularNetwork(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only REQUEST_CODE_RELOAD is handled; any other request code does nothing here.
        switch (requestCode) {
            case REQUEST_CODE_RELOAD:
                if (RESULT_OK == resultCode) {
                    reloadFileList();
                }
                break;
        }
    }

    /**
     * Registers the three commands onMessage handles: 1290 carries the file listing, 2304 a delete
     * completion and 7 a device notification. Used only when no token is valid.
     */
    protected void registerMessageTypes() {
        List<Integer> types = new ArrayList<Integer>();
        types.add(1290);
        types.add(2304);
        types.add(7);
        DeviceClient.getInstance().registerListener(TAG, types, this);
    }

    private void registerDownloadReceiver() {
        // register multi download event
        IntentFilter mIntentFilter = new IntentFilter();
        // MyReceiver compares against these action names, and each of them dismisses the
        // downloading dialog.
        mIntentFilter.addAction("multi_download_finished");
        mIntentFilter.addAction("multi_download_failed");
        mIntentFilter.addAction("multi_download_canceled");
        mIntentFilter.addAction("multi_download_no_space");
        registerReceiver(MyReceiver, mIntentFilter);
    }

    /**
     * Shows the loading view, then reloads from the first page into a new list. This is used on
     * start, on SD insert, after format, after deletion and after a reload result.
     */
    private void reloadFileList() {
        // Stays hidden until a non-empty listing brings in the image fragment.
        selectButton.setVisibility(View.GONE);
        currentFragment = new AlbumLoadingFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();

        // Index 0 is the first page. The query itself waits for storage permission.
        setFileIndex(0);
    }

    /**
     * Queries only when AppConfig2.sdCardStatus is "normal" (any case); otherwise it shows the
     * no-card view. Without a token, the start index is sent as a string with command 1290.
     */
    private void queryMediaFiles(int index) {
        // remote query
        if ("normal".equalsIgnoreCase(AppConfig2.sdCardStatus)) {
            if (CalverelClient.getInstance().isTokenValid()) {
                requestFileListFromDevice(index);
            } else {
                DeviceClient.getInstance().sendMessage(1290, String.valueOf(index), null);
            }
        } else {
            showNoCardFragment();
        }
    }

    /**
     * Asks the device for one page of up to 20 images of all types on channel 1, from 1970-01-01
     * to 2037-12-30. On success the page replaces fileModel; on error a toast and the error view
     * appear.
     */
    private void requestFileListFromDevice(int index) {
        ImageQueryRequest queryRequest = new ImageQueryRequest();
        queryRequest.setChanNo(1);
        queryRequest.setIndex(index);
        queryRequest.setImageType(ImageType.ALL_IMAGE);
        queryRequest.setStartTime("1970-01-01 00:00:00");
        queryRequest.setStopTime("2037-12-30 00:00:00");
        queryRequest.setPageSize(20);
        queryRequest.setOrder(0);

        // The returned request number stays in pendingRequestNos until either callback removes the
        // response's message number.
        int requestNo = FileCommands.getImageFileList(queryRequest, new TypedCallback() {
            @Override
            public void onSuccess(BaseBO response) {
                onFileListing((FileListing) response);
            }

            public void onFileListing(FileListing response) {
                pendingRequestNos.remove(Integer.valueOf(response.getMsgNo()));
                // A new model for each page: total comes from the device's file count and
                // currIndex from the page's start index.
                fileModel = new DeviceFileModel();

                List<MediaFileModel> fileList1 = new ArrayList<>();
                fileModel.setTotal(response.getTotalFileNum());
                fileModel.setCurrIndex(response.getIndex());

                for (int i = 0; i < response.getListing().size(); i++) {
                    MediaFileInfo temp = response.getListing().get(i);
                    MediaFileModel file = new MediaFileModel();

                    // Field mapping as written: thumbPath takes the listing's file name, gpsPath
                    // its date and startTime its time. fileName and the parsed time come from the
                    // path.
                    file.setPath(temp.getPath());

                    file.setThumbPath(temp.getFileName());

                    file.setGpsPath(temp.getDate());

                    String fileName = FileUtil.getFileName(temp.getPath());
                    file.setFileName(fileName);

                    // date of file
                    file.setTime(FileUtil.parseFileTime(fileName));

                    file.setStartTime(temp.getTime());

                    fileList1.add(file);
                }

                fileModel.setFileList(fileList1);

                showLoadedFiles();
            }

            @Override
            public void onError(BaseBO response) {
                pendingRequestNos.remove(Integer.valueOf(response.getMsgNo()));

                showErrorToast(AlbumImageActivity.this, response.getErrorMsg());

                showErrorFragment();
            }
        });

        pendingRequestNos.add(requestNo);
    }

    private void showLoadedFiles() {
        // Results that arrive after the activity is gone are dropped.
        if (isActivityAlive()) {
            // A zero total shows the empty view. Otherwise an existing image fragment is updated
            // in place instead of being recreated, and only a different fragment is replaced.
            if (fileModel.getTotal() == 0) {
                showEmptyFragment();
            } else {
                if (isImageFragmentActive()) {
                    ((AlbumImageFragment) currentFragment).applyDeviceFiles(fileModel);
                } else {
                    showImageFragment(fileModel);
                }
            }
        }
    }

    /**
     * Each of the three non-list views leaves edit mode first, because the image fragment that
     * edit mode acts on is being replaced. It then hides the select button and swaps itself in,
     * tagged with its class name.
     */
    private void showEmptyFragment() {
        Logger.info(TAG, "showEmptyFragment");

        // exit edit mode
        exitEditMode();

        selectButton.setVisibility(View.GONE);
        currentFragment = new AlbumEmptyFragment();
        Bundle args = new Bundle();
        args.putInt("param_type", AlbumEmptyFragment.TYPE_PHOTO);
        currentFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    private void showNoCardFragment() {
        Logger.info(TAG, "showNoCardFragment");

        // exit edit mode
        exitEditMode();

        selectButton.setVisibility(View.GONE);
        currentFragment = new AlbumNoCardFragment();
        Bundle args = new Bundle();
        args.putInt("param_type", AlbumNoCardFragment.TYPE_PHOTO);
        currentFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    private void showErrorFragment() {
        Logger.info(TAG, "showErrorFragment");

        // exit edit mode
        exitEditMode();

        selectButton.setVisibility(View.GONE);
        currentFragment = new AlbumErrorFragment();
        Bundle args = new Bundle();
        args.putInt("param_type", AlbumErrorFragment.TYPE_PHOTO);
        currentFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    /**
     * Unlike the other views it leaves edit mode alone. It shows the select button and passes the
     * whole listing as a serialized argument.
     */
    private void showImageFragment(DeviceFileModel fileModel) {
        Logger.info(TAG, "showNormalFragment");

        selectButton.setVisibility(View.VISIBLE);

        currentFragment = new AlbumImageFragment();
        Bundle args = new Bundle();
        args.putSerializable("param_image_list", fileModel);
        currentFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                // Select-all does nothing unless the image fragment is present and attached.
                if (currentFragment == null) {
                    break;
                }
                if (!(currentFragment instanceof AlbumImageFragment)) {
                    break;
                }
                if (!currentFragment.isAdded()) {
                    break;
                }
                if (allSelected) {
                    unselectAll();
                } else {
                    selectAll();
                }
                break;
            case R.id.btn_select:
                if (editMode) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The editMode guard keeps a repeated call from adding a second bottom fragment. The bottom
     * fragment gets PARAM_TYPE 1 and this activity as listener for its download, delete and
     * feedback clicks.
     */
    private void enterEditMode() {
        if (!editMode) {
            editMode = true;
            selectButton.setText(getString(R.string.cancel));
            selectAllButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ib_back).setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            bottomEditFragment = new AlbumBottomEditDialogFragment();
            bottomEditFragment.setActionListener(this);

            Bundle args = new Bundle();
            args.putInt("PARAM_TYPE", 1);
            bottomEditFragment.setArguments(args);

            transaction.add(R.id.fl_container_bottom, bottomEditFragment, bottomEditFragment.getClass().getSimpleName());
            transaction.commit();

            if (isImageFragmentActive()) {
                ((AlbumImageFragment) currentFragment).enterEditMode();
            }

            titleView.setText(getString(R.string.edit_choose_album));
        }
    }

    /**
     * Reverses enterEditMode. bottomEditFragment is non-null here because editMode only becomes
     * true in enterEditMode, after that fragment is created.
     */
    private void exitEditMode() {
        if (editMode) {
            editMode = false;
            selectButton.setText(getString(R.string.edit_choose));
            selectAllButton.setVisibility(View.GONE);
            findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(bottomEditFragment);
            transaction.commit();

            if (isImageFragmentActive()) {
                ((AlbumImageFragment) currentFragment).exitEditMode();
            }

            // Resets allSelected and the select-all text, so the next edit session starts from the
            // unselected state.
            unselectAll();

            titleView.setText(getString(R.string.album));
        }
    }

    /**
     * Sets only the flag and the button text and forwards to the image fragment.
     * updateSelectionState updates the title count separately.
     */
    private void selectAll() {
        selectAllButton.setText(getString(R.string.unselect_all));
        allSelected = true;

        if (isImageFragmentActive()) {
            ((AlbumImageFragment) currentFragment).showCheckboxes();
        }
    }

    private void unselectAll() {
        selectAllButton.setText(getString(R.string.select_all));
        allSelected = false;

        if (isImageFragmentActive()) {
            ((AlbumImageFragment) currentFragment).hideCheckboxes();
        }
    }

    /**
     * i is compared with the listing size and shown as the count in the title.
     */
    public void updateSelectionState(int i) {
        if (bottomEditFragment != null && bottomEditFragment.isAdded()) {
            // Download follows i > 0 in every case. Delete follows i > 0 only when, with a token,
            // the cached device capabilities report file deletion, or, without one, the firmware
            // string sorts after "v2.0.0". Otherwise the delete state is left as it was.
            bottomEditFragment.setDownloadEnabled(i > 0);
            if (CalverelClient.getInstance().isTokenValid()) {
                GetDeviceCapabilitiesBO bo = (GetDeviceCapabilitiesBO) PreferenceUtils.getObject(this,
                        FirmwareUtil.getInstance(this).getModelLanguageKey(), "device_capabilities");
                if (bo != null && bo.hasDeleteFile()) {
                    bottomEditFragment.setDeleteEnabled(i > 0);
                }
            } else {
                // String.compareTo is lexicographic: "v2.1.0" passes, while "v2.0.0" itself does
                // not.
                if (AppConfig2.deviceFirmwareVersion.compareTo("v2.0.0") > 0) {
                    bottomEditFragment.setDeleteEnabled(i > 0);
                }
            }
        }

        int totalCount = 0;
        if (isImageFragmentActive()) {
            // The total leaves out a trailing placeholder. For example, 21 entries whose last has
            // time -1 give 20, so selecting all 20 switches the button to unselect-all.
            List<MediaFileModel> fileList = ((AlbumImageFragment) currentFragment).getFileList();
            // the last entry may be a placeholder without a time
            totalCount = fileList.get(fileList.size() - 1).getTime() == -1L ? fileList.size() - 1 : fileList.size();
        }

        // Three states: all selected, some selected with a count in the title, or none selected
        // with the plain edit title.
        if (i == totalCount) {
            selectAllButton.setText(getString(R.string.unselect_all));
            allSelected = true;
            titleView.setText(getString(R.string.edit_choose_count_album, i));
        } else if (i > 0) {
            selectAllButton.setText(getString(R.string.select_all));
            allSelected = false;
            titleView.setText(getString(R.string.edit_choose_count_album, i));
        } else {
            selectAllButton.setText(getString(R.string.select_all));
            allSelected = false;
            titleView.setText(getString(R.string.edit_choose_album));
        }
    }

    /**
     * Marks the click as a download and asks for the HTTP network; the download continues in
     * onHttpNetworkReady.
     */
    @Override
    public void onDownloadClicked(View v) {
        clickAction = 2;
        NetworkUtils.bringUpHttpNetwork(this, this);
    }

    /**
     * Reached for both pending actions. For a download, the path, thumb path and start time of
     * each selected entry are added together, in list order, so the three lists stay index-aligned
     * for the downloading dialog.
     */
    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();

        if (STATE_LOAD == pendingAction) {
            queryMediaFiles(fileIndex);
        } else {
            selectedUrls.clear();
            selectedThumbUrls.clear();
            List<String> startTimes = new ArrayList<>();

            if (isImageFragmentActive()) {
                List<MediaFileModel> imgList = ((AlbumImageFragment) currentFragment).getFileList();
                for (MediaFileModel model : imgList) {
                    if (model.isSelected()) {
                        selectedUrls.add(model.getPath());
                        selectedThumbUrls.add(model.getThumbPath());
                        startTimes.add(model.getStartTime());
                    }
                }
            }

            // A dialog that is still attached means a download is running, so the new request is
            // only logged.
            if (downloadingDialog != null && downloadingDialog.isAdded()) {
                Logger.error("httpUtils", "is downloading, do not start again");
            } else {
                downloadingDialog = new FileDownloadingDialogFragment();

                Bundle args = new Bundle();
                args.putBoolean("param_entrance", false);
                args.putSerializable("param_url_list", (Serializable) selectedUrls);
                args.putSerializable("param_thumb_url_list", (Serializable) selectedThumbUrls);
                args.putSerializable("param_start_time_list", (Serializable) startTimes);
                downloadingDialog.setArguments(args);

                downloadingDialog.showDialog(getSupportFragmentManager());
            }
        }
    }

    /**
     * Shown both when a load is refused and when a download is refused.
     */
    @Override
    protected void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();
        showEmptyFragment();
    }

    /**
     * Collects the delete targets before asking for confirmation. With a token it uses the device
     * path as listed; without one it joins the device image folder with the bare file name.
     */
    @Override
    public void onDeleteClicked(View v) {
        selectedUrls.clear();
        selectedThumbUrls.clear();

        if (isImageFragmentActive()) {
            List<MediaFileModel> imglist = ((AlbumImageFragment) currentFragment).getFileList();
            for (MediaFileModel model : imglist) {
                if (model.isSelected()) {
                    if (CalverelClient.getInstance().isTokenValid()) {
                        selectedUrls.add(model.getPath());
                    } else {
                        selectedUrls.add(DeviceClient.getInstance().getImgPath() + File.separator + FileUtil.getFileName(model.getPath()));
                    }
                }
            }
        }

        showCustomConfirmDialog(getString(R.string.dialog_title_sure),
                getString(R.string.delete_photo_sure_with_number),
                getString(R.string.delete),
                getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int id) {
                        switch (id) {
                            case R.id.dialog_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.dialog_confirm:
                                // The loading view gets a 30 s timeout and a failure message.
                                // Batch numbering restarts at 1 before the first batch is sent.
                                showLoadingForWifi(
                                        getString(R.string.file_deleting),
                                        30 * 1000, false,
                                        getString(R.string.delete_failed));

                                deleteBatchIndex = 1;
                                deleteNextBatch();

                                dialog.dismiss();
                                break;
                        }
                    }
                });
    }

    /**
     * Sends one batch of up to five paths from selectedUrls and advances deleteBatchIndex; the
     * next batch goes out only when this one's completion reaches onDeleteBatchFinished. With 12
     * paths: batch 1 sends 0–4 and sets 2; batch 2 sends 5–9 and sets 3; batch 3 sees 15 ≥ 12,
     * sends 10–11 and sets 0.
     */
    private void deleteNextBatch() {
        List<String> deleteList = new ArrayList<>();

        // This is the last batch when its end reaches or passes the list size; with exactly 10
        // paths, batch 2 is the last.
        if (deleteBatchIndex * 5 >= selectedUrls.size()) {
            for (int i = (deleteBatchIndex - 1) * 5; i < selectedUrls.size(); i++) {
                deleteList.add(selectedUrls.get(i));
            }
            if (CalverelClient.getInstance().isTokenValid()) {
                deleteFileBatch(deleteList);
            } else {
                DeviceClient.getInstance().deleteFiles(deleteList);
            }
            // Set after sending; onDeleteBatchFinished reads it when the completion arrives.
            deleteBatchIndex = 0;
        } else {
            for (int i = (deleteBatchIndex - 1) * 5; i < deleteBatchIndex * 5; i++) {
                deleteList.add(selectedUrls.get(i));
            }
            if (CalverelClient.getInstance().isTokenValid()) {
                deleteFileBatch(deleteList);
            } else {
                DeviceClient.getInstance().deleteFiles(deleteList);
            }
            deleteBatchIndex++;
        }
    }

    /**
     * Sends one batch on the token path. An error only shows a toast and does not call
     * onDeleteBatchFinished, so the remaining batches are not sent.
     */
    private void deleteFileBatch(List<String> deleteList) {
        FileListRequest deleteRequest = new FileListRequest();
        deleteRequest.setFileNames(deleteList);

        FileCommands.deleteFile(deleteRequest, new TypedCallback<BaseBO>() {
            @Override
            public void onError(BaseBO response) {
                showErrorToast(AlbumImageActivity.this, response.getErrorMsg());
            }

            @Override
            public void onSuccess(BaseBO response) {
                onDeleteBatchFinished();
            }
        });
    }

    /**
     * Shared completion for both paths: FileCommands success or DeviceClient command 2304. A zero
     * index means the last batch was sent, so the loading view closes and the list reloads; any
     * other index sends the next batch.
     */
    private void onDeleteBatchFinished() {
        if (deleteBatchIndex == 0) {
            dismissLoading();
            exitEditMode();
            showSuccessToast(this, getString(R.string.delete_photo_success));

            // Reloads from the first page so the list shows the state after deletion.
            reloadFileList();
        } else {
            deleteNextBatch();
        }
    }

    /**
     * This screen has no feedback action.
     */
    @Override
    public void onFeedbackClicked(View v) {

    }

    /**
     * Wraps the DeviceClient result in a Message, so it is handled in onMessage through
     * messageHandler rather than inside this callback.
     */
    @Override
    public void postMessage(int command, String result) {
        Message msg = Message.obtain();
        msg.what = command;
        msg.obj = result;
        messageHandler.sendMessage(msg);
    }

    /**
     * msg.obj becomes a string, with null read as "". When handleResponse rejects a response, only
     * a failed listing (1290) changes the view, to the error fragment; other commands are dropped.
     */
    @Override
    public void onMessage(@NonNull Message msg) {
        int ambaCommand = msg.what;
        String ambaResponse = msg.obj == null ? "" : msg.obj.toString();
        if (!handleResponse(ambaResponse)) {
            if (1290 == ambaCommand) {
                showErrorFragment();
            }
            return;
        }

        switch (ambaCommand) {
            case 1290:
                Logger.info(TAG, "AMBA_GET_MEDIA_FILE_LIST_IMG");
                fileModel = DeviceClient.getInstance().parseFileList(ambaResponse, DeviceClient.getInstance().getImgType());
                showLoadedFiles();
                break;
            // Device notifications: SD removal or any SD error shows the no-card view, insertion
            // reloads from the first page, and a successful format shows the empty view. A format
            // error changes nothing.
            case 7:
                NotificationJson notification = DeviceClient.parseNotification(ambaResponse);
                if ("SD_rm".equalsIgnoreCase(notification.getType())) {
                    showNoCardFragment();
                } else if (DeviceClient.isSdError(notification.getType())) {
                    showNoCardFragment();
                } else if ("SD_insert".equalsIgnoreCase(notification.getType())) {
                    reloadFileList();
                } else if ("format_success".equalsIgnoreCase(notification.getType())) {
                    showEmptyFragment();
                } else if ("format_error".equalsIgnoreCase(notification.getType())) {

                }
                break;
            // Delete completion for the path without a token. It drives the same batching as the
            // FileCommands success callback.
            case 2304:
                onDeleteBatchFinished();
                break;
        }
    }

    /**
     * Only a download click continues here. The network request made in onCreate leaves
     * clickAction at 1 and is ignored.
     */
    @Override
    public void onHttpNetworkReady() {
        if (REQUEST_CODE_DOWNLOAD == clickAction) {
            pendingAction = STATE_DOWNLOAD;
            requestStoragePermission();
        }
    }

    @Override
    public void onInternetNetworkReady() {
    }

    /**
     * Clicking a download-success toast opens the local album.
     */
    @Override
    public void onToastClick(View view, MyToast.ToastWindow toast) {
        startActivity(new Intent(this, AlbumImageLocalActivity.class));
    }

    /**
     * On disconnect, any download dialog still showing is dismissed before the activity finishes.
     */
    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();

        if (downloadingDialog != null && downloadingDialog.isAdded()) {
            downloadingDialog.dismiss();
        }

        finish();
    }

    /**************** 相机状态同步 ****************/

    @Override
    public void onEvent(MediaFileList event) {
        // SD events for the token path, keyed by folder path: removal or error shows the no-card
        // view, and insertion or format reloads from the first page.
        if ("SDRemove".equalsIgnoreCase(event.getFolderPath())) {
            showNoCardFragment();
        } else if ("SDInsert".equalsIgnoreCase(event.getFolderPath())) {
            reloadFileList();
        } else if ("SDErr".equalsIgnoreCase(event.getFolderPath())) {
            showNoCardFragment();
        } else if ("sdFormat".equalsIgnoreCase(event.getFolderPath())) {
            reloadFileList();
        }
    }

    private boolean isImageFragmentActive() {
        return isFragmentOfClass(currentFragment, AlbumImageFragment.class);
    }

    /**
     * Receives the multi-download broadcasts while the activity is resumed, and every action
     * dismisses the dialog. Finished, canceled and failed all read the same count extra, which
     * defaults to 0, and each shows the clickable success toast when the count is non-zero.
     */
    private BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 获取action
            String action = intent.getAction();
            Logger.debug(TAG, "MyReceiver:" + action);
            if (downloadingDialog != null) {
                downloadingDialog.dismiss();
            }

            //获取下载个数
            if ("multi_download_finished".equalsIgnoreCase(action)) {
                // Only a finished download leaves edit mode.
                exitEditMode();
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showErrorToast(context, getString(R.string.download_failure_with_photo_count_zero));
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_photo_count, count),AlbumImageActivity.this);
                }
            }

            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showErrorToast(context, getString(R.string.download_failure_with_photo_cancel));
                }else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_photo_count, count),AlbumImageActivity.this);
                }
            }

            if ("multi_download_failed".equalsIgnoreCase(action)) {
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showErrorToast(context, getString(R.string.download_failure_with_photo_count_zero));
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_photo_count, count),AlbumImageActivity.this);
                }
            }

            // Running out of space shows its own error, whatever the count.
            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showErrorToast(context, getString(R.string.download_failure_with_no_space));
            }


        }
    };
}
