/*
 * Shows the device's event and normal video albums in two pager tabs and lets the user select,
 * download or delete clips from them. The select button toggles edit mode, which locks paging,
 * changes the header and attaches a bottom bar fragment. The bar's download and delete callbacks
 * read the selection from the inner list fragment of the current tab. A download first brings up
 * the HTTP network; onHttpNetworkReady then asks for storage permission, and the download dialog
 * opens once it is granted. Results arrive as broadcasts to downloadReceiver, and currentTabIndex
 * with currentFragment decides which tab every action works on.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calverel.library.CalverelClient;
import com.calverel.library.model.param.GetDeviceCapabilitiesBO;
import com.hikvision.automobile.adapter.TabFragmentAdapter;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEventContainerFragment;
import com.hikvision.automobile.fragment.AlbumEventFragment;
import com.hikvision.automobile.fragment.AlbumNormalContainerFragment;
import com.hikvision.automobile.fragment.AlbumNormalFragment;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.utils.MyToast;

/**
 * Acts as click listener for the header buttons, network listener for NetworkUtils, action
 * listener for the bottom edit bar and click listener for the download result toast.
 */
public class AlbumVideoActivity extends BaseActivity implements View.OnClickListener, ActionListener, AlbumBottomEditDialogFragment.ActionListener, MyToast.Builder.OnToastClickListener {

    public static final String TAG = AlbumVideoActivity.class.getSimpleName();

    // 界面元素
    private Button selectButton;
    private Button selectAllButton;
    private ImageButton backButton;
    private TextView titleView;
    private NoScrollViewPager mViewPager;
    private TabLayout mTab;
    /**
     * Stays non-null after the first download attempt; isAdded() is what tells whether a download
     * dialog is currently showing.
     */
    private FileDownloadingDialogFragment downloadingDialog;
    private AlbumBottomEditDialogFragment bottomEditDialog;
    private FrameLayout bottomContainer;

    /**
     * Decides whether the select-all button selects or deselects; updateSelectionState recomputes
     * it from the real selected count.
     */
    private boolean isAllSelected = false;

    // 网络就绪后要执行的操作
    private int downloadState;
    /**
     * The only values given to downloadState: onResume resets it to viewing, and onDownloadClicked
     * sets it to downloading before bringing up the network.
     */
    private static final int STATE_VIEWING = 1;
    private static final int STATE_DOWNLOADING = 2;

    private AlbumEventContainerFragment eventContainerFragment;
    private AlbumNormalContainerFragment normalContainerFragment;

    /**
     * 0 is the event tab and 1 the normal tab, matching the order of tabFragments; it starts at 0
     * together with currentFragment.
     */
    private int currentTabIndex;
    private Fragment currentFragment;

    /**
     * Reassigned to the current inner fragment's list each time the selection is read, so it
     * reflects the tab that was active at that moment.
     */
    private List<MediaFileModel> mediaFiles = new ArrayList<>();
    /**
     * Filled by both the download and the delete paths; the delete confirm callback reads this
     * field when its button is pressed, not when the dialog opens.
     */
    private List<String> selectedPaths = new ArrayList<>();
    private List<String> tabTitles = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();

    /**
     * Guards enterEditMode and exitEditMode so that repeated calls do nothing.
     */
    private boolean isEditing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_video);

        // 初始化元素

        titleView = (TextView) findViewById(R.id.tv_title);
        bottomContainer = (FrameLayout) findViewById(R.id.fl_container_bottom);
        selectButton = (Button) findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        selectAllButton = (Button) findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.ib_back);
        backButton.setOnClickListener(this);

        // Titles and fragments are index-aligned (0 event, 1 normal); onPageSelected and every
        // currentTabIndex check rely on this order.
        tabTitles.clear();
        tabTitles.add(getString(R.string.tab_event));
        tabTitles.add(getString(R.string.tab_normal));
        tabFragments.clear();
        eventContainerFragment = new AlbumEventContainerFragment();
        tabFragments.add(eventContainerFragment);
        normalContainerFragment = new AlbumNormalContainerFragment();
        tabFragments.add(normalContainerFragment);
        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_playback);
        // Swiping between tabs is allowed outside edit mode; enterEditMode locks it so the
        // selection cannot move to another tab.
        mViewPager.setNoScroll(false);
        mTab = (TabLayout) findViewById(R.id.tl_playback);
        TabFragmentAdapter pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), tabTitles, tabFragments);
        mViewPager.setAdapter(pagerAdapter);
        mTab.setupWithViewPager(mViewPager);
        mTab.setTabsFromPagerAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentTabIndex and currentFragment in step with the visible page and
                // resets the newly shown tab: the event container goes back to position 0 and the
                // normal container reloads page 0.
                switch (position) {
                    case 0:
                        currentTabIndex = 0;
                        currentFragment = eventContainerFragment;
                        if (isFragmentOfClass(currentFragment, AlbumEventContainerFragment.class)) {
                            ((AlbumEventContainerFragment) currentFragment).setPosition(0);
                        }
                        break;
                    case 1:
                        currentTabIndex = 1;
                        currentFragment = normalContainerFragment;
                        if (isFragmentOfClass(currentFragment, AlbumNormalContainerFragment.class)) {
                            ((AlbumNormalContainerFragment) currentFragment).loadPage(0);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // ViewPager does not report the page it shows first to the listener, so the default tab is
        // set here by hand.
        currentFragment = eventContainerFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so download results are only handled
        // while the activity is in the foreground.
        registerDownloadReceiver();
        // Resetting to viewing before bringing up the network keeps onHttpNetworkReady from starting a
        // download on every resume.
        downloadState = STATE_VIEWING;
        NetworkUtils.bringUpHttpNetwork(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Switches back to the cellular network once the album is closed.
        NetworkUtils.bringUpCellularNetwork(this, this);
    }

    /**
     * Reports the result of a multi-file download as a toast, using the finished count sent with
     * the broadcast.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "MyReceiver:" + action);
            // Every received action closes the downloading dialog first, if one is attached.
            // downloadingDialog is only assigned in onStoragePermissionGranted.
            if (downloadingDialog != null && downloadingDialog.isAdded()) {
                downloadingDialog.dismiss();
            }
            // Each action is tested separately; an action string matches at most one of these
            // names, ignoring case.
            if ("multi_download_finished".equalsIgnoreCase(action)) {
                exitEditMode();
                // Only a fully finished download leaves edit mode; canceled, failed and no-space
                // results keep the selection on screen.
                int finished_count = intent.getIntExtra("multi_download_finished_count", 0);
                // A missing count extra defaults to 0 and is shown as a failure; for example, 3
                // finished files give the success toast with 3.
                if (finished_count == 0) {
                    showErrorToast(context, getString(R.string.download_failure_with_video_count_zero));
                } else {
                    // This activity is passed as the toast's listener; its onToastClick(View, MyToast.ToastWindow)
                    // opens AlbumVideoLocalActivity.
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_video_count, finished_count), AlbumVideoActivity.this);
                }
            }
            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                int finished_count = intent.getIntExtra("multi_download_finished_count", 0);
                if (finished_count == 0) {
                    showErrorToast(context, getString(R.string.download_failure_with_video_cancel));
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_video_count, finished_count), AlbumVideoActivity.this);
                }
            }
            if ("multi_download_failed".equalsIgnoreCase(action)) {
                int finished_count = intent.getIntExtra("multi_download_finished_count", 0);
                if (finished_count == 0) {
                    showErrorToast(context, getString(R.string.download_failure_with_video_count_zero));
                } else {
                    showSuccessToastWithListener(context, getString(R.string.download_success_with_video_count, finished_count), AlbumVideoActivity.this);
                }
            }
            // No count is read here, because lack of space is always reported as a failure.
            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showErrorToast(context, getString(R.string.download_failure_with_no_space));
            }
        }
    };

    /**
     * These four actions are exactly the ones downloadReceiver handles.
     */
    private void registerDownloadReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("multi_download_finished");
        intentFilter.addAction("multi_download_failed");
        intentFilter.addAction("multi_download_canceled");
        intentFilter.addAction("multi_download_no_space");
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        switch (resId) {
            case R.id.btn_select_all:
                if (isAllSelected) {
                    deselectAll();
                } else {
                    selectAll();
                }
                break;
            case R.id.btn_select:
                if (isEditing) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }
                break;
            case R.id.ib_back:
                finish();
                break;
        }
    }

    /**
     * Switches the header to selection mode, adds the bottom edit bar and tells the current tab's
     * inner fragment to prepare for selection.
     */
    private void enterEditMode() {
        if (isEditing) {
            return;
        }
        isEditing = true;
        mViewPager.setNoScroll(true);
        selectButton.setText(getString(R.string.cancel));
        selectAllButton.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getString(R.string.edit_choose_video));
        mTab.setVisibility(View.GONE);

        // The bar is added into fl_container_bottom, made visible just above, with PARAM_TYPE 1
        // and its class name as the tag; exitEditMode removes this same instance.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        bottomEditDialog = new AlbumBottomEditDialogFragment();
        bottomEditDialog.setActionListener(AlbumVideoActivity.this);
        Bundle arguments = new Bundle();
        arguments.putInt("PARAM_TYPE", 1);
        bottomEditDialog.setArguments(arguments);
        fragmentTransaction.add(R.id.fl_container_bottom, bottomEditDialog, bottomEditDialog.getClass().getSimpleName());
        fragmentTransaction.commit();
        // The event tab only has its refresh locked here, while the normal tab switches its list
        // into edit mode.
        if (currentTabIndex == 0) {
            AlbumEventFragment fragment = getEventFragment();
            if (fragment != null) {
                fragment.lockRefresh();
            }
        } else if (currentTabIndex == 1) {
            AlbumNormalFragment fragment = getNormalFragment();
            if (fragment != null) {
                fragment.enterEditMode();
            }
        }
    }

    /**
     * Undoes enterEditMode; it is public and is also called by downloadReceiver after a finished
     * download.
     */
    public void exitEditMode() {
        if (!isEditing) {
            return;
        }
        isEditing = false;
        mViewPager.setNoScroll(false);
        selectButton.setText(getString(R.string.edit_choose));
        selectAllButton.setVisibility(View.INVISIBLE);
        bottomContainer.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.GONE);
        mTab.setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // bottomEditDialog is always set at this point, because isEditing can only be true after
        // enterEditMode has created it.
        fragmentTransaction.remove(bottomEditDialog);
        fragmentTransaction.commit();
        // isAllSelected is cleared only when the inner fragment is found; the select-all label is
        // not reset here.
        if (currentTabIndex == 0) {
            AlbumEventFragment fragment = getEventFragment();
            if (fragment != null) {
                fragment.enableRefresh();
                fragment.exitEditMode();
                isAllSelected = false;
            }
        } else if (currentTabIndex == 1) {
            AlbumNormalFragment fragment = getNormalFragment();
            if (fragment != null) {
                fragment.exitEditMode();
                fragment.deselectAll();
                isAllSelected = false;
            }
        }
    }

    /**
     * The label changes first, even when no inner fragment is found. The event tab marks
     * everything through the fragment's enterEditMode, and the normal tab through selectAll.
     */
    private void selectAll() {
        selectAllButton.setText(getString(R.string.unselect_all));
        if (currentTabIndex == 0) {
            AlbumEventFragment fragment = getEventFragment();
            if (fragment != null) {
                fragment.enterEditMode();
                isAllSelected = true;
            }
        } else if (currentTabIndex == 1) {
            AlbumNormalFragment fragment = getNormalFragment();
            if (fragment != null) {
                fragment.selectAll();
                isAllSelected = true;
            }
        }
    }

    /**
     * Mirror of selectAll: the event tab clears through exitEditMode, and the normal tab through
     * deselectAll.
     */
    private void deselectAll() {
        selectAllButton.setText(getString(R.string.select_all));
        if (currentTabIndex == 0) {
            AlbumEventFragment fragment = getEventFragment();
            if (fragment != null) {
                fragment.exitEditMode();
                isAllSelected = false;
            }
        } else if (currentTabIndex == 1) {
            AlbumNormalFragment fragment = getNormalFragment();
            if (fragment != null) {
                fragment.deselectAll();
                isAllSelected = false;
            }
        }
    }

    /**
     * 1.更新{@link #isAllSelected}
     * 2.更新按钮显隐（下载、删除）
     * 3.更新顶部左右按钮文字
     *
     * @param selectedCount 选中资源数量
     */
    public void updateSelectionState(int selectedCount) {
        // Reloads mediaFiles from the current tab so the total compared below matches what is on
        // screen.
        if (currentTabIndex == 0) {
            AlbumEventFragment fragment = getEventFragment();
            if (fragment != null) {
                mediaFiles = fragment.getMediaList();
            }
        } else if (currentTabIndex == 1) {
            AlbumNormalFragment fragment = getNormalFragment();
            if (fragment != null) {
                mediaFiles = fragment.getMediaList();
            }
        }
        // 更新按钮显隐（下载、删除）
        if (bottomEditDialog != null && bottomEditDialog.isAdded()) {
            // Download is enabled as soon as at least one item is selected.
            bottomEditDialog.setDownloadEnabled(selectedCount > 0);
            // With a valid token, delete is enabled only if the cached device capabilities, stored
            // under the model language key and "device_capabilities", say the device can delete
            // files; with no cached object the delete state is left as it was.
            if (CalverelClient.getInstance().isTokenValid()) {
                GetDeviceCapabilitiesBO obj = (GetDeviceCapabilitiesBO) PreferenceUtils.getObject(
                        this,
                        FirmwareUtil.getInstance(this).getModelLanguageKey(),
                        "device_capabilities"
                );
                if (obj != null) {
                    if (obj.hasDeleteFile()) {
                        bottomEditDialog.setDeleteEnabled(selectedCount > 0);
                    }
                }
            } else {
                // Without a token, the firmware version string is compared lexicographically; for
                // example "v2.1.0" enables delete, while "v2.0.0" itself does not.
                if (AppConfig2.deviceFirmwareVersion.compareTo("v2.0.0") > 0) {
                    bottomEditDialog.setDeleteEnabled(selectedCount > 0);
                }
            }
        }
        // 更新顶部左右按钮文字
        // 最后一项时间为-1时不计入可选总数
        if (selectedCount == (mediaFiles.get(mediaFiles.size() - 1).getTime() == -1 ? mediaFiles.size() - 1 : mediaFiles.size())) {
            selectAllButton.setText(getString(R.string.unselect_all));
            isAllSelected = true;
            titleView.setText(getString(R.string.edit_choose_count_video, selectedCount));
        } else if (selectedCount > 0) {
            selectAllButton.setText(getString(R.string.select_all));
            isAllSelected = false;
            titleView.setText(getString(R.string.edit_choose_count_video, selectedCount));
        } else {
            selectAllButton.setText(getString(R.string.select_all));
            isAllSelected = false;
            titleView.setText(getString(R.string.edit_choose_video));
        }
    }

    /**
     * INVISIBLE keeps the button's space in the header, so the layout does not shift when it is
     * hidden.
     */
    public void showSelectButton() {
        selectButton.setVisibility(View.VISIBLE);
    }

    public void hideSelectButton() {
        selectButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDownloadClicked(View view) {
        // Marks that the network callback in onHttpNetworkReady should go on to the storage permission
        // check rather than just viewing.
        downloadState = STATE_DOWNLOADING;
        NetworkUtils.bringUpHttpNetwork(this, this);
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        selectedPaths.clear();
        List<String> selectedThumbUrls = new ArrayList<>(), selectedGpsUrls = new ArrayList<>();
        List<String> selectedStartTime = new ArrayList<>();
        if (currentTabIndex == 0) {
            AlbumEventFragment fragment = getEventFragment();
            if (fragment != null) {
                mediaFiles = fragment.getMediaList();
                for (MediaFileModel item : mediaFiles) {
                    if (item.isSelected()) {
                        selectedPaths.add(item.getPath());
                        selectedThumbUrls.add(item.getThumbPath());
                        selectedGpsUrls.add(item.getGpsPath());
                        selectedStartTime.add(item.getStartTime());
                    }
                }
            }
        } else if (currentTabIndex == 1) {
            AlbumNormalFragment fragment = getNormalFragment();
            if (fragment != null) {
                mediaFiles = fragment.getMediaList();
                for (MediaFileModel item : mediaFiles) {
                    if (item.isSelected()) {
                        selectedPaths.add(item.getPath());
                        selectedThumbUrls.add(item.getThumbPath());
                        selectedGpsUrls.add(item.getGpsPath());
                        selectedStartTime.add(item.getStartTime());
                    }
                }
            }
        }

        // More than 5 selected clips are rejected; with 6 selected only the warning shows, nothing
        // downloads and edit mode stays.
        if (selectedPaths.size() > 5) {
            showWarningToast(this, getString(R.string.download_more_than_5));
            return;
        }

        // A dialog that is still attached means a download is running, so a second request is only
        // logged.
        if (downloadingDialog != null && downloadingDialog.isAdded()) {
            Logger.error("httpUtils", "is downloading, do not start again");
        } else {
            downloadingDialog = new FileDownloadingDialogFragment();
            Bundle arg = new Bundle();
            // The lists are passed as Serializable, and the dialog gets the paths, thumbnails, GPS
            // files and start times under separate keys.
            arg.putBoolean("param_entrance", false);
            arg.putSerializable("param_url_list", (Serializable) selectedPaths);
            arg.putSerializable("param_thumb_url_list", (Serializable) selectedThumbUrls);
            arg.putSerializable("param_gps_url_list", (Serializable) selectedGpsUrls);
            arg.putSerializable("param_start_time_list", (Serializable) selectedStartTime);
            downloadingDialog.setArguments(arg);
            downloadingDialog.showDialog(getSupportFragmentManager());
        }
    }

    @Override
    public void onDeleteClicked(View view) {
        selectedPaths.clear();
        if (currentTabIndex == 0) {
            AlbumEventFragment fragment = getEventFragment();
            if (fragment != null) {
                mediaFiles = fragment.getMediaList();
                for (MediaFileModel item : mediaFiles) {
                    if (item.isSelected()) {
                        if (CalverelClient.getInstance().isTokenValid()) {
                            selectedPaths.add(item.getPath());
                        } else {
                            selectedPaths.add(DeviceClient.getInstance().getEventPath() + File.separator + FileUtil.getFileName(item.getPath()));
                        }
                    }
                }
            }
        } else if (currentTabIndex == 1) {
            AlbumNormalFragment fragment = getNormalFragment();
            if (fragment != null) {
                mediaFiles = fragment.getMediaList();
                for (MediaFileModel item : mediaFiles) {
                    if (item.isSelected()) {
                        if (CalverelClient.getInstance().isTokenValid()) {
                            selectedPaths.add(item.getPath());
                        } else {
                            selectedPaths.add(DeviceClient.getInstance().getNormalPath() + File.separator + FileUtil.getFileName(item.getPath()));
                        }
                    }
                }
            }
        }
        // Nothing is deleted until the user confirms; cancel only closes the dialog.
        showCustomConfirmDialog(
                getString(R.string.dialog_title_sure),
                getString(R.string.delete_video_sure_with_number),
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
                                // currentFragment is cast according to currentTabIndex, which
                                // onPageSelected keeps in step; the event container deletes
                                // through deleteFiles, the normal container through startDelete.
                                if (currentTabIndex == 0) {
                                    ((AlbumEventContainerFragment) currentFragment).deleteFiles(selectedPaths);
                                } else if (currentTabIndex == 1) {
                                    ((AlbumNormalContainerFragment) currentFragment).startDelete(selectedPaths);

                                }
                                dialog.dismiss();
                                break;
                        }
                    }
                });
    }

    @Override
    public void onFeedbackClicked(View view) {

    }

    /**
     * Opens the local album; the toast argument is not used.
     */
    @Override
    public void onToastClick(View view, MyToast.ToastWindow toast) {
        Intent intent = new Intent(this, AlbumVideoLocalActivity.class);
        startActivity(intent);
    }

    @Override
    public void onHttpNetworkReady() {
        if (STATE_DOWNLOADING == downloadState)
            requestStoragePermission();
    }

    @Override
    public void onInternetNetworkReady() {

    }

    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        if (downloadingDialog != null && downloadingDialog.isAdded()) {
            downloadingDialog.dismiss();
        }
        finish();
    }

    @Override
    public void onConnectError() {
        super.onConnectError();
        if (downloadingDialog != null && downloadingDialog.isAdded()) {
            downloadingDialog.dismiss();
        }
    }

    /**
     * Two-level lookup: the current tab must be the event container, and its current page must be
     * an AlbumEventFragment; otherwise it returns null and callers skip their action.
     */
    private AlbumEventFragment getEventFragment() {
        if (isFragmentOfClass(currentFragment, AlbumEventContainerFragment.class)) {
            Fragment fragment = ((AlbumEventContainerFragment) currentFragment).getCurrentFragment();
            if (isFragmentOfClass(fragment, AlbumEventFragment.class)) {
                return ((AlbumEventFragment) fragment);
            }
        }
        return null;
    }

    /**
     * Same lookup for the normal tab; null whenever the normal container or its inner
     * AlbumNormalFragment is not the current one.
     */
    private AlbumNormalFragment getNormalFragment() {
        if (isFragmentOfClass(currentFragment, AlbumNormalContainerFragment.class)) {
            Fragment fragment = ((AlbumNormalContainerFragment) currentFragment).getCurrentFragment();
            if (isFragmentOfClass(fragment, AlbumNormalFragment.class)) {
                return ((AlbumNormalFragment) fragment);
            }
        }
        return null;
    }

}
