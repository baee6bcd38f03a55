package com.hikvision.automobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.activity.AlbumVideoActivity;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

/**
 * 视频相册网格适配器：缩略图与录制时刻，按日期分组（组号取自MediaFileModel.section），编辑模式下可多选
 */
public class AlbumVideoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private BaseActivity activity;
    private List<MediaFileModel> mediaList;
    private boolean editMode;
    private int itemHeight;

    public AlbumVideoAdapter(BaseActivity activity, List<MediaFileModel> mediaList) {
        this.activity = activity;
        // The fragment's own list: it sorts, sections and pages it in place.
        this.mediaList = mediaList;
        // The 16:9 cell height the video fragments use to hide the last-page placeholder row.
        this.itemHeight = (ScreenUtils.getScreenWidth(activity) - FormatUtils.dpToPx(activity, 22)) / 2 * 9 / 16;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        MediaFileModel model = mediaList.get(position);
        if (isPlaceholder(model)) {
            return;
        }
        model.setSelected(!model.isSelected());
        notifyDataSetChanged();
        reportSelection();
    }

    public void selectAll(boolean selected) {
        for (MediaFileModel model : mediaList) {
            if (!isPlaceholder(model)) {
                model.setSelected(selected);
            }
        }
        notifyDataSetChanged();
        reportSelection();
    }

    /**
     * Hands the number of selected videos to the album screen, which updates its title and buttons.
     */
    private void reportSelection() {
        if (mediaList.isEmpty()) {
            return;
        }
        int count = 0;
        for (MediaFileModel model : mediaList) {
            if (model.isSelected()) {
                count++;
            }
        }
        if (activity instanceof AlbumVideoActivity) {
            ((AlbumVideoActivity) activity).updateSelectionState(count);
        } else if (activity instanceof AlbumVideoLocalActivity) {
            ((AlbumVideoLocalActivity) activity).updateSelectionState(count);
        }
    }

    /**
     * The fragments append an item with time -1 after the last page; it stands for no file.
     */
    private boolean isPlaceholder(MediaFileModel model) {
        return model.getTime() == -1L && StringUtils.isEmpty(model.getPath());
    }

    @Override
    public int getCount() {
        return mediaList == null ? 0 : mediaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mediaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return !isPlaceholder(mediaList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_album_video, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            holder = new ViewHolder();
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_album_thumb);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_album_time);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_album_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaFileModel model = mediaList.get(position);
        if (isPlaceholder(model)) {
            Glide.with(activity).clear(holder.thumbImage);
            holder.thumbImage.setVisibility(View.INVISIBLE);
            holder.timeText.setVisibility(View.INVISIBLE);
            holder.checkImage.setVisibility(View.GONE);
            return convertView;
        }

        holder.thumbImage.setVisibility(View.VISIBLE);
        holder.timeText.setVisibility(View.VISIBLE);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image);
        Glide.with(activity).load(model.getThumbPath()).apply(options).into(holder.thumbImage);
        // The day is in the section header, so the cell shows the time of day.
        holder.timeText.setText(model.getTime() > 0
                ? FileUtil.formatTime(model.getTime(), "HH:mm:ss") : FileUtil.getFileName(model.getPath()));

        if (editMode) {
            holder.checkImage.setVisibility(View.VISIBLE);
            holder.checkImage.setImageResource(model.isSelected()
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        return mediaList.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (!(convertView instanceof TextView)) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_album_header, parent, false);
        }
        ((TextView) convertView).setText(getSectionTitle(mediaList.get(position)));
        return convertView;
    }

    private String getSectionTitle(MediaFileModel model) {
        if (model.getTime() == -1L) {
            return activity.getString(R.string.load_no_more_data);
        } else if (model.getTime() == 0L) {
            return activity.getString(R.string.unknown);
        }
        return FileUtil.formatTime(model.getTime(), activity.getString(R.string.date_format_en));
    }

    private static class ViewHolder {
        ImageView thumbImage;
        TextView timeText;
        ImageView checkImage;
    }
}
