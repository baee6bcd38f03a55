// Stand-in for Umeng share (not served): keeps the share waiting on the system chooser and reports it when the chooser returns.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final int REQUEST_CODE = 0x5A5E;
    private static UMShareAPI instance;
    private UMShareListener pendingListener;
    private SHARE_MEDIA pendingPlatform;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    void waitFor(SHARE_MEDIA platform, UMShareListener listener) {
        pendingPlatform = platform;
        pendingListener = listener;
    }

    /** The chooser gives back no outcome: once it returns, the share has been handed on. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingPlatform == null) {
            return;
        }
        UMShareListener listener = pendingListener;
        SHARE_MEDIA platform = pendingPlatform;
        pendingListener = null;
        pendingPlatform = null;
        if (listener != null) {
            listener.onResult(platform);
        }
    }
}
