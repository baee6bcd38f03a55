package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumEventFragment;
import com.hikvision.automobile.fragment.AlbumLoadingFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * My videos: the videos saved on the phone (database rows of type 5), shown with the device
 * album's AlbumEventFragment. Select, select all, delete and, in the feedback plan, feedback with
 * the selected videos.
 */
public class AlbumVideoLocalActivity extends BaseActivity implements View.OnClickListener,
        AlbumBottomEditDialogFragment.ActionListener {

    public static final String TAG = AlbumVideoLocalActivity.class.getSimpleName();

    private static final int TYPE_LOCAL_VIDEO = 5;
    // AlbumEventFragment opens HikPlayActivity with request code 1.
    private static final int REQUEST_CODE_PLAY = 1;

    private Fragment currentFragment;
    private AlbumBottomEditDialogFragment bottomEditFragment;
    private FrameLayout bottomContainer;
    private boolean editMode;
    private Button selectButton, selectAllButton;
    private TextView titleView;
    private boolean allSelected;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_image);
        setTitle(getString(R.string.my_video));

        titleView = (TextView) findViewById(R.id.tv_title);
        bottomContainer = (FrameLayout) findViewById(R.id.fl_container_bottom);
        selectButton = (Button) findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        selectAllButton = (Button) findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);

        reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The player returns RESULT_OK after it deleted a video.
        if (REQUEST_CODE_PLAY == requestCode && RESULT_OK == resultCode) {
            reload();
        }
    }

    /**
     * Shows the loading view, then lists the local videos once storage permission is granted.
     */
    public void reload() {
        selectButton.setVisibility(View.GONE);
        currentFragment = new AlbumLoadingFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();

        requestStoragePermission();
    }

    @Override
    protected void onStoragePermissionGranted() {
        super.onStoragePermissionGranted();
        DeviceFileModel fileModel = queryLocalFiles();
        if (!isActivityAlive()) {
            return;
        }
        if (fileModel.getTotal() == 0) {
            showEmptyFragment();
        } else if (isVideoFragmentActive()) {
            ((AlbumEventFragment) currentFragment).bindEventData(fileModel);
        } else {
            showVideoFragment(fileModel);
        }
    }

    @Override
    protected void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();
        showEmptyFragment();
    }

    /**
     * All type 5 rows as one first page, with the time taken from the start time the way the
     * player reads it, so both sort the videos alike.
     */
    private DeviceFileModel queryLocalFiles() {
        List<MediaFileModel> files = new ArrayList<>();
        DbManager db = DbHelper.getDbManager();
        try {
            List<MediaFileDBModel> rows = db.selector(MediaFileDBModel.class)
                    .where("type", "=", String.valueOf(TYPE_LOCAL_VIDEO)).findAll();
            if (rows != null) {
                for (MediaFileDBModel row : rows) {
                    if (TextUtils.isEmpty(row.getFilePath())) {
                        continue;
                    }
                    MediaFileModel file = new MediaFileModel();
                    file.setPath(row.getFilePath());
                    file.setThumbPath(row.getThumbPath());
                    file.setGpsPath(row.getGpsPath());
                    file.setStartTime(row.getStartTime());
                    file.setFileName(FileUtil.getFileName(row.getFilePath()));
                    file.setTime(FileUtil.parseDateTime(row.getStartTime()));
                    files.add(file);
                }
            }
        } catch (DbException e) {
            Logger.error(TAG, "DbException :" + e.getMessage());
        }

        DeviceFileModel fileModel = new DeviceFileModel();
        fileModel.setTotal(files.size());
        fileModel.setCurrIndex(0);
        fileModel.setFileList(files);
        return fileModel;
    }

    private void showEmptyFragment() {
        exitEditMode();

        selectButton.setVisibility(View.GONE);
        currentFragment = new AlbumEmptyFragment();
        Bundle args = new Bundle();
        args.putInt(AlbumEmptyFragment.ARG_PARAM_TYPE, AlbumEmptyFragment.TYPE_VIDEO);
        currentFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    private void showVideoFragment(DeviceFileModel fileModel) {
        selectButton.setVisibility(View.VISIBLE);

        currentFragment = new AlbumEventFragment();
        Bundle args = new Bundle();
        args.putSerializable(AlbumEventFragment.EXTRA_EVENT_LIST, fileModel);
        currentFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_all:
                if (allSelected) {
                    deselectAll();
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

    private void enterEditMode() {
        if (!editMode) {
            editMode = true;
            selectButton.setText(getString(R.string.cancel));
            selectAllButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ib_back).setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);

            // Type two hides download and shows feedback in the feedback plan.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            bottomEditFragment = new AlbumBottomEditDialogFragment();
            bottomEditFragment.setActionListener(this);
            Bundle args = new Bundle();
            args.putInt(AlbumBottomEditDialogFragment.ARG_PARAM_TYPE, AlbumBottomEditDialogFragment.TYPE_TWO);
            bottomEditFragment.setArguments(args);
            transaction.add(R.id.fl_container_bottom, bottomEditFragment, bottomEditFragment.getClass().getSimpleName());
            transaction.commit();

            if (isVideoFragmentActive()) {
                ((AlbumEventFragment) currentFragment).lockRefresh();
            }

            titleView.setText(getString(R.string.edit_choose_video));
        }
    }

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

            if (isVideoFragmentActive()) {
                ((AlbumEventFragment) currentFragment).enableRefresh();
            }

            deselectAll();

            titleView.setText(getString(R.string.my_video));
        }
    }

    // AlbumEventFragment names select all enterEditMode and deselect all exitEditMode.
    private void selectAll() {
        selectAllButton.setText(getString(R.string.unselect_all));
        allSelected = true;

        if (isVideoFragmentActive()) {
            ((AlbumEventFragment) currentFragment).enterEditMode();
        }
    }

    private void deselectAll() {
        selectAllButton.setText(getString(R.string.select_all));
        allSelected = false;

        if (isVideoFragmentActive()) {
            ((AlbumEventFragment) currentFragment).exitEditMode();
        }
    }

    private List<MediaFileModel> getSelectedFiles() {
        List<MediaFileModel> selected = new ArrayList<>();
        if (isVideoFragmentActive()) {
            for (MediaFileModel model : ((AlbumEventFragment) currentFragment).getMediaList()) {
                if (model.isSelected()) {
                    selected.add(model);
                }
            }
        }
        return selected;
    }

    /**
     * Enables delete and feedback for the current selection. The bottom bar calls it once its
     * buttons exist.
     */
    public void onSelect() {
        if (bottomEditFragment != null) {
            boolean hasSelection = getSelectedFiles().size() > 0;
            bottomEditFragment.setDeleteEnabled(hasSelection);
            bottomEditFragment.setFeedbackEnabled(hasSelection);
        }
    }

    /**
     * Called with the number of selected videos: updates the bottom bar, the select-all label and
     * the title count.
     */
    public void updateSelectionState(int count) {
        if (bottomEditFragment != null && bottomEditFragment.isAdded()) {
            bottomEditFragment.setDeleteEnabled(count > 0);
            bottomEditFragment.setFeedbackEnabled(count > 0);
        }

        int totalCount = 0;
        if (isVideoFragmentActive()) {
            totalCount = ((AlbumEventFragment) currentFragment).getMediaList().size();
        }

        if (count > 0 && count == totalCount) {
            selectAllButton.setText(getString(R.string.unselect_all));
            allSelected = true;
            titleView.setText(getString(R.string.edit_choose_count_video, count));
        } else if (count > 0) {
            selectAllButton.setText(getString(R.string.select_all));
            allSelected = false;
            titleView.setText(getString(R.string.edit_choose_count_video, count));
        } else {
            selectAllButton.setText(getString(R.string.select_all));
            allSelected = false;
            titleView.setText(getString(R.string.edit_choose_video));
        }
    }

    @Override
    public void onDownloadClicked(View v) {
    }

    @Override
    public void onDeleteClicked(View v) {
        final List<MediaFileModel> selected = getSelectedFiles();

        showCustomConfirmDialog(getString(R.string.dialog_title_sure),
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
                                // As the player deletes a local video: the file, its thumbnail,
                                // its GPS file, its cache folder and its database row.
                                for (MediaFileModel model : selected) {
                                    FileUtil.deleteFileByPath(model.getPath());
                                    FileUtil.deleteFileByPath(model.getThumbPath());
                                    FileUtil.deleteFileByPath(model.getGpsPath());
                                    FileUtil.deleteRecursively(FileUtil.getCacheFilePath(model.getPath()));
                                    DbHelper.deleteMediaFile(model.getPath());
                                }
                                dialog.dismiss();
                                exitEditMode();
                                showSuccessToast(AlbumVideoLocalActivity.this, getString(R.string.delete_video_success));
                                reload();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * As the player sends a video to feedback: a saved draft blocks it and offers the feedback
     * screen instead; otherwise the selected videos go to FeedbackActivity.
     */
    @Override
    public void onFeedbackClicked(View v) {
        SuggestionModel savedSuggestion = (SuggestionModel) PreferenceUtils.getObject(this, "suggestion_model");
        if (savedSuggestion != null) {
            showCustomConfirmDialog(getString(R.string.dialog_title_sure),
                    getString(R.string.dialog_content_cannot_feedback),
                    getString(R.string.dialog_button_check),
                    getString(R.string.cancel),
                    new HikDialogFragment.ButtonClickCallback() {
                        @Override
                        public void onButtonClick(HikDialogFragment dialog, int id) {
                            switch (id) {
                                case R.id.dialog_cancel:
                                    dialog.dismiss();
                                    break;
                                case R.id.dialog_confirm:
                                    startActivity(new Intent(AlbumVideoLocalActivity.this, FeedbackActivity.class));
                                    dialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
        } else {
            ArrayList<String> paths = new ArrayList<>();
            for (MediaFileModel model : getSelectedFiles()) {
                paths.add(model.getPath());
            }
            exitEditMode();
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putStringArrayListExtra(FeedbackActivity.EXTRA_PATH_LIST, paths);
            startActivity(intent);
        }
    }

    private boolean isVideoFragmentActive() {
        return isFragmentOfClass(currentFragment, AlbumEventFragment.class);
    }
}
