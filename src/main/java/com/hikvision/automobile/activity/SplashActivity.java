/*
 * Shows the launch screen, loads the server address from a config file into AppConfig2, and after
 * 1500 ms opens the guide screen on first launch or the main screen otherwise. It also starts the
 * push SDK with its service and intent service, and records in AppConfig2 whether the phone is on
 * the device's Wi-Fi.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import com.calverel.library.rtsp.DebugLog;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.service.HikIntentService;
import com.hikvision.automobile.service.HikPushService;
import com.hikvision.automobile.utils.AppUtils;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;
import com.igexin.sdk.PushManager;

import java.nio.charset.Charset;

public class SplashActivity extends Activity {
	private static final int SPLASH_DELAY_MS = 1500;
	private final Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		//设置修改title样式
		TextView title = (TextView) findViewById(R.id.tv_title) ;
		String country= this.getResources().getConfiguration().locale.getCountry();
		AppConfig2.isChinaLocale= country.equals( "CN");
		if (AppConfig2.isChinaLocale) {
			SpannableString ss = new SpannableString(getString(R.string.splash_title_1));
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(80);
			// Under a CN locale, only the character at index 1 of the title (span start 1, end 2
			// exclusive) is drawn at an absolute size of 80 pixels.
			ss.setSpan(ass, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			title.setText(ss);
		}else {
			title.setText(getString(R.string.splash_title_1));
		}

		TextView version = (TextView) findViewById(R.id.tv_version);
		String versionName = AppUtils.getVersionName(this);
		version.setText(getString(R.string.splash_version, versionName));
		boolean isFirst;
		// An absent or empty config file gets the current SERVER_IP written into it, and the base
		// URLs are left as they are. A non-empty file replaces SERVER_IP and the base URLs.
		byte[] bytes = FileUtil.readFileBytes(AppConfig.CONFIG_FILE_PATH);
		if (bytes == null || StringUtils.isEmpty(new String(bytes, Charset.forName("UTF-8")))) {
			FileUtil.writeFileToDir(AppConfig2.SERVER_IP.getBytes(Charset.forName("UTF-8")), AppConfig.ROOT_DIR, "config.txt");
		} else {
			// Newlines, carriage returns, tabs and spaces are stripped.
			AppConfig2.SERVER_IP = new String(bytes, Charset.forName("UTF-8")).replace("\n", "").replace("\r", "").replace("\t", "").replace(" ", "");
			if ("203.0.113.10".equals(AppConfig2.SERVER_IP)) {
				AppConfig2.BASE_URL_8090 = "https://server.example:8090/";
				AppConfig2.BASE_URL_7008 = "https://server.example:7008/";
			} else {
				AppConfig2.BASE_URL_8090 = "https://" + AppConfig2.SERVER_IP + ":8090/";
				AppConfig2.BASE_URL_7008 = "https://" + AppConfig2.SERVER_IP + ":7008/";
			}
			Logger.info("httpUtils", AppConfig2.SERVER_IP + " " + AppConfig2.BASE_URL_8090);
		}
		// The flag defaults to true, so a fresh install goes to the guide.
		isFirst = PreferenceUtils.getBoolean(this, "isFirst", true);
		if (isFirst) {
			mHandler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							// The flag is cleared only when the delayed step runs, so if the
							// splash is destroyed first, the guide still shows on the next launch.
							PreferenceUtils.putBoolean(SplashActivity.this, "isFirst", false);
							Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
							startActivity(intent);
							finish();
						}
					}
					, SPLASH_DELAY_MS);
		} else {
			mHandler.postDelayed(
					new Runnable() {
						@Override
						public void run() {
							Intent intent = new Intent(SplashActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
						}
					}, SPLASH_DELAY_MS);
		}
		//个推的初始化方法
		PushManager.getInstance().initialize(this.getApplicationContext(), HikPushService.class);
		// 注册 HikIntentService 到个推的SDK
		PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), HikIntentService.class);
		AppConfig2.isDeviceWifi = NetworkUtils.isConnectedToDeviceWifi(this);
		Logger.info("wifi","SplashActivity onCreate with device wifi = " + AppConfig2.isDeviceWifi);
		DebugLog.setEnabled(true);
		AppConfig2.startupFlag = false;
	}

	@Override
	protected void onDestroy() {
		// Removes the pending navigation runnable so it cannot start a screen after this activity
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
