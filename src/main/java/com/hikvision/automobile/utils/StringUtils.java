/*
 * Static string helpers: emptiness and number checks, lenient int parsing, second counts formatted
 * as clock text, hex encoding and dotted version comparison.
 */
package com.hikvision.automobile.utils;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringUtils {

	private static final String TAG = StringUtils.class.getSimpleName();
	

	/**
	  * 字符串为null或者为空字符串
	  * 
	  * @param s
	  * @return
	  */
	 public static boolean isEmpty(String s)
	 {
	  if (null == s)
	  {
	   return true;
	  }
	  // Only a zero length counts, so a string of spaces is not empty.
	  if (s.length() == 0)
	  {
	   return true;
	  }
	  return false;
	 }

	 
	 /**
	  * 安全将字符串转换成int类型
	  * @param str
	  * @return
	  */
	 public static int parseIntSafe(String str)
	 {
		 int num = 0;
		 if(isEmpty(str))
		 {
			 return num;
		 }
		 
		 try
		 {
			 // A non-numeric or out-of-range string is logged and yields 0, the same value as a
			 // real "0", so callers cannot tell them apart.
			 num = Integer.parseInt(str);
		 }catch(NumberFormatException e)
		 {
			 Logger.error(TAG, "conver to int error: str is "+str);
		 }

		 return num;
	 }
	 
	 
	 public static String formatHhMmSs(Long t)
	 {
		 // t counts seconds and is narrowed to int, and a null t throws on unboxing. Negative
		 // values clamp to 0, and 3725 gives h 1, m 2, s 5, shown as "01:02:05".
		 int time = t.intValue();
		 int h, m, s;
		 h = 0;
		 m = 0;
		 s = 0;
		 if (time < 0)
			 time = 0;
		 
		 if (time >= 60)
		 {
			 m = time / 60;
			 s = time % 60;
		 } else {
			 s = time;
		 }
		 
		 if (m >= 60)
		 {
			 h = m / 60;
			 m = m % 60;
		 }

		DecimalFormat df = new DecimalFormat("00");
		String strFormat = (df.format(h) + ":") + (df.format(m) + ":") + df.format(s);
		return strFormat;
	 }
	 
	 
	 public static String formatMmSs(Long t)
	 {
		 int time = t.intValue();
		 int m, s;
		 m = 0;
		 s = 0;
		 if (time < 0)
			 time = 0;
		 
		 if (time >= 60)
		 {
			 m = time / 60;
			 s = time % 60;
		 } else {
			 s = time;
		 }
		 
		 if (m >= 60)
		 {
			 // Hours are dropped, not added to minutes, so 3725 seconds gives m 62, reduced to 2,
			 // and shows "02:05".
			 m = m % 60;
		 }
		 
		DecimalFormat df = new DecimalFormat("00");
		String strFormat = (df.format(m) + ":") + df.format(s);
		return strFormat;
	 }



	/**
	 * convert bytes to hex-string  eg: [10, 20, 30] -> "0A141E" 
	 * @param bytes
	 * @return
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			String hex = Integer.toHexString(b & 0xFF);
			// zero padding
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			sb.append(hex.toUpperCase(Locale.US));
		}
		return sb.toString();
	}
	 
	// 校验字符是否是数字
	 public static boolean isNumeric(String str){
			// The digits are optional, so "", "+" and "-" also match; a null str throws.
			Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
		    return pattern.matcher(str).matches();	
		}
	 
		/**
		 * Returns true only when version1 is strictly newer. After removing every V or v, it
		 * compares up to three dot-separated numbers in order and stops at the first difference.
		 * Equal versions, or a tie where one side has fewer fields, give false, so "1.2" is not
		 * newer than "1.2.5" and "1.2.5" is not newer than "1.2". Non-numeric parts, null or empty
		 * input are logged and also give false.
		 */
		public static boolean isVersionNewer(String version1, String version2) {
			boolean newer = false;

			try {
				String v1 = version1.replaceAll("V", "").replaceAll("v", "");
				String v2 = version2.replaceAll("V", "").replaceAll("v", "");
				
				String[] a1 = v1.split("\\.");
				String[] a2 = v2.split("\\.");
				if (a1.length > 0 && a2.length > 0) {
					int va1 = Integer.parseInt(a1[0]);
					int va2 = Integer.parseInt(a2[0]);
					if (va1 > va2) {
						newer = true;
					} else if (va1 < va2) {
						newer = false;
					} else if (a1.length > 1 && a2.length > 1) {
						va1 = Integer.parseInt(a1[1]);
						va2 = Integer.parseInt(a2[1]);
						if (va1 > va2) {
							newer = true;
						} else if (va1 < va2) {
							newer = false;
						} else if (a1.length > 2 && a2.length > 2) {
							va1 = Integer.parseInt(a1[2]);
							va2 = Integer.parseInt(a2[2]);
							if (va1 > va2) {
								newer = true;
							} else if (va1 < va2) {
								newer = false;
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.error(TAG, e.getMessage());
			}
			return newer;
		}

}
