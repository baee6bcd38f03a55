/*
 * Loads the device's normal-video list one page at a time, shows the result in a child view, and
 * deletes chosen files in batches. loadPage runs the storage permission check, and loadFiles then
 * either reuses the shown list or, when the card status is normal, asks for the page. Both reply
 * paths end in showFileList, which creates or feeds an AlbumNormalFragment. Card removal,
 * insertion, error and format events switch to the no-card, loading or empty child. When the host
 * is AlbumVideoActivity, its select button and edit mode follow the child shown.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calverel.library.CalverelClient;
import com.calverel.library.api.FileCommands;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.VideoType;
import com.calverel.library.model.MediaFileInfo;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.FileListing;
import com.calverel.library.model.command.FileListRequest;
import com.calverel.library.model.command.VideoQueryRequest;
import com.hikvision.automobile.activity.AlbumVideoActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one child in fl_container at a time: loading, list, empty, no card or error. Device calls
 * go through CalverelClient while its token is valid, and otherwise through DeviceClient messages
 * handled in onMessage.
 */
public class AlbumNormalContainerFragment extends BaseFragment
        implements EventCallback, MessageCallback, WeakHandler.HandlerCallback {

    public static final String TAG = AlbumNormalContainerFragment.class.getSimpleName();

    /**
     * Target of postMessage; whatever is sent through it comes back in onMessage.
     */
    private final WeakHandler<AlbumNormalContainerFragment> handler =
            new WeakHandler<>(this);

    /**
     * Id from addNotificationListener, needed to remove the listener in onDestroyView.
     */
    private int callbackId;

    /**
     * Records which path was registered when the view was created, so onDestroyView undoes that
     * one even if token validity changes later.
     */
    private boolean notificationListenerAdded;

    private Fragment currentFragment;

    /**
     * Last list received; set to null by the empty, no-card and error views, which makes the next
     * loadFiles query again.
     */
    private DeviceFileModel fileModel;

    /** Whether the normal file list is currently displayed. */
    private boolean showingList = false;

    /**
     * Files being deleted; batch n covers indices 5(n-1) to 5n-1.
     */
    private List<String> pendingDeleteFiles = new ArrayList<>();

    /** Number of the next delete batch, 0 once the last batch has been sent. */
    private int deleteBatchIndex;

    /**
     * Kept because the permission callback carries no index.
     */
    private int pageIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_album_container);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        notificationListenerAdded = CalverelClient.getInstance().isTokenValid();
        if (notificationListenerAdded) {
            callbackId = CalverelClient.getInstance().addNotificationListener(this);

        } else {
            List<Integer> list = new ArrayList<>(3);
            // These are the keys that onMessage handles.
            list.add(1288);
            list.add(2304);
            list.add(7);
            DeviceClient.getInstance().registerListener(TAG, list,  this);
        }

        // The loading child stays until loadPage is called and a reply or event replaces it.
        showLoading();
    }

    @Override
    public void initViews(View view) { }

    @Override
    public void initData(View view) { }

    public void loadPage(int index) {
        this.pageIndex = index;

        checkStoragePermission();
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();

        loadFiles(pageIndex);
    }

    @Override
    protected void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();

        showEmpty();
    }

    public void setShowingList(boolean showingList) {
        this.showingList = showingList;
    }

    private void loadFiles(int index) {
        // Shortcut: if a list is shown and a model is held, nothing is requested and only the
        // select button is shown again.
        if (showingList && null != fileModel) {

            if (isVideoActivity()) {
                // 当前列表加载完成则显示批量
                ((AlbumVideoActivity) activity).showSelectButton();
            }


        } else {
            // Outside AlbumVideoActivity nothing is requested, and the current child stays.
            if (isVideoActivity()) {

                // Any other value of AppConfig2.sdCardStatus is treated as no card.
                if ("normal".equalsIgnoreCase(AppConfig2.sdCardStatus)) {

                    if (CalverelClient.getInstance().isTokenValid()) {
                        queryFileList(index);

                    } else {
                        // The page index is sent as text, and the reply comes back to onMessage
                        // under key 1288.
                        DeviceClient.getInstance().sendMessage(1288, String.valueOf(index), null);
                    }

                } else {
                    showNoCard();
                }
            }

        }
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Asks for one page of 20 normal recordings on channel 1 over a fixed time range; the message
     * number is kept in requestMsgNos until a callback removes it.
     */
    private void queryFileList(int pageIndex) {
        VideoQueryRequest request = new VideoQueryRequest();

        request.setChanNo(1);
        // 页索引 0开始
        request.setIndex(pageIndex);
        // 录像类型 默认用普通录像
        request.setVideoType(VideoType.NORMAL_VIDEO);
        // 开始时间 1970-01-01 00:00:00
        request.setStartTime("1970-01-01 00:00:00");
        // 结束时间 2037-12-30 00:00:00
        request.setStopTime("2037-12-30 00:00:00");
        //一页多少条数据
        request.setPageSize(20);
        request.setOrder(0);

        int msgNo = FileCommands.getVideoFileList(request,
                new TypedCallback<FileListing>() {
            @Override
            public void onSuccess(FileListing result) {
                handleFileListing(result);
            }

            public void handleFileListing(FileListing fileListing) {

                // The Integer cast selects List.remove(Object); a plain int would remove by
                // position instead.
                requestMsgNos.remove((Integer) fileListing.getMsgNo());

                fileModel = new DeviceFileModel();
                List<MediaFileModel> fileList = new ArrayList<>();

                fileModel.setTotal(fileListing.getTotalFileNum());
                fileModel.setCurrIndex(fileListing.getIndex());

                for (int i = 0; i < fileListing.getListing().size(); i++) {
                    MediaFileInfo mfi = (MediaFileInfo) fileListing.getListing().get(i);
                    MediaFileModel mf = new MediaFileModel();
                    mf.setPath(mfi.getPath());
                    mf.setThumbPath(mfi.getFileName());
                    mf.setGpsPath(mfi.getDate());

                    // Parse file time from name
                    String fileName = FileUtil.getFileName(mfi.getPath());
                    mf.setFileName(fileName);
                    // The time used for the date headers is parsed from the file name, while
                    // startTime keeps the device's own time value.
                    long time = FileUtil.parseFileTime(fileName);
                    mf.setTime(time);
                    mf.setStartTime(mfi.getTime());
                    fileList.add(mf);
                }
                fileModel.setFileList(fileList);

                showFileList();
            }

            @Override
            public void onError(BaseBO result) {
                requestMsgNos.remove((Integer) result.getMsgNo());
                // 失败：显示失败状态
                showErrorToast(activity, result.getErrorMsg());
                showError();
            }
        });
        requestMsgNos.add(msgNo);
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1: {    // reload the list on RESULT_OK
                if (-1 == resultCode) {
                    // Goes back through loadPage(0), and so through the permission check.
                    showLoadingAndRefresh();
                }
            }

        }
    }

    /** Deletes the given files in batches of five. */
    public void startDelete(List<String> fileNames) {
        pendingDeleteFiles = fileNames;

        showMessageWithOption(getString(R.string.file_deleting), 30000, false,
                getString(R.string.delete_failed));

        // Example with 12 files: batch 1 sends 0-4 and moves to 2, batch 2 sends 5-9 and moves to
        // 3, batch 3 sends 10-11 and sets 0. Each later batch is sent only when the previous
        // success arrives, in onBatchDeleted or message 2304. An empty list sends one empty batch.
        deleteBatchIndex = 1;
        deleteNextBatch();
    }

    private void deleteNextBatch() {
        List<String> subset = new ArrayList<>();

        // This is the final batch when it reaches the end of the list; 10 files finish at batch 2,
        // since 10 >= 10.
        if (5 * deleteBatchIndex >= pendingDeleteFiles.size()) {
            for (int i = (deleteBatchIndex - 1) * 5; i < pendingDeleteFiles.size(); i++) {
                subset.add(pendingDeleteFiles.get(i));
            }

            if (CalverelClient.getInstance().isTokenValid()) {
                deleteBatch(subset);

            } else {
                DeviceClient.getInstance().deleteFiles(subset);
            }

            // Set before the reply arrives, so the completion handler finishes up instead of
            // sending another batch.
            deleteBatchIndex = 0;
            return;

        } else {
            for (int i = (deleteBatchIndex - 1) * 5; i < deleteBatchIndex * 5; i++) {
                subset.add(pendingDeleteFiles.get(i));
            }

            if (CalverelClient.getInstance().isTokenValid()) {
                deleteBatch(subset);

            } else {
                DeviceClient.getInstance().deleteFiles(subset);
            }

            deleteBatchIndex++;
            return;
        }

    }

    private void deleteBatch(List<String> subset) {
        FileListRequest filesRequest = new FileListRequest();
        filesRequest.setFileNames(subset);

        // Success on the CalverelClient path moves on through onBatchDeleted.
        FileCommands.deleteFile(filesRequest, new TypedCallback<BaseBO>() {
            @Override
            public void onSuccess(BaseBO result) {
                onBatchDeleted();
            }

            @Override
            public void onError(BaseBO result) {
                // 失败：显示失败状态
                showErrorToast(activity, result.getErrorMsg());
            }
        });
    }

    /**
     * Same completion rule as message 2304 in onMessage, for the CalverelClient path.
     */
    private void onBatchDeleted() {
        if (deleteBatchIndex == 0) {
            hideLoading();
            // 删除成功->编辑模式下则退出
            if (isVideoActivity()) {
                ((AlbumVideoActivity) activity).exitEditMode();
            }

            // The toast and reload happen only while this fragment is visible to the user;
            // otherwise the old list stays until the next load.
            if (getUserVisibleHint()) {
                showSuccessToast(activity, getString(R.string.delete_video_success));
                // 列表重新加载
                showLoadingAndRefresh();
            }

        } else {
            deleteNextBatch();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (notificationListenerAdded) {
            CalverelClient.getInstance().removeNotificationListener(callbackId);

        } else {
            DeviceClient.getInstance().unregisterListener(TAG);
        }
    }

    private void showLoading() {
        showingList = false;
        // currentFragment always tracks the child last placed in fl_container; isNormalListShown
        // and getCurrentFragment rely on it.
        currentFragment = new AlbumLoadingFragment();
        getChildFragmentManager().beginTransaction().
                replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
    }

    /**
     * Same child swap as showLoading, then a reload of page 0; clearing showingList first makes
     * loadFiles query instead of reusing the list.
     */
    private void showLoadingAndRefresh() {
        showingList = false;
        currentFragment = new AlbumLoadingFragment();
        getChildFragmentManager().beginTransaction().
                replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
        loadPage(0);
    }

    private void showFileList() {
        // A reply that arrives after the activity is gone is dropped.
        if (isActivityAlive()) {
            if (fileModel.getTotal() == 0) {
                // 显示空
                showEmpty();

            } else {
                // 显示原始列表
                if (isNormalListShown()) {
                    // An existing list child gets the new page through loadDeviceFiles instead of
                    // being recreated.
                    showingList = true;
                    ((AlbumNormalFragment) currentFragment).loadDeviceFiles(fileModel);

                } else {
                    showNormalList(fileModel);
                }

            }
        }
    }

    private void showEmpty() {
        showingList = false;
        fileModel = null;
        if (isVideoActivity()) {
            ((AlbumVideoActivity) activity).exitEditMode();
            ((AlbumVideoActivity) activity).hideSelectButton();
        }

        Bundle param = new Bundle();
        // The empty child takes its argument key and video type from AlbumNoCardFragment.
        param.putInt(AlbumNoCardFragment.PARAM_TYPE, AlbumNoCardFragment.TYPE_VIDEO);    // 视频
        currentFragment = new AlbumEmptyFragment();
        currentFragment.setArguments(param);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
    }

    private void showNoCard() {
        // Clearing fileModel alone is enough to bypass the loadFiles shortcut, which needs both
        // showingList and a model.
        fileModel = null;
        if (isVideoActivity()) {
            ((AlbumVideoActivity) activity).exitEditMode();
            ((AlbumVideoActivity) activity).hideSelectButton();
        }

        Bundle params = new Bundle();
        params.putInt(AlbumNoCardFragment.PARAM_TYPE, AlbumNoCardFragment.TYPE_VIDEO);    // 视频无卡
        currentFragment = new AlbumNoCardFragment();
        currentFragment.setArguments(params);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
    }

    private void showError() {
        fileModel = null;
        if (isVideoActivity()) {
            ((AlbumVideoActivity) activity).exitEditMode();
            ((AlbumVideoActivity) activity).hideSelectButton();
        }

        Bundle params = new Bundle();
        params.putInt("param_type", AlbumErrorFragment.TYPE_VIDEO_RETRY);
        currentFragment = new AlbumErrorFragment();
        currentFragment.setArguments(params);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
    }

    private void showNormalList(DeviceFileModel model) {
        showingList = true;
        if (isVideoActivity()) {
            // 当前列表加载完成则显示批量
            ((AlbumVideoActivity) activity).showSelectButton();
        }

        currentFragment = new AlbumNormalFragment();
        Bundle params = new Bundle();
        params.putSerializable("param_normal_list", model);
        currentFragment.setArguments(params);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName()).commit();
    }

    private boolean isNormalListShown() {
        return isFragmentOfClass(currentFragment, AlbumNormalFragment.class);
    }

    private boolean isVideoActivity() {
        return isActivityOfClass(activity, AlbumVideoActivity.class);
    }

    @Override
    public void postMessage(int key, String value) {
        // 将worker thread message更新到handler
        Message message = Message.obtain();
        message.what = key;
        message.obj = value;
        handler.sendMessage(message);
    }

    @Override
    public void onMessage(@NonNull Message message) {
        int key = message.what;
        // A null payload becomes an empty string before the success check.
        String value = message.obj == null ? "" : message.obj.toString();

        // A failed reply shows the error child only for the list request; failures under other
        // keys are dropped.
        if (!checkResponseSuccess(value)) {
            // 获取列表发生错误，显示错误界面
            if (1288 == key) {
                showError();
            }

            return;
        }

        switch (key) {
            case 7:

                NotificationJson notify = DeviceClient.parseNotification(value);

                if ("SD_rm".equalsIgnoreCase(notify.getType())) {    // SD卡移除
                    showNoCard();

                } else if (DeviceClient.isSdError(notify.getType())) {
                    showNoCard();

                } else if ("SD_insert".equalsIgnoreCase(notify.getType())) { // 插入
                    showLoadingAndRefresh();

                } else if ("format_success".equalsIgnoreCase(notify.getType())) { //格式化成功
                    // After format_success the empty child is shown without a query, and
                    // format_error changes nothing.
                    showEmpty();
                } else if ("format_error".equalsIgnoreCase(notify.getType())) {   //格式化失败
                }
                break;

            case 1288:
                // The reply is parsed as the normal-video file list, then shown the same way as on
                // the CalverelClient path.
                fileModel = DeviceClient.getInstance().parseFileList(value, DeviceClient.getInstance().getNormalType());
                showFileList();
                break;
            case 2304:
                // Same batch rule as onBatchDeleted, for the DeviceClient path.
                if (deleteBatchIndex == 0) {
                    hideLoading();
                    // 删除成功->编辑模式下则退出
                    if (isVideoActivity()) {
                        ((AlbumVideoActivity) activity).exitEditMode();
                    }

                    if (getUserVisibleHint()) {
                        showSuccessToast(activity, getString(R.string.delete_video_success));
                        // 列表重新加载
                        showLoadingAndRefresh();
                    }

                } else {
                    deleteNextBatch();
                }
                break;
        }
    }

    @Override
    public void onEvent(MediaFileList event) {
        if("SDRemove".equalsIgnoreCase(event.getFolderPath())) {       // SD卡移除

            showNoCard();

        } else if("SDInsert".equalsIgnoreCase(event.getFolderPath())) {   // 插入

            showLoadingAndRefresh();

        } else if("SDErr".equalsIgnoreCase(event.getFolderPath())) {
            showNoCard();
        } else if("sdFormat".equalsIgnoreCase(event.getFolderPath())) {   // 格式化
            showLoadingAndRefresh();
        }

    }

}
