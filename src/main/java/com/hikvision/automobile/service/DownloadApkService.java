/*
 * Downloads an APK from the URL and save path passed in the start intent, using an xUtils HTTP
 * GET. It reports progress in one notification, then opens the package installer for the saved
 * file. The notification manager and builder are created in onStarted and reused by onLoading and
 * onSuccess, so those callbacks depend on onStarted having run first. The static downloading flag
 * is true from onStarted until onSuccess, onError or onCancelled clears it. Each user prompt goes
 * through a helper that uses an overlay toast when drawing over other apps is allowed, and a plain
 * Toast otherwise.
 */
package com.hikvision.automobile.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.hikvision.automobile.provider.MyFileProvider;
import com.hikvision.automobile.utils.AppUtils;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;

import java.io.File;
import java.math.BigDecimal;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.utils.MyToast.Builder;

public class DownloadApkService extends Service {
    /**
     * Static, so it is visible process-wide and is not tied to one service instance.
     */
    public static boolean downloading = false;
    /**
     * Extra key for the download URL read in onStartCommand; EXTRA_APK_PATH below names where the
     * file is saved.
     */
    public static final String EXTRA_APK_URL = "apk_url";
    public static final String EXTRA_APK_PATH = "apk_path";
    /**
     * One fixed ID means every notify call replaces the same notification, and cancel removes it.
     */
    private final int downloadNotificationId = 65536;
    /**
     * Stays null until onStarted assigns it along with notificationBuilder.
     */
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder;

    public DownloadApkService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no intent downloads nothing and just returns the default start result.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String url = intent.getStringExtra(EXTRA_APK_URL);
        String path = intent.getStringExtra(EXTRA_APK_PATH);
        // Each start command issues its own request with the extras as given; neither value is
        // checked for null.
        startDownload(url, path);

        return super.onStartCommand(intent, flags, startId);
    }

    private void startDownload(final String url, final String path) {
        RequestParams requestParams = new RequestParams(url);

        SSLSocketFactory sslSocketFactory = SslUtils.createSocketFactory(this);
        // The custom socket factory is applied only when SslUtils returns one; otherwise the
        // library's default is used.
        if (sslSocketFactory != null)
            requestParams.setSslSocketFactory(sslSocketFactory);

        requestParams.setSaveFilePath(path);// 设置保存的路径
        // With auto-resume off, a partial file already at path is not continued.
        requestParams.setAutoResume(false);//设置是否在下载是自动断点续传

        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                Logger.debug("httpUtils", "apk " + "onWaiting " + url + " " + path);
            }

            @Override
            public void onStarted() {
                Logger.debug("httpUtils", "apk " + "onStarted");
                // Set here rather than in startDownload, so the flag turns true only once the
                // request has actually begun.
                downloading = true;
                showSuccessPrompt(DownloadApkService.this, getString(R.string.toast_download_started));

                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
                notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
                notificationBuilder.setTicker(getString(R.string.toast_download_started));
                notificationBuilder.setContentTitle(AppUtils.getAppName(getApplicationContext()));
                notificationBuilder.setContentText(getString(R.string.toast_download_started));
                notificationBuilder.setNumber(0);
                notificationBuilder.setAutoCancel(true);

                // The first notify shows the started text; later callbacks rebuild from the same
                // builder under the same ID.
                notificationManager.notify(downloadNotificationId, notificationBuilder.build());
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                Logger.debug("httpUtils", "apk " + "onLoading");
                //计算百分比
                double d = total > 0 ? (double) (100L * current) / total : 0;
                BigDecimal decimal = new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP);   // 保留两位小数
                int cur = (int)current;  // 将long转换为int
                int tot = (int)total;  // 将long转换为int

                // The progress bar is determinate, with a maximum of tot and a position of cur.
                notificationBuilder.setProgress(tot, cur, false);
                notificationBuilder.setContentInfo(decimal.toString());
                notificationManager.notify(downloadNotificationId, notificationBuilder.build());
            }

            @Override
            public void onSuccess(final File result) {
                Logger.debug("httpUtils", "apk " + "onSuccess");
                downloading = false;
                showSuccessPrompt(DownloadApkService.this, getString(R.string.toast_download_success));
                //实现点击通知跳转安装页面
                Intent nfIntent;
                PendingIntent pendingIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
                    nfIntent = new Intent(Intent.ACTION_VIEW);
                    //参数1：上下文，参数2：applicationId+.fileprovider，参数3：共享的文件
                    Uri apkUri = MyFileProvider.getUriForFile(
                            DownloadApkService.this,
                            "com.hikvision.automobileblack.fileprovider",
                            new File(result.getPath()));
                    nfIntent.setDataAndType(
                            apkUri,
                            "application/vnd.android.package-archive");
                    // The installer is launched from a Service context, which requires
                    // FLAG_ACTIVITY_NEW_TASK; both branches set it.
                    nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 设置一个启动的标志
                    nfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件

                    // Request code 0 with flags 0, so this PendingIntent matches any earlier one
                    // the app created with the same intent and code.
                    pendingIntent = PendingIntent.getActivity(DownloadApkService.this, 0, nfIntent, 0);
                } else {
                    nfIntent = new Intent(Intent.ACTION_VIEW);
                    nfIntent.setDataAndType(Uri.fromFile(new File(result.getPath())), "application/vnd.android.package-archive");
                    nfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    pendingIntent = PendingIntent.getActivity(DownloadApkService.this, 0, nfIntent, 0);
                }

                // The notification is switched to its finished state with a tap-to-install intent
                // before the service stops and the installer is launched directly.
                notificationBuilder.setContentText(getString(R.string.toast_download_success));
                notificationBuilder.setContentIntent(pendingIntent);
                notificationManager.notify(downloadNotificationId, notificationBuilder.build());

                //停止下载服务
                stopSelf();

                // After the installer is started, the notification is cancelled, so the finished
                // notification shows only briefly.
                startActivity(nfIntent);
                //开始安装，取消通知
                notificationManager.cancel(downloadNotificationId);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.debug("httpUtils", "apk " + "onError");
                downloading = false;
                // The notification is removed first, so a failed download leaves no progress entry
                // behind.
                notificationManager.cancel(downloadNotificationId);

                //给出错误原因
                int code = 0;
                if (ex instanceof HttpException) { // 获取网络错误码
                    HttpException httpEx = (HttpException) ex;
                    code = httpEx.getCode();
                }
                String reason = ErrorReasonUtils.getHttpReasonByCode(String.valueOf(code), DownloadApkService.this);
                Logger.debug("httpUtils", "apk " + "onError " + code + " " + reason);
                // An empty reason gives the bare failure text; otherwise the reason is appended
                // after a space.
                if (StringUtils.isEmpty(reason)) {
                    showErrorPrompt(DownloadApkService.this, getString(R.string.toast_download_failure));
                } else {
                    showErrorPrompt(DownloadApkService.this, getString(R.string.toast_download_failure) + " " + reason);
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Logger.debug("httpUtils", "apk " + "onCancelled");
                // A cancelled download gets the same cleanup and failure prompt as an error,
                // without a reason.
                downloading = false;
                notificationManager.cancel(downloadNotificationId);
                showErrorPrompt(DownloadApkService.this, getString(R.string.toast_download_failure));
            }

            @Override
            public void onFinished() {
                Logger.debug("httpUtils", "apk " + "onFinished");
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
    }

    /**
     * From Android 7.0 without the overlay permission, falls back to a short system Toast.
     * Otherwise shows the overlay toast with the SUCCESS style for 3000 ms. The permission is
     * checked on the service, while the toast uses the passed context.
     */
    public void showSuccessPrompt(Context context, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                Builder.makeText(context, message, 3000L).setPrompt(uk.co.senab.photoview.utils.MyToast.Prompt.SUCCESS).show();
            }
        } else {
            Builder.makeText(context, message, 3000L).setPrompt(uk.co.senab.photoview.utils.MyToast.Prompt.SUCCESS).show();
        }
    }

    /**
     * Same choice as showSuccessPrompt, with the ERROR style.
     */
    public void showErrorPrompt(Context context, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                Builder.makeText(context, message, 3000L).setPrompt(uk.co.senab.photoview.utils.MyToast.Prompt.ERROR).show();
            }
        } else {
            Builder.makeText(context, message, 3000L).setPrompt(uk.co.senab.photoview.utils.MyToast.Prompt.ERROR).show();
        }
    }

    /**
     * Same choice as showSuccessPrompt, with the WARNING style.
     */
    public void showWarningPrompt(Context context, String message) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } else {
                Builder.makeText(context, message, 3000L).setPrompt(uk.co.senab.photoview.utils.MyToast.Prompt.WARNING).show();
            }
        } else {
            Builder.makeText(context, message, 3000L).setPrompt(uk.co.senab.photoview.utils.MyToast.Prompt.WARNING).show();
        }
    }
}
