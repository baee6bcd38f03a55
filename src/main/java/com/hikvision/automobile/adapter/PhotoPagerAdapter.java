package com.hikvision.automobile.adapter;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览适配器：每页一个可缩放的PhotoView，路径可为设备URL或本地文件
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private ArrayList<String> paths;

    public PhotoPagerAdapter(ArrayList<String> paths) {
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths == null ? 0 : paths.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page itself is the PhotoView: ImageViewActivity casts each pager child to it.
        PhotoView photoView = new PhotoView(container.getContext());
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.img_default_image).error(R.drawable.img_default_image);
        Glide.with(container.getContext()).load(paths.get(position)).apply(options).into(photoView);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
