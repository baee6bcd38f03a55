/*
 * Uploads every path handed to onListResult as an xUtils HTTP POST and reports start, progress,
 * returned URLs, failure and cancellation to an optional TaskListener. Video files go to a
 * file-upload endpoint tagged with moduleCode "video"; every other file goes to a media endpoint
 * as a picture. The cancelables list is the shared state. Each request is added to it,
 * cancelUploads cancels and empties it, and an empty list tells onError and onStarted that the
 * batch has already been stopped. The listener comes from a Context that implements TaskListener,
 * or from setListener.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.listener.ListCallback;
import com.hikvision.automobile.listener.TaskListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;

public class FileUploader implements ListCallback {

    private static final String logTag = FeedbackActivity.class.getSimpleName();

    /**
     * May stay null; every callback checks it before reporting.
     */
    private TaskListener listener;

    /**
     * Holds the requests of the current batch; its size doubles as the batch-still-running flag
     * read in onError and onStarted.
     */
    private List<Callback.Cancelable> cancelables = new ArrayList<>();

    private static FileUploader instance;

    private FileUploader() {
    }

    /**
     * The listener is set only when the Context implements TaskListener; otherwise it stays null
     * until setListener.
     */
    public FileUploader(Context receiver) {
        if (receiver instanceof TaskListener) {
            this.listener = (TaskListener) receiver;
        }
    }

    /**
     * The instance built here starts without a listener, so setListener must be called before
     * results are reported.
     */
    public static FileUploader getInstance() {
        if (instance == null) {
            instance = new FileUploader();
        }
        return instance;
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Counts requests that have started in the current batch, so the first reports 1, the second
     * 2, and so on.
     */
    private int startedCount;

    @Override
    public void onListResult(List<String> list) {

        startedCount = 0;

        // These lists gather results across the whole batch; each success passes everything
        // collected so far to onUrlsCollected, not just its own URL.
        final List<String> urls = new ArrayList<>();
        final List<String> resourceUrls = new ArrayList<>();

        // A null list is reported through onUploadFailed, the same callback that signals a failed
        // upload.
        if (list == null) {
            if (listener != null) {
                listener.onUploadFailed();
            }
        } else {
            PriorityExecutor priorityExecutor = new PriorityExecutor(1, false);
            // Lets the executor's thread end once it is idle, since a new executor is made for
            // every batch.
            priorityExecutor.getThreadPoolExecutor().allowCoreThreadTimeOut(true);
            for (int i = 0; i < list.size(); i++) {
                String path = list.get(i);

                RequestParams rp;
                /* 视频文件上传 */
                if (FileUtil.TYPE_VIDEO == FileUtil.getFileType(path)) {
                    rp = new RequestParams("http://" + AppConfig2.SERVER_IP + ":18888/fms/fileUpload");
                    rp.setConnectTimeout(60000);
                    rp.setReadTimeout(60000);
                    rp.setExecutor(priorityExecutor);
                    List<KeyValue> params = new ArrayList<KeyValue>();
                    params.add(new KeyValue("file", new File(path)));
                    params.add(new KeyValue("moduleCode", "video"));
                    // Video uses an explicit MultipartBody, while pictures below rely on
                    // setMultipart with body parameters.
                    rp.setRequestBody(new MultipartBody(params, "UTF-8"));
                    Logger.info("httpUtils", "video path = " + path);
                    Logger.info("httpUtils", "http://" + AppConfig2.SERVER_IP + ":18888/fms/fileUpload");
                    Logger.info("httpUtils", rp.toString());
                }
                /* 图片 文件上传 */
                else {
                    rp = new RequestParams(AppConfig2.BASE_URL_7008 + "service/media/upload");
                    rp.setConnectTimeout(60000);
                    rp.setReadTimeout(60000);
                    rp.setExecutor(priorityExecutor);
                    rp.setMultipart(true);
                    rp.addBodyParameter("returnUrl", String.valueOf(true));
                    rp.addBodyParameter("type", "picture");
                    // The MIME type comes from the file extension through getMimeType.
                    rp.addBodyParameter("file", new File(path), getMimeType(path));
                    Logger.info("httpUtils", "image path = " + path);
                    Logger.info("httpUtils", AppConfig2.BASE_URL_7008 + "service/media/upload");
                    Logger.info("httpUtils", rp.toString());
                }

                // The socket factory is applied only when one could be built; otherwise the
                // request uses the default.
                SSLSocketFactory sslSocketFactory2 = SslUtils.createSocketFactory(MyApplication.getContext());
                if (sslSocketFactory2 != null) {
                    rp.setSslSocketFactory(sslSocketFactory2);
                }

                final Callback.Cancelable cancelable = org.xutils.x.http().post(rp, new Callback.ProgressCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.info("httpUtils", "onSuccess " + result);

                        try {
                            // A response may carry "url" at the top level or "resourceUrl" inside
                            // "data". Non-JSON text, or a missing "data" object, lands in the
                            // catch. There the failure is reported and the rest of the batch is
                            // cancelled.
                            JSONObject jsonObject = JSONObject.parseObject(result);
                            String url = jsonObject.getString("url");
                            if (!StringUtils.isEmpty(url)) {
                                urls.add(url);
                            } else {
                                jsonObject = jsonObject.getJSONObject("data");
                                String resourceUrl = jsonObject.getString("resourceUrl");
                                resourceUrls.add(resourceUrl);
                            }
                        } catch (Exception e) {
                            Logger.error("httpUtils", e.getMessage());
                            if (listener != null) {
                                listener.onUploadFailed();
                            }
                            cancelUploads();
                            return;
                        }

                        if (listener != null) {
                            listener.onUrlsCollected(urls, resourceUrls);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Logger.error("httpUtils", "onError " + ex.getMessage());
                        // cancelUploads empties the list, so only the first error of a batch calls
                        // onUploadFailed; later failures stay silent.
                        if (cancelables.size() > 0) {
                            if (listener != null) {
                                listener.onUploadFailed();
                            }
                        }
                        cancelUploads();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        Logger.info("httpUtils", "onCancelled " + cex.getMessage());

                        if (listener != null) {
                            listener.onUploadCancelled();
                        }
                    }

                    @Override
                    public void onFinished() {
                        Logger.info("httpUtils", "onFinished");
                    }

                    @Override
                    public void onWaiting() {
                        Logger.info("httpUtils", "onWaiting");
                    }

                    @Override
                    public void onStarted() {
                        Logger.info("httpUtils", "onStarted");
                        startedCount++;
                        // Start events are reported only while the batch has not been cancelled.
                        if (cancelables.size() > 0) {
                            if (listener != null) {
                                listener.onUploadStarted(startedCount);
                            }
                        }
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                        // For example, current 512 of total 2048 gives 25.0, which is truncated to
                        // 25.
                        float p = (float) current / total * 100f;
                        int t = (int) p;
                        Logger.info("httpUtils", "" + t);
                        if (listener != null) {
                            listener.onUploadProgress(t);
                        }
                    }
                });

                // Registering each request lets cancelUploads stop the whole batch at once.
                this.cancelables.add(cancelable);
            }
        }
    }

    /**
     * Cancels every request of the batch and empties the list. The empty list makes further
     * onError and onStarted calls stay quiet; calling it on an empty list does nothing.
     */
    public void cancelUploads() {
        if (this.cancelables.size() > 0) {
            for (Callback.Cancelable cancelable : this.cancelables) {
                Logger.info("httpUtils", "cancelImageUploadTask");
                cancelable.cancel();
            }
            this.cancelables.clear();
        }
    }

    @android.support.annotation.NonNull
    private static String getMimeType(String filename) {
        if (StringUtils.isEmpty(filename)) {
            return "image/jpg";
        }
        int extIndex = filename.lastIndexOf(".") + 1;
        if (extIndex < filename.length()) {
            return "image/" + filename.substring(extIndex);
        }
        return "image/jpg";
    }
}
