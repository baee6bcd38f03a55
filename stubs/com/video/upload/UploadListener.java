// Stand-in for the video-site uploader's listener (not served), as the app implements it.
package com.video.upload;

import org.json.JSONObject;

public interface UploadListener {

    void onStart();

    void onSuccess(JSONObject result);

    void onProgress(int percent);

    void onFailure(JSONObject error);

    void onFinished();
}
