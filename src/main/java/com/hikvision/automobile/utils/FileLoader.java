/*
 * Builds a list of files under the configured root directory on a worker thread and hands it back
 * through a Handler to the thread that called loadFiles. That thread must have a Looper, because
 * the no-argument Handler binds to the caller's Looper. If external storage is not mounted, the
 * callback receives an empty list instead of a scan.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.hikvision.automobile.config.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileLoader {

    public interface FileListCallback {
        void onFilesLoaded(List<File> list);
    }

    private Context context;

    public FileLoader(Context context) {
        this.context = context;
    }

    public void loadFiles(final FileListCallback callback) {
        // Created on the calling thread, so handleMessage and the callback run there rather than
        // on the worker.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                List<File> list = (List<File>) msg.obj;
                callback.onFilesLoaded(list);
            }
        };

        Thread runnable = new Thread(new Runnable() {

            @Override
            public void run() {
                List<File> list = new ArrayList<>();

                // The recursive walk is skipped unless storage is mounted, so the callback is
                // never given null.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String rootPath = AppConfig.ROOT_DIR;
                    list = FileUtil.listFilesRecursive(new File(rootPath));
                }

                Message msg = handler.obtainMessage();
                msg.obj = list;
                handler.sendMessage(msg);
            }
        });

        runnable.start();
    }
}
