// Stand-in for Umeng share (not served): hands the text and image to the platform's ACTION_SEND chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private String text;
    private UMImage media;
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /** onStart now; onResult when the chooser returns (UMShareAPI.onActivityResult); onError if it can't start. */
    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        if (media != null && media.getFile() != null) {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(media.getFile()));
        } else {
            send.setType("text/plain");
        }
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        try {
            UMShareAPI.get(activity).waitFor(platform, listener);
            activity.startActivityForResult(Intent.createChooser(send, null), UMShareAPI.REQUEST_CODE);
        } catch (RuntimeException e) {
            UMShareAPI.get(activity).waitFor(null, null);
            if (listener != null) {
                listener.onError(platform, e);
            }
        }
    }
}
