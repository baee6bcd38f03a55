/*
 * Installs itself as the process-wide default uncaught-exception handler, so that a crash shows a
 * toast, writes version info, Build fields and stack traces to a timestamped log under
 * AppConfig.CRASH_DIR, and then kills the process after three seconds. init must be called with a
 * Context before any crash, because the toast and the package lookup use that Context. The handler
 * that was previously installed is kept and runs only when handleException declines.
 * collectDeviceInfo fills the singleton's map, and saveCrashInfo reads that map during the same
 * crash.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobileblack.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 全局未捕获异常处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = CrashHandler.class.getSimpleName();
    /**
     * Created eagerly when the class loads; the private constructor prevents other instances.
     */
    private static CrashHandler INSTANCE = new CrashHandler();
    // 程序的Context对象
    private Context context;
    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    // 用来存储设备信息和异常信息
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    // 用于格式化日期
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    // 保证只有一个CrashHandler实例
    private CrashHandler() {
    }

    // 获取CrashHandler实例，单例模式
    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        this.context = context;
        // The current default handler is saved before this one replaces it, so it can still be
        // delegated to.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, and only then does the saved
        // handler run, if there is one. Every other case, including a null throwable with no saved
        // handler, goes to the sleep-and-kill path.
        if (!handleException(ex) && defaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The three-second pause gives the toast thread time to display its message before
                // the process ends.
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * 自定义错误处理器
     *
     * @return 如果处理了异常返回true, 否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        // 使用Toast来显示异常信息
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, context.getString(R.string.app_exception_tip), Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        // 收集设备参数信息
        collectDeviceInfo(context);
        // 保存日志文件
        saveCrashInfo(ex);
        return true;
    }

    /**
     * 收集设备参数信息
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the text "null", so the map never holds a
                // null value.
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occurred when collect package info", e);
        }
        // Records every field Build declares through reflection. A field whose value is null
        // throws on toString, is logged, and does not stop the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "an error occurred when collect crash info", e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @return 返回文件名称
     */
    private String saveCrashInfo(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        // The file starts with one key=value line per collected entry, in HashMap order, followed
        // by the stack traces.
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            sb.append(key + "=" + value + "\n");
        }

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        // Each cause in the chain is printed again with its own trace after the top-level trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        String result = writer.toString();
        sb.append(result);

        FileOutputStream fos = null;
        String time = dateFormat.format(new Date());
        String fileName = null;
        try {
            long timestamp = System.currentTimeMillis();
            // The name has the form crash-<yyyy-MM-dd-HH-mm-ss>-<epoch millis>.log, and the
            // millisecond part keeps two names apart within one second.
            fileName = "crash-" + time + "-" + timestamp + ".log";
            // The file is written only when external storage is mounted; otherwise nothing is
            // written, but the file name is still returned.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                String path = AppConfig.CRASH_DIR;
                File dir = new File(path);
                if (!dir.exists() && !dir.mkdirs()) {
                    Logger.debug(TAG, "mkdirs() return false");
                }
                // The directory and file name are joined without a separator, so CRASH_DIR must
                // end with one.
                fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "an error occurred while writing file...", e);
            // On failure the stream is closed here, and null is returned after the catch.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }
}
