// Stand-in for PictureSelector 2.x (not usable here): the gallery's options; forResult opens the picker over the phone's pictures and videos.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PictureSelectionModel {
    /** Kept for the picker screen, which can't be handed an object through its intent. */
    static ImageEngine imageEngine;

    private final Activity activity;
    private final int chooseMode;
    private int maxSelectNum = 9;
    private boolean single;
    private boolean gif = true;
    private List<LocalMedia> selection = new ArrayList<>();

    PictureSelectionModel(Activity activity, int chooseMode) {
        this.activity = activity;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    /** 1 picks one item, 2 several. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        single = selectionMode == 1;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel previewVideo(boolean enable) {
        return this;
    }

    public PictureSelectionModel enablePreviewAudio(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        imageEngine = engine;
        return this;
    }

    public PictureSelectionModel isGif(boolean gif) {
        this.gif = gif;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selection) {
        this.selection = selection == null ? new ArrayList<LocalMedia>() : selection;
        return this;
    }

    /** Lists the pictures and videos in the phone's DCIM, Pictures and Movies folders, newest first. */
    public void forResult(int requestCode) {
        ArrayList<LocalMedia> found = new ArrayList<>();
        for (String type : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES,
                Environment.DIRECTORY_MOVIES}) {
            collect(Environment.getExternalStoragePublicDirectory(type), found);
        }
        Intent intent = new Intent(activity, PicturePreviewActivity.class);
        intent.putExtra("previewSelectList", found);
        intent.putExtra("selectList", (Serializable) new ArrayList<>(selection));
        intent.putExtra(PicturePreviewActivity.EXTRA_MAX, single ? 1 : maxSelectNum);
        activity.startActivityForResult(intent, requestCode);
    }

    private void collect(File dir, List<LocalMedia> found) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            boolean image = name.matches(".*\\.(jpe?g|png|webp|bmp|gif)") && (gif || !name.endsWith(".gif"));
            boolean video = name.matches(".*\\.(mp4|3gp|mkv|mov)");
            if (file.isDirectory()) {
                collect(file, found);
            } else if ((image && chooseMode != PictureMimeType.ofVideo())
                    || (video && chooseMode != PictureMimeType.ofImage())) {
                LocalMedia media = new LocalMedia();
                media.setPath(file.getAbsolutePath());
                media.setMimeType(image ? "image/" + name.substring(name.lastIndexOf('.') + 1) : "video/mp4");
                media.setChooseModel(image ? PictureMimeType.ofImage() : PictureMimeType.ofVideo());
                found.add(media);
            }
        }
    }
}
