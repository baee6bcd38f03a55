package com.hikvision.automobile.adapter;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobileblack.R;

import java.util.List;

/**
 * 视频相册网格适配器：缩略图与录制时刻，按日期分组（组号取自MediaFileModel.section），编辑模式下可多选
 */
public class AlbumVideoAdapter extends AlbumGridAdapter {

    public AlbumVideoAdapter(BaseActivity activity, List<MediaFileModel> mediaList) {
        // The 16:9 cell height the video fragments use to hide the last-page placeholder row.
        super(activity, mediaList, R.layout.item_album_video,
                (ScreenUtils.getScreenWidth(activity) - FormatUtils.dpToPx(activity, 22)) / 2 * 9 / 16);
    }

    public boolean isEditMode() {
        return isSelectionMode();
    }

    public void setEditMode(boolean editMode) {
        setSelectionMode(editMode);
    }

    @Override
    protected String getThumb(MediaFileModel model) {
        return model.getThumbPath();
    }
}
