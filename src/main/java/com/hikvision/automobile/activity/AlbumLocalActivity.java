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
import com.hikvision.automobile.fragment.AlbumLoadingFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobileblack.R;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

/**
 * A local album, My photos or My videos: the files saved on the phone (database rows of one type),
 * shown with the device album's fragment for them. Select, select all and delete work on the local
 * files; each subclass names its type, texts and fragment.
 */
public abstract class AlbumLocalActivity extends BaseActivity implements View.OnClickListener,
        AlbumBottomEditDialogFragment.ActionListener {

    public static final String TAG = AlbumLocalActivity.class.getSimpleName();

    // The album fragments open the viewer or player with request code 1.
    private static final int REQUEST_CODE_VIEW = 1;

    private final int mediaType, emptyType, titleId, chooseId, chooseCountId, deleteSureId, deleteSuccessId;

    protected Fragment currentFragment;
    private Fragment filesFragment;
    protected AlbumBottomEditDialogFragment bottomEditFragment;
    private FrameLayout bottomContainer;
    private boolean editMode;
    private Button selectButton, selectAllButton;
    private TextView titleView;
    private boolean allSelected;

    protected AlbumLocalActivity(int mediaType, int emptyType, int titleId, int chooseId, int chooseCountId,
                                 int deleteSureId, int deleteSuccessId) {
        this.mediaType = mediaType;
        this.emptyType = emptyType;
        this.titleId = titleId;
        this.chooseId = chooseId;
        this.chooseCountId = chooseCountId;
        this.deleteSureId = deleteSureId;
        this.deleteSuccessId = deleteSuccessId;
    }

    /** The device album's fragment that lists the files. */
    protected abstract Fragment newFilesFragment(DeviceFileModel fileModel);

    protected abstract List<MediaFileModel> getFileList();

    /** The fragment's refresh locked while selecting, and unlocked after. */
    protected abstract void lockRefresh();

    protected abstract void enableRefresh();

    protected abstract void selectAllFiles();

    protected abstract void deselectAllFiles();

    /** Deletes the files that stand with a local file besides itself and its thumbnail. */
    protected void deleteExtraFiles(MediaFileModel model) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_image);
        setTitle(getString(titleId));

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
        // The viewer or player returns RESULT_OK after it deleted a file.
        if (REQUEST_CODE_VIEW == requestCode && RESULT_OK == resultCode) {
            reload();
        }
    }

    /**
     * Shows the loading view, then lists the local files once storage permission is granted.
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
        } else {
            showFilesFragment(fileModel);
        }
    }

    @Override
    protected void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();
        showEmptyFragment();
    }

    /**
     * All rows of the type as one first page, with the time taken from the start time the way the
     * viewer and player read it, so both sort the files alike.
     */
    private DeviceFileModel queryLocalFiles() {
        List<MediaFileModel> files = new ArrayList<>();
        DbManager db = DbHelper.getDbManager();
        try {
            List<MediaFileDBModel> rows = db.selector(MediaFileDBModel.class)
                    .where("type", "=", String.valueOf(mediaType)).findAll();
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
        args.putInt(AlbumEmptyFragment.ARG_PARAM_TYPE, emptyType);
        currentFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    private void showFilesFragment(DeviceFileModel fileModel) {
        selectButton.setVisibility(View.VISIBLE);

        currentFragment = filesFragment = newFilesFragment(fileModel);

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

            // TYPE_LOCAL_ALBUM hides download; local videos show feedback in the feedback plan.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            bottomEditFragment = new AlbumBottomEditDialogFragment();
            bottomEditFragment.setActionListener(this);
            Bundle args = new Bundle();
            args.putInt(AlbumBottomEditDialogFragment.ARG_PARAM_TYPE, AlbumBottomEditDialogFragment.TYPE_LOCAL_ALBUM);
            bottomEditFragment.setArguments(args);
            transaction.add(R.id.fl_container_bottom, bottomEditFragment, bottomEditFragment.getClass().getSimpleName());
            transaction.commit();

            if (isFilesFragmentActive()) {
                lockRefresh();
            }

            titleView.setText(getString(chooseId));
        }
    }

    protected void exitEditMode() {
        if (editMode) {
            editMode = false;
            selectButton.setText(getString(R.string.edit_choose));
            selectAllButton.setVisibility(View.GONE);
            findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(bottomEditFragment);
            transaction.commit();

            if (isFilesFragmentActive()) {
                enableRefresh();
            }

            deselectAll();

            titleView.setText(getString(titleId));
        }
    }

    private void selectAll() {
        selectAllButton.setText(getString(R.string.unselect_all));
        allSelected = true;

        if (isFilesFragmentActive()) {
            selectAllFiles();
        }
    }

    private void deselectAll() {
        selectAllButton.setText(getString(R.string.select_all));
        allSelected = false;

        if (isFilesFragmentActive()) {
            deselectAllFiles();
        }
    }

    protected List<MediaFileModel> getSelectedFiles() {
        List<MediaFileModel> selected = new ArrayList<>();
        if (isFilesFragmentActive()) {
            for (MediaFileModel model : getFileList()) {
                if (model.isSelected()) {
                    selected.add(model);
                }
            }
        }
        return selected;
    }

    /**
     * Called with the number of selected files: updates the bottom bar (feedback shows for local
     * videos only), the select-all label and the title count.
     */
    public void updateSelectionState(int count) {
        if (bottomEditFragment != null && bottomEditFragment.isAdded()) {
            bottomEditFragment.setDeleteEnabled(count > 0);
            bottomEditFragment.setFeedbackEnabled(count > 0);
        }

        int totalCount = 0;
        if (isFilesFragmentActive()) {
            totalCount = getFileList().size();
        }

        if (count > 0 && count == totalCount) {
            selectAllButton.setText(getString(R.string.unselect_all));
            allSelected = true;
            titleView.setText(getString(chooseCountId, count));
        } else if (count > 0) {
            selectAllButton.setText(getString(R.string.select_all));
            allSelected = false;
            titleView.setText(getString(chooseCountId, count));
        } else {
            selectAllButton.setText(getString(R.string.select_all));
            allSelected = false;
            titleView.setText(getString(chooseId));
        }
    }

    @Override
    public void onDownloadClicked(View v) {
    }

    @Override
    public void onDeleteClicked(View v) {
        final List<MediaFileModel> selected = getSelectedFiles();

        showCustomConfirmDialog(getString(R.string.dialog_title_sure),
                getString(deleteSureId, selected.size()),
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
                                // As the viewer or player deletes a local file: the file, its
                                // thumbnail, what else stands with it and its database row.
                                for (MediaFileModel model : selected) {
                                    FileUtil.deleteFileByPath(model.getPath());
                                    FileUtil.deleteFileByPath(model.getThumbPath());
                                    deleteExtraFiles(model);
                                    DbHelper.deleteMediaFile(model.getPath());
                                }
                                dialog.dismiss();
                                exitEditMode();
                                showSuccessToast(AlbumLocalActivity.this, getString(deleteSuccessId));
                                reload();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

    @Override
    public void onFeedbackClicked(View v) {
    }

    private boolean isFilesFragmentActive() {
        return currentFragment != null && currentFragment == filesFragment && currentFragment.isAdded();
    }
}
