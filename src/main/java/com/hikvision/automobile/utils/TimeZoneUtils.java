/*
 * Produces current UTC time strings and reads the timezones XML resource into maps holding each
 * zone's id, gmt attribute and text content. getTimeZoneList walks the parser element by element
 * and keeps only timezone elements. getTimeZoneNames turns that list into comma-joined strings
 * whose second part depends on AppConfig2.useBaiduMap.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.format.DateFormat;

import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobileblack.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 国际化时间相关工具类
 */
public class TimeZoneUtils {

    private static final String TIMEZONE_KEY = "timezone";
    public static final String GMT_KEY = "gmt";
    private static final String ADAPTER_KEY = "mAdapter";
    private static final String ID_KEY = "id";
    private static final String TAG = TimeZoneUtils.class.getSimpleName();

    public static String getUtcTime() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        // Subtracting the zone and DST offsets shifts the local calendar time back to UTC. At
        // UTC+8 with no DST, 20:00 local becomes 12:00.
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);//时区偏移量
        int dstOffset = cal.get(Calendar.DST_OFFSET);//夏令时偏移量
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();
    }

    public static String getUtcTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // getTimeZone returns the GMT zone for an ID it does not recognize, so this formats the
        // time in UTC.
        sdf.setTimeZone(TimeZone.getTimeZone(TimeZoneUtils.GMT_KEY));
        String utcDate = sdf.format(new Date());
        return utcDate;
    }

    public static ArrayList<String> getTimeZoneNames(Context context) {
        List<HashMap<String, Object>> list = getTimeZoneList(context);
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Each entry is "<gmt>,<text content>" when AppConfig2.useBaiduMap is set, otherwise
            // "<gmt>,<id>".
            if (AppConfig2.useBaiduMap) {
                names.add(list.get(i).get(GMT_KEY) + "," + list.get(i).get(ADAPTER_KEY));
            } else {
                names.add(list.get(i).get(GMT_KEY) + "," + list.get(i).get(ID_KEY));
            }
        }
        return names;
    }

    public static List<HashMap<String, Object>> getTimeZoneList(Context context) {
        List<HashMap<String, Object>> data = new ArrayList<>();
        XmlResourceParser xrp = null;
        try {
            // The walk skips to the root start tag, steps inside it, and then handles one child
            // element per outer loop until the root's end tag is reached.
            xrp = context.getResources().getXml(R.xml.timezones);
            // 查找第一个XmlPullParser.START_TAG标签
            while (xrp.next() != XmlResourceParser.START_TAG) {
            }
            // 遍历下一个标签
            xrp.next();
            // 未到结束标签
            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                // Skips text and whitespace to the next start tag; reaching the end of the
                // document returns what has been collected so far.
                while (true) {
                    // 找到开始标签
                    if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                        break;
                    }
                    if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        xrp.close();
                        return data;
                    }
                    xrp.next();
                }
                // 是<timezone>标签
                if (xrp.getName().equals(TIMEZONE_KEY)) {
                    // 第一个属性是id
                    String id = xrp.getAttributeValue(0);
                    // 第二个属性是gmt属性
                    String gmt = xrp.getAttributeValue(1);
                    // 标签的文本内容
                    String mAdapter = xrp.nextText();
                    // id and gmt were read by attribute position 0 and 1, so each timezone element
                    // must list them in that order.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put(ID_KEY, id);
                    map.put(ADAPTER_KEY, mAdapter);
                    map.put(GMT_KEY, gmt);
                    data.add(map);
                }
                // After nextText the parser already sits on the element's end tag; for an element
                // with any other name, this loop moves forward to the next end tag.
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    xrp.next();
                }
                // 取下一个标签
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            // Parse and read errors are logged, and the entries collected before the error are
            // still returned.
            Logger.error(TAG, "Ill-formatted timezones.xml file");
        } catch (IOException e) {
            Logger.error(TAG, "Unable to read timezones.xml file");
        } finally {
            // The parser is closed on every path, including after an error.
            if (xrp != null) {
                xrp.close();
            }
        }
        return data;
    }


}
