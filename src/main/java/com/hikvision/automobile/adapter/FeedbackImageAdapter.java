/*
 * Backs a feedback grid of picked images and videos, followed by an add tile while fewer than
 * maxCount items are held. addMedia and removeMedia change mediaList and refresh the grid.
 * getCount decides whether the add tile exists, and getView draws either a media cell or the add
 * tile depending on whether the position falls inside mediaList. Taps go to the registered
 * OnImageActionListener as delete, item or add events, carrying the adapter position so the caller
 * can pass it back to removeMedia.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈图片列表适配器
 */
public class FeedbackImageAdapter extends BaseAdapter {
    @NonNull
    private final Context    context;
    /**
     * Created lazily by clear or addMedia; while it is null the grid shows only the add tile.
     */
    private List<LocalMedia> mediaList;
    /**
     * Upper bound for showing the add tile; addMedia itself does not refuse items beyond it.
     */
    private int              maxCount;
    private OnImageActionListener listener;

    public FeedbackImageAdapter(@NonNull Context context, int maxCount) {
        this.context = context;
        this.maxCount = maxCount;
    }

    /**
     * 清空列表
     */
    public void clear() {
        // Clears without notifying observers, so the grid redraws only on a later
        // notifyDataSetChanged, addMedia or removeMedia.
        if (null == mediaList) {
            mediaList = new ArrayList<>();
        } else {
            mediaList.clear();
        }
    }

    /**
     * 往列表添加图片路径
     */
    public void addMedia(LocalMedia media) {
        //参数校验
        if (null == media) {
            return;
        }
        // Rejecting empty paths here keeps every stored path usable by the case-insensitive
        // comparison below.
        if (StringUtils.isEmpty(media.getPath())) {
            return;
        }
        if (null == mediaList) {
            mediaList = new ArrayList<>();
        }
        if (mediaList.contains(media)) {
            return;
        }
        //去重
        for (LocalMedia localMedia : mediaList) {
            // A path already present in any letter case counts as a duplicate, so '/a/IMG.jpg' is
            // not added next to '/a/img.jpg' even when the LocalMedia objects differ.
            if (localMedia.getPath().equalsIgnoreCase(media.getPath())) {
                return;
            }
        }
        mediaList.add(media);
        notifyDataSetChanged();
    }

    /**
     * 移除一个图片路径
     */
    public void removeMedia(int position) {
        // Calls with an out-of-range position or a null list are ignored, so a stale position from
        // a delete tap does nothing.
        if (null != mediaList && 0 <= position &&
                position < mediaList.size()) {
            mediaList.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置监听器
     */
    public void setOnImageActionListener(OnImageActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // The extra 1 is the add tile. With maxCount 3, two items give 3 cells, and three items
        // also give 3 cells with no add tile. A null list gives the add tile alone.
        if (null == mediaList) {
            return 1;
        } else {
            if (mediaList.size() >= maxCount) {
                return mediaList.size();
            }
            return mediaList.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FeedbackViewHolder holder;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.item_grid_suggestion_feedback_image_upload, null);
            holder = new FeedbackViewHolder();
            holder.contentImage =
                    (ImageView) convertView.findViewById(R.id.item_suggestion_feedback_image_uploader_content);
            holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.item_suggestion_feedback_image_uploader_delete);
            holder.errorIcon = (ImageView) convertView.findViewById(R.id.iv_error);
            holder.errorText = (TextView) convertView.findViewById(R.id.tv_error);
            convertView.setTag(holder);
        } else {
            holder = (FeedbackViewHolder) convertView.getTag();
        }
        // Listeners are rebound on every call because the view may be recycled from another
        // position, and each closure captures this call's position.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(view, position);
            }
        });
        // Positions inside mediaList are media cells; the one just past the end is the add tile
        // that getCount appends.
        if (null != mediaList && position < mediaList.size()) {
            String path = mediaList.get(position).getPath();
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.contentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.contentImage.setOnClickListener(null);
            // Both callbacks return false, so Glide still places the image, or its failure result,
            // into contentImage as usual.
            Glide.with(context)
                 .load(path)
                 .listener(new RequestListener<Drawable>() {
                     @Override
                     public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                         return false;
                     }

                     @Override
                     public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                 boolean isFirstResource) {
                         return false;
                     }
                 })
                 .into(holder.contentImage);
            // Error markers are reset first because a recycled cell may still show them from an
            // oversized video.
            holder.errorIcon.setVisibility(View.GONE);
            holder.errorText.setVisibility(View.GONE);
            // Videos get a play icon; a file larger than 104,857,600 bytes (100 × 1024 × 1024)
            // also shows the error icon and text.
            if (FileUtil.TYPE_VIDEO == FileUtil.getFileType(path)) { // 视频
                // 视频超过100M显示错误
                if (new File(path).length() > (100 * 1024 * 1024)) {
                    holder.errorIcon.setVisibility(View.VISIBLE);
                    holder.errorText.setVisibility(View.VISIBLE);
                }
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                // Alpha is reset for recycled cells; the video branch leaves it unchanged.
                holder.contentImage.setAlpha(1.0f);
                holder.playIcon.setVisibility(View.GONE);
            }
            holder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, position);
                }
            });
        } else {
            holder.errorIcon.setVisibility(View.GONE);
            holder.errorText.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            holder.contentImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.contentImage.setAlpha(1.0f);
            holder.playIcon.setVisibility(View.GONE);
            RequestOptions options = new RequestOptions();
            // Glide uses this drawable only if the loaded model is null, so normally the add
            // button resource is shown.
            options.fallback(R.drawable.bg_feedback_image_upload_add);
            //添加图片按钮
            Glide.with(context)
                 .asDrawable()
                 .load(R.drawable.clipboard_btn_add)
                 .apply(options)
                 .into(holder.contentImage);
            holder.contentImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddClick(v);
                }
            });
        }
        return convertView;
    }

    /**
     * Caches the looked-up child views in the row tag so recycled rows skip findViewById.
     */
    private static class FeedbackViewHolder {
        /** 图片内容 **/
        ImageView contentImage;

        /** 播放图标 **/
        ImageView playIcon;

        /** 删除按钮 **/
        ImageView deleteButton;

        /** 错误图标(视频太大不可用) **/
        ImageView errorIcon;

        /** 错误文本(视频太大不可用) **/
        TextView errorText;

    }

    /**
     * Must be set through setOnImageActionListener before any cell is tapped, since each click
     * handler in getView calls it directly.
     */
    public interface OnImageActionListener {
        /**
         * 删除事件回调
         */
        void onDeleteClick(View view, int position);

        /**
         * 单击项点击事件回调
         */
        void onItemClick(View view, int position);

        /**
         * 添加事件回调
         */
        void onAddClick(View view);

    }
}
