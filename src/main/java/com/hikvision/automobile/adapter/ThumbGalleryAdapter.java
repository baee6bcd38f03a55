/*
 * Supplies a strip of thumbnails loaded with Glide from file paths, framed by an empty spacer
 * before the first one and after the last. getItemViewType maps position 0, and the position just
 * past the paths, to spacer types. createItemViewHolder sizes the spacers from the screen width.
 * bindItemViewHolder loads an image only for real thumbnails, shifting the position by one to
 * index paths.
 */
package com.hikvision.automobile.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobileblack.R;

import java.io.File;
import java.util.List;

/**
 * 缩略图列表适配器，首尾各带一个占位项
 */
public class ThumbGalleryAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Held by reference from the constructor; changes to it need a notify call to keep
     * getItemCount and positions in step.
     */
    private List<String> paths;
    private int itemWidth;
    private int itemHeight;
    private static final int TYPE_HEADER = 0;  //说明是带有Header的
    private static final int TYPE_FOOTER = 1;  //说明是带有Footer的
    private static final int TYPE_ITEM = 2;  //说明是不带有header和footer的

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        // Every holder created here is a GalleryViewHolder, so the cast holds for all three view
        // types.
        bindItemViewHolder((GalleryViewHolder) baseHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ThumbGalleryAdapter(Context context, List<String> paths) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.paths = paths;
        // Each spacer takes half of what remains after the thumb_gallery_width dimension: a
        // 1080-pixel screen and a 200-pixel dimension give 440 pixels per spacer.
        this.itemWidth = (ScreenUtils.getScreenWidth(this.context) - this.context.getResources().getDimensionPixelSize(R.dimen.thumb_gallery_width)) / 2;
        this.itemHeight = this.context.getResources().getDimensionPixelSize(R.dimen.thumb_gallery_height);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        }
        // With three paths, positions 1 to 3 are thumbnails and position 4 is the footer.
        if (position == paths.size() + 1) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Two more than the number of paths, for the header and footer spacers, so an empty list
        // still yields two cells.
        return this.paths.size() + 2;
    }

    public GalleryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        GalleryViewHolder holder = null;
        if (viewType == TYPE_HEADER) {
            View view = inflater.inflate(R.layout.item_thumb_gallery_header, parent, false);
            // Header and footer share one layout and differ only in their type tag; both get the
            // fixed spacer size.
            view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
                    itemHeight));
            holder = new GalleryViewHolder(view, TYPE_HEADER);
        } else if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.item_thumb_gallery_header, parent, false);
            view.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,
                    itemHeight));
            holder = new GalleryViewHolder(view, TYPE_FOOTER);
        } else if (viewType == TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_thumb_gallery, parent, false);
            holder = new GalleryViewHolder(view, TYPE_ITEM);
        }
        if (holder != null) {
            return holder;
        } else {
            return null;
        }
    }


    public void bindItemViewHolder(GalleryViewHolder holder, int position) {
        //如果是头部或者底部，viewholder将不做任何操作
        if (getItemViewType(position) == TYPE_HEADER
                || getItemViewType(position) == TYPE_FOOTER) {
        } else {
            // Position 2 maps to paths.get(1) because position 0 is the header.
            String path = paths.get(position - 1); //减去头部
            RequestOptions options = new RequestOptions();
            // The default image shows while loading and also when the file cannot be loaded.
            options.placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image);
            Glide.with(context).load(new File(path)).apply(options).into(holder.thumbImage);
        }
    }

    class GalleryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        GalleryViewHolder(View itemView, int viewType) {
            super(itemView);
            // Spacer holders leave thumbImage null; bindItemViewHolder never touches it for those
            // types.
            if (viewType != TYPE_HEADER && viewType != TYPE_FOOTER) {
                thumbImage = (ImageView) itemView.findViewById(R.id.iv_thumb_gallery);
            }
        }
    }
}
