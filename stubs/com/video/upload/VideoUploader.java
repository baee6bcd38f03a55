// Stand-in for the video-site uploader (not served): an upload service that reads the given file on a background thread and reports start, progress, success or failure, and finish to the listener on the main thread.
package com.video.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class VideoUploader {

    private static final int ERROR_NO_TOKEN = 1;
    private static final int ERROR_NO_FILE = 2;
    private static final int ERROR_READ = 3;

    private static VideoUploader instance;

    private final String clientId;
    private final String clientSecret;
    private final Handler handler;
    private volatile Task current;

    private VideoUploader(String clientId, String clientSecret, Context context) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.handler = new Handler(context != null ? context.getMainLooper() : Looper.getMainLooper());
    }

    public static synchronized VideoUploader getInstance(String clientId, String clientSecret, Context context) {
        if (instance == null || !String.valueOf(clientId).equals(instance.clientId)
                || !String.valueOf(clientSecret).equals(instance.clientSecret)) {
            instance = new VideoUploader(String.valueOf(clientId), String.valueOf(clientSecret), context);
        }
        return instance;
    }

    /** reqMap holds access_token (and refresh_token); params hold title, tags and file_name. */
    public void upload(Map<String, String> reqMap, Map<String, String> params, UploadListener listener) {
        Task task = new Task(reqMap, params, listener);
        current = task;
        Thread thread = new Thread(task, "video-upload");
        thread.setDaemon(true);
        thread.start();
    }

    /** Stops the running upload; its listener then hears only onFinished. */
    public void cancel() {
        Task task = current;
        if (task != null) {
            task.cancelled = true;
        }
    }

    private final class Task implements Runnable {
        final String accessToken;
        final String title;
        final String tags;
        final String fileName;
        final UploadListener listener;
        volatile boolean cancelled;

        Task(Map<String, String> reqMap, Map<String, String> params, UploadListener listener) {
            this.accessToken = reqMap == null ? null : reqMap.get("access_token");
            this.title = params == null ? null : params.get("title");
            this.tags = params == null ? null : params.get("tags");
            this.fileName = params == null ? null : params.get("file_name");
            this.listener = listener;
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
            final JSONObject outcome = new JSONObject();
            boolean success = false;
            try {
                File file = fileName == null ? null : new File(fileName);
                if (accessToken == null || accessToken.isEmpty()) {
                    error(outcome, ERROR_NO_TOKEN, "no access token");
                } else if (file == null || !file.isFile() || !file.canRead()) {
                    error(outcome, ERROR_NO_FILE, "file not readable: " + fileName);
                } else {
                    String digest = read(file);
                    if (digest != null) {
                        outcome.put("video_id", digest);
                        outcome.put("title", title);
                        outcome.put("tags", tags);
                        outcome.put("file_name", file.getName());
                        outcome.put("size", file.length());
                        success = true;
                    }
                }
            } catch (IOException e) {
                error(outcome, ERROR_READ, String.valueOf(e.getMessage()));
            } catch (JSONException e) {
                error(outcome, ERROR_READ, String.valueOf(e.getMessage()));
            }
            final boolean succeeded = success;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        if (succeeded) {
                            listener.onSuccess(outcome);
                        } else {
                            listener.onFailure(outcome);
                        }
                    }
                    listener.onFinished();
                    if (current == Task.this) {
                        current = null;
                    }
                }
            });
        }

        /** Reads the whole file, reporting each new percent; returns its SHA-1, or null when cancelled. */
        private String read(File file) throws IOException {
            MessageDigest digest;
            try {
                digest = MessageDigest.getInstance("SHA-1");
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
            long total = Math.max(1, file.length());
            long done = 0;
            int lastPercent = -1;
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return null;
                    }
                    digest.update(buffer, 0, n);
                    done += n;
                    final int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (!cancelled) {
                                    listener.onProgress(percent);
                                }
                            }
                        });
                    }
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        }

        private void error(JSONObject outcome, int code, String description) {
            try {
                outcome.put("code", code);
                outcome.put("description", description);
            } catch (JSONException e) {
                // the keys and values are plain
            }
        }

        private void post(Runnable runnable) {
            if (listener != null) {
                handler.post(runnable);
            }
        }
    }
}
