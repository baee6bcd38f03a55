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
import com.hikvision.automobile.fragment.AlbumImageFragment;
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
 * My photos: the photos saved on the phone (database rows of type 4), shown with the device
 * album's AlbumImageFragment. Select, select all and delete work on the local files.
 */
public class AlbumImageLocalActivity extends BaseActivity implements View.OnClickListener,
        AlbumBottomEditDialogFragment.ActionListener {

    public static final String TAG = AlbumImageLocalActivity.class.getSimpleName();

    private static final int TYPE_LOCAL_PHOTO = 4;
    // AlbumImageFragment opens ImageViewActivity with request code 1.
    private static final int REQUEST_CODE_VIEW = 1;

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
        setTitle(getString(R.string.my_photo));

        titleView = (TextView) findViewById(R.id.tv_title);
        bottomContainer = (FrameLayout) findViewById(R.id.fl_container_bottom);
        selectButton = (Button) findViewById(R.id.btn_select);
        selectButton.setOnClickListener(this);
        selectAllButton = (Button) findViewById(R.id.btn_select_all);
        selectAllButton.setOnClickListener(this);

        reloadContent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The viewer returns RESULT_OK after it deleted a photo.
        if (REQUEST_CODE_VIEW == requestCode && RESULT_OK == resultCode) {
            reloadContent();
        }
    }

    /**
     * Shows the loading view, then lists the local photos once storage permission is granted.
     */
    public void reloadContent() {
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
        } else if (isImageFragmentActive()) {
            ((AlbumImageFragment) currentFragment).applyDeviceFiles(fileModel);
        } else {
            showImageFragment(fileModel);
        }
    }

    @Override
    protected void onStoragePermissionDenied() {
        super.onStoragePermissionDenied();
        showEmptyFragment();
    }

    /**
     * All type 4 rows as one first page, with the time taken from the start time the way the
     * viewer reads it, so both sort the photos alike.
     */
    private DeviceFileModel queryLocalFiles() {
        List<MediaFileModel> files = new ArrayList<>();
        DbManager db = DbHelper.getDbManager();
        try {
            List<MediaFileDBModel> rows = db.selector(MediaFileDBModel.class)
                    .where("type", "=", String.valueOf(TYPE_LOCAL_PHOTO)).findAll();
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
        args.putInt(AlbumEmptyFragment.ARG_PARAM_TYPE, AlbumEmptyFragment.TYPE_PHOTO);
        currentFragment.setArguments(args);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
                .commit();
    }

    private void showImageFragment(DeviceFileModel fileModel) {
        selectButton.setVisibility(View.VISIBLE);

        currentFragment = new AlbumImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(AlbumImageFragment.PARAM_IMAGE_LIST, fileModel);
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

    private void enterEditMode() {
        if (!editMode) {
            editMode = true;
            selectButton.setText(getString(R.string.cancel));
            selectAllButton.setVisibility(View.VISIBLE);
            findViewById(R.id.ib_back).setVisibility(View.GONE);
            bottomContainer.setVisibility(View.VISIBLE);

            // Type two: local files have nothing to download, so only delete is offered.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            bottomEditFragment = new AlbumBottomEditDialogFragment();
            bottomEditFragment.setActionListener(this);
            Bundle args = new Bundle();
            args.putInt(AlbumBottomEditDialogFragment.ARG_PARAM_TYPE, AlbumBottomEditDialogFragment.TYPE_TWO);
            bottomEditFragment.setArguments(args);
            transaction.add(R.id.fl_container_bottom, bottomEditFragment, bottomEditFragment.getClass().getSimpleName());
            transaction.commit();

            if (isImageFragmentActive()) {
                ((AlbumImageFragment) currentFragment).openWifiList();
            }

            titleView.setText(getString(R.string.edit_choose_album));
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

            if (isImageFragmentActive()) {
                ((AlbumImageFragment) currentFragment).exitEditMode();
            }

            unselectAll();

            titleView.setText(getString(R.string.my_photo));
        }
    }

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
     * Called with the number of selected photos: updates delete, the select-all label and the
     * title count.
     */
    public void updateSelectionState(int count) {
        if (bottomEditFragment != null && bottomEditFragment.isAdded()) {
            bottomEditFragment.setDeleteEnabled(count > 0);
        }

        int totalCount = 0;
        if (isImageFragmentActive()) {
            totalCount = ((AlbumImageFragment) currentFragment).getFileList().size();
        }

        if (count > 0 && count == totalCount) {
            selectAllButton.setText(getString(R.string.unselect_all));
            allSelected = true;
            titleView.setText(getString(R.string.edit_choose_count_album, count));
        } else if (count > 0) {
            selectAllButton.setText(getString(R.string.select_all));
            allSelected = false;
            titleView.setText(getString(R.string.edit_choose_count_album, count));
        } else {
            selectAllButton.setText(getString(R.string.select_all));
            allSelected = false;
            titleView.setText(getString(R.string.edit_choose_album));
        }
    }

    @Override
    public void onDownloadClicked(View v) {
    }

    @Override
    public void onDeleteClicked(View v) {
        final List<MediaFileModel> selected = new ArrayList<>();
        if (isImageFragmentActive()) {
            for (MediaFileModel model : ((AlbumImageFragment) currentFragment).getFileList()) {
                if (model.isSelected()) {
                    selected.add(model);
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
                                // As the viewer deletes a local photo: the file, its thumbnail
                                // and its database row.
                                for (MediaFileModel model : selected) {
                                    FileUtil.deleteFileByPath(model.getPath());
                                    FileUtil.deleteFileByPath(model.getThumbPath());
                                    DbHelper.deleteMediaFile(model.getPath());
                                }
                                dialog.dismiss();
                                exitEditMode();
                                showSuccessToast(AlbumImageLocalActivity.this, getString(R.string.delete_photo_success));
                                reloadContent();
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

    private boolean isImageFragmentActive() {
        return isFragmentOfClass(currentFragment, AlbumImageFragment.class);
    }
}
