/*
 * Uploads pending user feedback in the background. On start it reads a saved suggestion from
 * preferences. If the suggestion has media, its file paths go to a single-thread executor running
 * an image compression task, with FileUploader as the list callback and this service as
 * FileUploader's listener. Without media, the text is posted straight away. Once every media URL
 * is collected, submitFeedback posts the form to the report endpoint. Progress and results share
 * one notification id and are also broadcast as intents, while the uploading flag keeps start
 * commands from overlapping.
 */
package com.hikvision.automobile.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.listener.ListCallback;
import com.hikvision.automobile.listener.TaskListener;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.utils.AppUtils;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUploader;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.ImageCompressTask;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UploadFeedbackService extends Service implements TaskListener {
    private static final String logTag = UploadFeedbackService.class.getSimpleName();
    private SuggestionModel suggestion;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Every notification from this service uses this one id, so each update replaces the previous
     * one instead of stacking.
     */
    private final int notificationId = 0x00020000;
    private NotificationManager notificationManager = null;
    /**
     * Set when an upload begins and cleared on failure, on the final request's onFinished, or when
     * there is nothing to send.
     */
    private boolean uploading;
    /**
     * Holds the last index reported by onUploadStarted, so onUploadProgress can show which file
     * the percentage belongs to.
     */
    private int startedCount;
    /**
     * Created lazily in uploadFiles and shut down in onDestroy.
     */
    private ExecutorService uploadExecutor;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Logger.info("feedback", "UploadFeedbackService onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("feedback", "UploadFeedbackService onStartCommand " + uploading);
        // A fresh builder is made on every start command, before the uploading check, so the
        // callbacks of a running upload draw with the newest builder.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentTitle(AppUtils.getAppName(getApplicationContext()));
        notificationBuilder.setNumber(0);
        notificationBuilder.setAutoCancel(true);
        // Guards against a second start command launching another upload while one is running;
        // onFinished, notifyUploadFailed and onUrlsCollected clear it again.
        if (!uploading) {
            uploading = true;

            // xUtils must be initialised before the x.http() request in submitFeedback can be
            // sent.
            org.xutils.x.Ext.init(getApplication());
            org.xutils.x.Ext.setDebug(false);

            // 解除进程绑定的默认网络
            ConnectivityManager.setProcessDefaultNetwork(null);

            // The pending suggestion is stored under the "suggestion_model" key; null means
            // nothing is queued, so the flag is dropped again below.
            suggestion = (SuggestionModel) PreferenceUtils.getObject(UploadFeedbackService.this, "suggestion_model");
            if (suggestion != null) {
                if (suggestion.getMediaList() != null && suggestion.getMediaList().size() > 0) {
                    List<String> compressPathLists = new ArrayList<>();
                    // Only getMediaList paths are uploaded; getOriginMediaList is touched only by
                    // the optional auto-delete after a successful submit.
                    for (LocalMedia lm : suggestion.getMediaList()) {
                        compressPathLists.add(lm.getPath());
                    }

                    ListCallback listCallback = FileUploader.getInstance();
                    ((FileUploader) listCallback).setListener(this);
                    uploadFiles(compressPathLists, listCallback);
                } else {
                    // Passing null lists means neither imgList nor videoList is added to the
                    // request body.
                    submitFeedback(suggestion.getMessage(), suggestion.getContact(), null, null);
                }
            } else {
                uploading = false;
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadFiles(List<String> compressPathLists, ListCallback listCallback) {
        // An empty or null list answers the callback at once with null, on the calling thread,
        // without creating the executor.
        if (compressPathLists == null || compressPathLists.size() == 0) {
            if (listCallback != null) {
                listCallback.onListResult(null);
            }
            return;
        }
        // A single-thread pool runs compression tasks one at a time, and a new pool replaces one
        // shut down by an earlier onDestroy.
        if (uploadExecutor == null || uploadExecutor.isShutdown()) {
            uploadExecutor = Executors.newFixedThreadPool(1);
        }

        uploadExecutor.execute(new ImageCompressTask(compressPathLists, listCallback));
    }

    private void submitFeedback(String contents, String phoneNumber, List<String> imageList, List<String> videoList) {
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/feedback/report.go");

        // When no custom socket factory can be built, the request keeps the library's default SSL
        // handling.
        SSLSocketFactory ssl = SslUtils.createSocketFactory(this);
        if (ssl != null) {
            params.setSslSocketFactory(ssl);
        }

        params.addBodyParameter("feedbackmsg", contents);
        params.addBodyParameter("phonenum", phoneNumber);


        // Each list is sent as one JSON array string and left out entirely when empty.
        if (imageList != null && imageList.size() > 0) {
            params.addBodyParameter("imgList", FileUtil.toJsonArray(imageList));
        }
        if (videoList != null && videoList.size() > 0) {
            params.addBodyParameter("videoList", FileUtil.toJsonArray(videoList));
        }

        Logger.info("httpUtils", AppConfig2.BASE_URL_8090 + "app/feedback/report.go");
        Logger.info("httpUtils", params.toString());

        Callback.CommonCallback<String> listener = new Callback.CommonCallback<String>() {


            @Override
            public void onSuccess(String response) {
                // An empty body only updates the notification; it sends no failure broadcast, and
                // uploading is cleared later in onFinished.
                if (StringUtils.isEmpty(response)) {
                    notificationBuilder.setTicker(getString(R.string.feedback_submit_failed));
                    notificationBuilder.setContentText(getString(R.string.feedback_submit_failed));
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    return;

                }
                try {
                    Logger.info("httpUtils", "onSuccess " + response);
                    JSONObject responseObj = JSONObject.parseObject(response);
                    // Success needs result.code to equal the string "200"; a body without a result
                    // object throws here, and the catch below reports failure.
                    if ("200".equals((responseObj).getJSONObject("result").getString("code"))) {
                        Logger.info("httpUtils", "feedback success");
                        PreferenceUtils.removeFromPrefs(UploadFeedbackService.this, "suggestion_model", "suggestion_model");

                        // The auto_delete preference, default false, decides whether originals are
                        // removed; the uploaded media copies below are deleted on every success.
                        boolean isAutoDelete = PreferenceUtils.getBoolean(UploadFeedbackService.this, "auto_delete", false);
                        if (isAutoDelete && suggestion.getOriginMediaList() != null) {
                            for (int i = 0; i < suggestion.getOriginMediaList().size(); i++) {
                                FileUtil.deleteFileByPath(suggestion.getOriginMediaList().get(i).getPath());
                                DbHelper.deleteMediaFile(suggestion.getOriginMediaList().get(i).getPath());
                            }
                        }
                        // The null check sits in the loop condition, so a suggestion without media
                        // simply skips the loop.
                        for (int i = 0; suggestion.getMediaList() != null && i < suggestion.getMediaList().size(); i++) {
                            FileUtil.deleteFileByPath(suggestion.getMediaList().get(i).getPath());
                            DbHelper.deleteMediaFile(suggestion.getMediaList().get(i).getPath());
                        }

                        // Progress 100 with the success text, which makes showNotification build a
                        // tap target of MainActivity alone.
                        showNotification(getString(R.string.feedback_submit_success), getString(R.string.feedback_submit_success), 100);

                        Intent intent = new Intent();
                        intent.setAction("feedback_upload_success");
                        sendBroadcast(intent);
                    } else {
                        Logger.info("httpUtils", response);
                        notifyUploadFailed();
                    }

                } catch (Exception e) {
                    Logger.error("httpUtils", e.getMessage());
                    notifyUploadFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error("httpUtils", "onError" + ex.getMessage());
                notifyUploadFailed();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logger.error("httpUtils", "onCancelled");
                notifyUploadFailed();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the flag is cleared
                // on every outcome of this request.
                Logger.error("httpUtils", "onFinished");
                uploading = false;
            }
        };
        x.http().post(params, listener);
    }


    @Override
    public void onDestroy() {
        // shutdown stops new tasks but lets an already queued compression task run to completion.
        if (uploadExecutor != null) {
            uploadExecutor.shutdown();
        }
        super.onDestroy();
        stopSelf();
    }

    @Override
    public void onUploadStarted(int uploadIndex) {
        startedCount = uploadIndex;
        // For the second of three media this reads the uploading label followed by "2/3", and the
        // bar starts at 0.
        String tips = getString(R.string.dialog_uploading_files) + " " + uploadIndex + "/" + suggestion.getMediaList().size();
        showNotification(tips, tips, 0);

        Intent intent = new Intent();
        intent.setAction("upload_started");
        intent.putExtra("upload_started_count", uploadIndex);
        sendBroadcast(intent);
    }

    @Override
    public void onUploadProgress(int progress) {
        // The ticker is passed empty, so showNotification leaves the earlier ticker in place and
        // updates only the text and the bar.
        String tips = getString(R.string.dialog_uploading_files) + " " + startedCount + "/" + suggestion.getMediaList().size();
        String tips2 = tips + " " + getString(R.string.progress_number_with_percent, progress);
        showNotification("", tips2, progress);

        Intent intent = new Intent();
        intent.setAction("feedback_uploading");
        intent.putExtra("feedback_uploading_progress", progress);
        intent.putExtra("feedback_uploading_count", startedCount);
        sendBroadcast(intent);
    }

    @Override
    public void onUrlsCollected(List<String> imageList, List<String> videoList) {
        // The form is posted only once the image and video URL counts together reach the media
        // count; for example 2 images and 1 video cover 3 media items, while 2 URLs for 3 items
        // waits for more.
        if (imageList.size() + videoList.size() >= suggestion.getMediaList().size()) {
            uploading = false;

            submitFeedback(suggestion.getMessage(), suggestion.getContact(), imageList, videoList);
        }
    }

    @Override
    public void onUploadFailed() {
        notifyUploadFailed();
    }

    @Override
    public void onUploadCancelled() {
        notifyUploadFailed();
    }

    /**
     * The bar always has a maximum of 100, so callers pass a percentage.
     */
    private void showNotification(String ticker, String text, int progress) {
        if (!StringUtils.isEmpty(ticker)) {
            notificationBuilder.setTicker(ticker);
        }
        notificationBuilder.setProgress(100, progress, false);
        notificationBuilder.setContentText(text);
        // Tapping the notification opens MainActivity with a feedback start type and stacks
        // FeedbackActivity on top, unless the text is the success message, in which case only
        // MainActivity opens.
        Intent intent = new Intent(UploadFeedbackService.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("param_start_type", "param_start_type_feedback");
        Intent intent2 = new Intent(UploadFeedbackService.this, FeedbackActivity.class);
        Intent[] intents = new Intent[]{intent, intent2};
        if (getString(R.string.feedback_submit_success).equalsIgnoreCase(text)) {
            intents = new Intent[]{intent};
        }
        // FLAG_UPDATE_CURRENT with request code 0 replaces the extras of the earlier pending
        // intent instead of creating a second one.
        PendingIntent pendingIntent = PendingIntent.getActivities(MyApplication.getContext(), 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationManager.notify(notificationId, notificationBuilder.build());
        // A global flag records that a feedback notification has been shown.
        AppConfig2.feedbackNotificationShown = true;
    }

    /**
     * Shared by upload failure, upload cancel, request error and bad response. It clears the flag
     * so a later start command can retry with the still-saved suggestion.
     */
    private void notifyUploadFailed() {
        uploading = false;

        showNotification(getString(R.string.feedback_submit_failed), getString(R.string.feedback_submit_failed), 0);

        Intent intent = new Intent();
        intent.setAction("feedback_upload_failed");
        sendBroadcast(intent);
    }
}
