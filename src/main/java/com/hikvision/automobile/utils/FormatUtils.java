/*
 * Turns raw device values into display text: localizeLabel maps setting and option keys to string
 * resources or to fixed resolution labels, dpToPx and pxToDp convert using the screen density,
 * computeCode derives a twelve-digit code from a decimal serial, and bytesToMb and mbToGbString
 * format sizes. All methods are static and keep no state. Only localizeLabel and the density
 * converters need a Context. computeCode relies on padThreeDigits to give each of its four bytes a
 * fixed width.
 */
package com.hikvision.automobile.utils;

import android.content.Context;

import com.hikvision.automobileblack.R;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;

public class FormatUtils {

	/**
	 * 翻译option
	 * 
	 * @param option
	 * @param c
	 * @return
	 */
	public static String localizeLabel(String option, Context c) {
		String newLepel = null;

		// A null key yields an empty string rather than null, so callers can show the result
		// directly.
		if (option == null) {
			return "";
		}

		// Keys are matched exactly and case-sensitively. Several groups accept both a camelCase
		// and a snake_case spelling of one setting and map them to the same resource.
		switch (option) {

		case "normal":
			newLepel = c.getString(R.string.video_quality_normal);
			break;
		case "fine":
			newLepel = c.getString(R.string.video_quality_fine);
			break;
		case "sfine":
			newLepel = c.getString(R.string.video_quality_sfine);
			break;
		case "off":
			newLepel = c.getString(R.string.off);
			break;
		case "on":
			newLepel = c.getString(R.string.on);
			break;
		case "1minute":
			newLepel = c.getString(R.string.time_1m);
			break;
		case "2minute":
			newLepel = c.getString(R.string.time_2m);
			break;
		case "3minute":
			newLepel = c.getString(R.string.time_3m);
			break;
		case "5minute":
			newLepel = c.getString(R.string.time_5m);
			break;
		case "10minute":
			newLepel = c.getString(R.string.time_10m);
			break;
		case "20minute":
			newLepel = c.getString(R.string.time_20m);
			break;
		case "30minute":
			newLepel = c.getString(R.string.time_30m);
			break;
		case "60minute":
			newLepel = c.getString(R.string.time_60m);
			break;
		case "10second":
			newLepel = c.getString(R.string.time_10s);
			break;
		case "30second":
			newLepel = c.getString(R.string.time_30s);
			break;
			
		case "60second":
			newLepel = c.getString(R.string.time_60s);
			break;

		case "chinese_simple":
			newLepel = c.getString(R.string.language_chinese);
			break;
			
		case "english":
			newLepel = c.getString(R.string.language_english);
			break;

		case "low":
			newLepel = c.getString(R.string.low);
			break;
		case "mid":
			newLepel = c.getString(R.string.middle);
			break;
		case "hight":
			newLepel = c.getString(R.string.high);
			break;

		case "wifiAutoShutdown":
		case "wifi_auto_shutdown":
			newLepel = c.getString(R.string.wifi_auto_shutdown);
			break;
		case "encodeMode":
		case "video_encodemode":
		case "encode_mode":
			newLepel = c.getString(R.string.video_encodemode);
			break;

		case "resolution":
		case "video_resolution":
			newLepel = c.getString(R.string.video_resolution);
			break;
			
		case "aspectRatio":
		case "video_aspectratio":
			newLepel = c.getString(R.string.video_aspectratio);
			break;

		case "screenSaverTime":
			newLepel = c.getString(R.string.screen_save);
			break;

		case "videoQuality":
		case "video_quality":
			newLepel = c.getString(R.string.video_quality);
			break;

		case "videoFormat":
		case "video_standard":
			newLepel = c.getString(R.string.video_standard);
			break;

		case "clipDuration":
		case "video_log_duration":
			newLepel = c.getString(R.string.video_log_duration);
			break;

		case "gSensorSensitity":
		case "g_sensor_sensitity":
			newLepel = c.getString(R.string.g_sensor_sensitity);
			break;

		case "intelligent_detec":
			newLepel = c.getString(R.string.intelligent_detec);
			break;

		case "plateNumber":
		case "car_plate_num":
			newLepel = c.getString(R.string.car_plate_num);
			break;
		case "trainInfo":
		case "train_info":
			newLepel = c.getString(R.string.train_info);
			break;

		case "speedLimitDetection":
		case "speed_limit_sign":
			newLepel = c.getString(R.string.speed_limit_recognition);
			break;

		case "FCW&LDW":
			newLepel = c.getString(R.string.FCW_LDW);
			break;

		case "shutdownDelay":
		case "poweroff_delay":
			newLepel = c.getString(R.string.poweroff_delay);
			break;

		case "LCDPoweroff":
		case "lcd_autopoweroff":
			newLepel = c.getString(R.string.lcd_autopoweroff);
			break;

		case "dateTime":
		case "date_time":
			newLepel = c.getString(R.string.date_time);
			break;

		case "language":
			newLepel = c.getString(R.string.language);
			break;

		case "locked":
			newLepel = c.getString(R.string.sd_card_locked);
			break;
		case "unlocked":
			newLepel = c.getString(R.string.sd_card_unlocked);
			break;
		case "nonsupport":
			newLepel = c.getString(R.string.sd_card_nonsupport);
			break;
		case "play_buffer_0":
			newLepel = c.getString(R.string.play_buffer_0);
			break;
		case "play_buffer_5":
			newLepel = c.getString(R.string.play_buffer_5);
			break;
		case "play_buffer_10":
			newLepel = c.getString(R.string.play_buffer_10);
			break;
		case "adas_mode":
			newLepel = c.getString(R.string.adas_mode);
			break;
			
		// Resolution keys map to fixed labels that are not read from resources, so they read the
		// same in every language. The width and height pick the prefix and the frame rate becomes
		// the @fps suffix, e.g. "1920*1080 25p 16:9" gives "1080P@25fps".
		case "4096*2160 60p 16:9":
			newLepel = "4K@60fps";
			break;
		case "4096*2160 50p 16:9":
			newLepel = "4K@50fps";
			break;
		case "4096*2160 30p 16:9":
			newLepel = "4K@30fps";
			break;
		case "4096*2160 25p 16:9":
			newLepel = "4K@25fps";
			break;
		case "2560*1440 60p 16:9":
			newLepel = "2K@60fps";
			break;
		case "2560*1440 50p 16:9":
			newLepel = "2K@50fps";
			break;
		case "2560*1440 30p 16:9":
			newLepel = "2K@30fps";
			break;
		case "2560*1440 25p 16:9":
			newLepel = "2K@25fps";
			break;
		case "1920*1080 60p 16:9":
			newLepel = "1080P@60fps";
			break;
		case "1920*1080 50p 16:9":
			newLepel = "1080P@50fps";
			break;
		case "1920*1080 30p 16:9":
			newLepel = "1080P@30fps";
			break;
		case "1920*1080 25p 16:9":
			newLepel = "1080P@25fps";
			break;
		case "1280*720 60p 16:9":
			newLepel = "720P@60fps";
			break;
		case "1280*720 50p 16:9":
			newLepel = "720P@50fps";
			break;
		case "1280*720 30p 16:9":
			newLepel = "720P@30fps";
			break;
		case "1280*720 25p 16:9":
			newLepel = "720P@25fps";
			break;
		case "1920*1080 15p 16:9":
			newLepel = "1080P@15fps";
			break;
		case "1920*1080 10p 16:9":
			newLepel = "1080P@10fps";
			break;
		case "1920*1080 5p 16:9":
			newLepel = "1080P@5fps";
			break;
		case "1280*720 15p 16:9":
			newLepel = "720P@15fps";
			break;
		case "1280*720 10p 16:9":
			newLepel = "720P@10fps";
			break;
		case "1280*720 5p 16:9":
			newLepel = "720P@5fps";
			break;
		case "720*576 25p 16:9":
			newLepel = "4CIF@25fps";
			break;
		case "720*576 15p 16:9":
			newLepel = "4CIF@15fps";
			break;
		case "720*576 10p 16:9":
			newLepel = "4CIF@10fps";
			break;
		case "720*576 5p 16:9":
			newLepel = "4CIF@5fps";
			break;
		// These keys use a lowercase x separator and an uppercase P, so they need their own cases;
		// "1920x1080 30P 16:9" gives the same label as "1920*1080 30p 16:9" above.
		case "2304x1296 25P 16:9":
			newLepel = "1296P@25fps";
			break;
		case "2304x1296 30P 16:9":
			newLepel = "1296P@30fps";
			break;
		case "1920x1080 30P 16:9":
			newLepel = "1080P@30fps";
			break;
		case "1280x720 60P 16:9":
			newLepel = "720P@60fps";
			break;
		case "1280x720 30P 16:9":
			newLepel = "720P@30fps";
			break;
		case "1920x1080 25P 16:9":
			newLepel = "1080P@25fps";
			break;
		case "1280x720 50P 16:9":
			newLepel = "720P@50fps";
			break;
		case "1280x720 25P 16:9":
			newLepel = "720P@25fps";
			break;
		case "2304*1926 30p 16:9":
			newLepel = "1926P@30fps";
			break;
		case "1920*1280 60p 16:9":
			newLepel = "1280P@60fps";
			break;
		case "1920*1280 50p 16:9":
			newLepel = "1280P@50fps";
			break;
		case "1920*1280 25p 16:9":
			newLepel = "1280P@25fps";
			break;
			
		case "alldaytime":
			newLepel = c.getString(R.string.all_day_mode);
			break;
		case "daytime":
			newLepel = c.getString(R.string.day_mode);
			break;
		case "nighttime":
			newLepel = c.getString(R.string.night_mode);
			break;
			
		// Any unknown key is returned unchanged, so new device values still show as their raw text
		// instead of failing.
		default:
			newLepel = option;
		}

		return newLepel;
	}

	public static int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: at
		// density 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, so 21.
		int pxValue = (int) (dp * scale + 0.5f);
		return pxValue;
	}
	
	public static int pxToDp(Context context, float px) {
		final float densityDpi = context.getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 33 px at density 3.0 gives 11.0 + 0.5, which casts to 11.
		int dpValue = (int) (px / densityDpi + 0.5f);
		return dpValue;
	}
	
	/**
	 * Parses sn as a base-10 BigInteger, so a null or non-digit serial throws. The bitwise NOT is
	 * XORed with the fixed key and narrowed to a long. For a non-negative sn within long range
	 * that value is negative, so toHexString gives sixteen hex digits and the last eight can be
	 * cut. Those eight digits are read as four bytes d, c, b, a from high to low. Each is written
	 * in decimal and padded to three digits, giving a twelve-character string shaped like
	 * "010255000123".
	 */
	public static String computeCode(String sn) {

		long key = Long.parseLong("EA280B59", 16);

		String code = Long.toHexString(((new BigInteger(sn, 10)).not())
				.xor(BigInteger.valueOf(key)).longValue());
		int a = Integer.parseInt(
				code.substring(code.length() - 2, code.length()), 16);
		int b = Integer.parseInt(
				code.substring(code.length() - 4, code.length() - 2), 16);
		int c = Integer.parseInt(
				code.substring(code.length() - 6, code.length() - 4), 16);
		int d = Integer.parseInt(
				code.substring(code.length() - 8, code.length() - 6), 16);
		code = padThreeDigits(d) + padThreeDigits(c) + padThreeDigits(b)
				+ padThreeDigits(a);

		return code;
	}

	/**
	 * Left-pads with zeros to three characters, e.g. 7 gives "007" and 42 gives "042". Values of
	 * three or more digits are returned as is, which covers the 0 to 255 byte values computeCode
	 * passes in.
	 */
	public static String padThreeDigits(int value) {
		String val = String.valueOf(value);
		switch (val.length()) {
		case 2:
			val = "0" + val;
			break;
		case 1:
			val = "00" + val;
			break;
		}
		return val;
	}
	
	public static String bytesToMb(long bytes) {
		// 1024*1024
		String mbStr = String.valueOf(bytes / 1048576d);
		// bytes / 1048576d gives mebibytes as a double, and BigDecimal rounds its decimal text to
		// two places half-up. For example, 1572864 bytes gives 1.5 and then "1.50", while 1000
		// bytes gives about 0.00095, shown as "0.00".
		BigDecimal result = new BigDecimal(mbStr).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		return String.valueOf(result);
	}
	
	public static String mbToGbString (int mb) {
		// The pattern keeps at least one integer digit and exactly two decimals. DecimalFormat
		// rounds half-even and uses the default locale's decimal separator, so 1536 MB gives
		// "1.50GB" and 100 MB gives 0.0977, rounded to "0.10GB".
		DecimalFormat dcmFmt = new DecimalFormat("##0.00"); 
		
		float gb = mb / 1024.0f;
		
		String gbString = dcmFmt.format(gb) + "GB";
		return gbString;
	}
}
