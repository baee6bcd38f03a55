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
import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumLocalActivity;
import com.hikvision.automobile.activity.AlbumVideoActivity;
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
 * 图片相册网格适配器：按日期分组（组号取自MediaFileModel.section），编辑模式下可多选。
 * AlbumVideoAdapter is the same grid with video cells.
 */
public class AlbumGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    private BaseActivity activity;
    private List<MediaFileModel> fileList;
    private boolean selectionMode;
    private int itemSize;
    private int itemLayout;

    public AlbumGridAdapter(BaseActivity activity, List<MediaFileModel> fileList) {
        // The cell width AlbumImageFragment uses to hide the last-page placeholder row.
        this(activity, fileList, R.layout.item_album_grid,
                (ScreenUtils.getScreenWidth(activity) - FormatUtils.dpToPx(activity, 34.0F)) / 4);
    }

    protected AlbumGridAdapter(BaseActivity activity, List<MediaFileModel> fileList, int itemLayout, int itemSize) {
        this.activity = activity;
        // The fragment's own list: it sorts, sections and pages it in place.
        this.fileList = fileList;
        this.itemLayout = itemLayout;
        this.itemSize = itemSize;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        MediaFileModel model = fileList.get(position);
        if (isPlaceholder(model)) {
            return;
        }
        model.setSelected(!model.isSelected());
        notifyDataSetChanged();
        reportSelection();
    }

    public void selectAll(boolean selected) {
        for (MediaFileModel model : fileList) {
            if (!isPlaceholder(model)) {
                model.setSelected(selected);
            }
        }
        notifyDataSetChanged();
        reportSelection();
    }

    /**
     * Hands the number of selected files to the album screen, which updates its title and buttons.
     */
    private void reportSelection() {
        if (fileList.isEmpty()) {
            return;
        }
        int count = 0;
        for (MediaFileModel model : fileList) {
            if (model.isSelected()) {
                count++;
            }
        }
        if (activity instanceof AlbumImageActivity) {
            ((AlbumImageActivity) activity).updateSelectionState(count);
        } else if (activity instanceof AlbumVideoActivity) {
            ((AlbumVideoActivity) activity).updateSelectionState(count);
        } else if (activity instanceof AlbumLocalActivity) {
            ((AlbumLocalActivity) activity).updateSelectionState(count);
        }
    }

    /**
     * The fragment appends an item with time -1 after the last page; it stands for no file.
     */
    private boolean isPlaceholder(MediaFileModel model) {
        return model.getTime() == -1L && StringUtils.isEmpty(model.getPath());
    }

    @Override
    public int getCount() {
        return fileList == null ? 0 : fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return fileList.get(position);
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
        return !isPlaceholder(fileList.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(itemLayout, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemSize));
            holder = new ViewHolder();
            holder.thumbImage = (ImageView) convertView.findViewById(R.id.iv_album_thumb);
            // Video cells only.
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_album_time);
            holder.checkImage = (ImageView) convertView.findViewById(R.id.iv_album_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MediaFileModel model = fileList.get(position);
        if (isPlaceholder(model)) {
            Glide.with(activity).clear(holder.thumbImage);
            holder.thumbImage.setVisibility(View.INVISIBLE);
            if (holder.timeText != null) {
                holder.timeText.setVisibility(View.INVISIBLE);
            }
            holder.checkImage.setVisibility(View.GONE);
            return convertView;
        }

        holder.thumbImage.setVisibility(View.VISIBLE);
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image);
        Glide.with(activity).load(getThumb(model)).apply(options).into(holder.thumbImage);
        if (holder.timeText != null) {
            holder.timeText.setVisibility(View.VISIBLE);
            // The day is in the section header, so the cell shows the time of day.
            holder.timeText.setText(model.getTime() > 0
                    ? FileUtil.formatTime(model.getTime(), "HH:mm:ss") : FileUtil.getFileName(model.getPath()));
        }

        if (selectionMode) {
            holder.checkImage.setVisibility(View.VISIBLE);
            holder.checkImage.setImageResource(model.isSelected()
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * A photo without a thumbnail shows the photo itself.
     */
    protected String getThumb(MediaFileModel model) {
        return StringUtils.isEmpty(model.getThumbPath()) ? model.getPath() : model.getThumbPath();
    }

    @Override
    public long getHeaderId(int position) {
        return fileList.get(position).getSection();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (!(convertView instanceof TextView)) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_album_header, parent, false);
        }
        ((TextView) convertView).setText(getSectionTitle(fileList.get(position)));
        return convertView;
    }

    /**
     * The same keys the fragment sections by: no more data, unknown time, or the day.
     */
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
