package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumEventFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * My videos: the videos saved on the phone (database rows of type 5), shown with the device
 * album's AlbumEventFragment. Select, select all, delete and, in the feedback plan, feedback with
 * the selected videos.
 */
public class AlbumVideoLocalActivity extends AlbumLocalActivity {

    public AlbumVideoLocalActivity() {
        super(5, AlbumEmptyFragment.TYPE_VIDEO, R.string.my_video, R.string.edit_choose_video,
                R.string.edit_choose_count_video, R.string.delete_video_sure_with_number,
                R.string.delete_video_success);
    }

    @Override
    protected Fragment newFilesFragment(DeviceFileModel fileModel) {
        Fragment fragment = new AlbumEventFragment();
        Bundle args = new Bundle();
        args.putSerializable(AlbumEventFragment.EXTRA_EVENT_LIST, fileModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected List<MediaFileModel> getFileList() {
        return ((AlbumEventFragment) currentFragment).getMediaList();
    }

    @Override
    protected void lockRefresh() {
        ((AlbumEventFragment) currentFragment).lockRefresh();
    }

    @Override
    protected void enableRefresh() {
        ((AlbumEventFragment) currentFragment).enableRefresh();
    }

    // AlbumEventFragment names select all enterEditMode and deselect all exitEditMode.
    @Override
    protected void selectAllFiles() {
        ((AlbumEventFragment) currentFragment).enterEditMode();
    }

    @Override
    protected void deselectAllFiles() {
        ((AlbumEventFragment) currentFragment).exitEditMode();
    }

    /** As the player deletes a local video: its GPS file and its cache folder too. */
    @Override
    protected void deleteExtraFiles(MediaFileModel model) {
        FileUtil.deleteFileByPath(model.getGpsPath());
        FileUtil.deleteRecursively(FileUtil.getCacheFilePath(model.getPath()));
    }

    /**
     * Enables delete and feedback for the current selection. The bottom bar calls it once its
     * buttons exist.
     */
    public void updateEditButtons() {
        if (bottomEditFragment != null) {
            boolean hasSelection = getSelectedFiles().size() > 0;
            bottomEditFragment.setDeleteEnabled(hasSelection);
            bottomEditFragment.setFeedbackEnabled(hasSelection);
        }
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
}
