package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobileblack.R;

import java.util.List;

/**
 * My photos: the photos saved on the phone (database rows of type 4), shown with the device
 * album's AlbumImageFragment. Select, select all and delete work on the local files; local files
 * have nothing to download.
 */
public class AlbumImageLocalActivity extends AlbumLocalActivity {

    public AlbumImageLocalActivity() {
        super(4, AlbumEmptyFragment.TYPE_PHOTO, R.string.my_photo, R.string.edit_choose_album,
                R.string.edit_choose_count_album, R.string.delete_photo_sure_with_number,
                R.string.delete_photo_success);
    }

    /** AlbumImageFragment's name for reload. */
    public void reloadContent() {
        reload();
    }

    @Override
    protected Fragment newFilesFragment(DeviceFileModel fileModel) {
        Fragment fragment = new AlbumImageFragment();
        Bundle args = new Bundle();
        args.putSerializable(AlbumImageFragment.PARAM_IMAGE_LIST, fileModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<MediaFileModel> getFileList() {
        return ((AlbumImageFragment) currentFragment).getFileList();
    }

    // AlbumImageFragment locks its refresh in enterEditMode and unlocks it in exitEditMode.
    @Override
    protected void lockRefresh() {
        ((AlbumImageFragment) currentFragment).enterEditMode();
    }

    @Override
    protected void enableRefresh() {
        ((AlbumImageFragment) currentFragment).exitEditMode();
    }

    @Override
    protected void selectAllFiles() {
        ((AlbumImageFragment) currentFragment).showCheckboxes();
    }

    @Override
    protected void deselectAllFiles() {
        ((AlbumImageFragment) currentFragment).hideCheckboxes();
    }
}
