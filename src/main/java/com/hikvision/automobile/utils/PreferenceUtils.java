/*
 * Static wrappers around SharedPreferences. The typed put and get methods all use the single
 * private preferences file PREFS_NAME, and each put is written with commit, so it blocks until
 * stored and returns whether the write succeeded. Object storage works separately: saveObject
 * Java-serializes a value, Base64-encodes it and stores the text, and getObject reverses those
 * steps, both in a preferences file the caller picks, which by default has the same name as the
 * key. isGuideActivity reads a '|'-separated list of names from the main file, and no state is
 * held between calls.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 参数存储工具类
 */
public class PreferenceUtils {

    public static final String PREFS_NAME = "hikvision_pre";

    public static final String KEY_CURRENT_NAME = "currentName";

    /** 是否是引导页  */
    private static final String KEY_GUIDE_ACTIVITY = "guide_activity";

    /** 私有构造 */
    private PreferenceUtils() {
        // Throwing even from inside the class keeps it from ever being instantiated, including
        // through reflection.
        throw new AssertionError();
    }
    /** 保存当前名称 */
    public static boolean saveCurrentName( Context context, String currentName ){
        // Stored under KEY_CURRENT_NAME in PREFS_NAME; getCurrentName returns null if nothing was
        // saved.
        return putString( context, KEY_CURRENT_NAME, currentName );
    }
    /** 获得当前名称 */
    public static String getCurrentName( Context context){
        return getString( context,KEY_CURRENT_NAME );
    }

    /**
     * 存储字符串
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns false if the write failed; called on the main
        // thread it blocks that thread on disk I/O.
        return editor.commit();
    }

    /**
     * 获得字符串的值
     */
    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    /**
     * 获得字符串的值
     */
    public static String getString(Context context, String key, String defvalue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return preferences.getString(key, defvalue);
    }

    /**
     * 存储int
     */
    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    /**
     * 获得Int
     */
    public static int getInt(Context context, String key) {
        // The default is -1, so a stored -1 and a missing key read the same; pass an explicit
        // default when -1 is a valid value.
        return getInt(context, key, -1);
    }

    /**
     * 获得Int的值
     */
    public static int getInt(Context context, String key, int
            defvalue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(key, defvalue);
    }

    /**
     * 存储long的值
     */
    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * 获得long
     */
    public static long getLong(Context context, String key) {
        // As with getInt, -1 is returned both for a missing key and a stored -1.
        return getLong(context, key, -1);
    }

    /**
     * 获得long
     */
    public static long getLong(Context context, String key, long defvalue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getLong(key, defvalue);
    }

    /**
     * 存储float
     */
    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    /**
     * 获得float
     */
    public static float getFloat(Context context, String key) {
        // A missing key reads as -1.0f, indistinguishable from a stored -1.
        return getFloat(context, key, -1);
    }

    /**
     * 获得float
     */
    public static float getFloat(Context context, String key, float defvalue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defvalue);
    }

    /**
     * 存储boolean
     */
    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * 获得boolean
     */
    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return getBoolean(context, key, false);
    }

    /**
     * 获得boolean
     */
    public static boolean getBoolean(Context context, String key, boolean defvalue) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defvalue);
    }

    public static boolean isGuideActivity(Context context, String activityName) {
        // A null or empty name never matches.
        if (context == null || activityName == null || "".equalsIgnoreCase(activityName)) {
            return false;
        } else {
            SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String activitys = preferences.getString(KEY_GUIDE_ACTIVITY, "");
            // The stored value is split on a literal '|' (escaped because split takes a regex),
            // e.g. "MainActivity|SettingsActivity" gives two names, each compared
            // case-insensitively.
            String[] activityArr = activitys.split("\\|");
            for (String tempName : activityArr) {
                if (activityName.equalsIgnoreCase(tempName))
                    return true;
            }
            return false;
        }
    }

    /**
     * 存储对象
     */
    public static <T> void saveObject(Context context, T object, String keyName) {
        // The key is also used as the preferences file name, so each object gets its own file and
        // these entries are not in PREFS_NAME; remove them with removeFromPrefs(context, keyName,
        // keyName).
        saveObject(context, object, keyName, keyName);
    }

    public static <T> void saveObject(Context context, T object, String prefsName, String keyName) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        ObjectOutputStream objectOutputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // The object graph must be Serializable; otherwise writeObject throws
            // NotSerializableException, an IOException, which is logged and nothing is stored.
            objectOutputStream.writeObject(object);
            // Base64 turns the binary stream into text that putString can hold.
            String objectString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(keyName, objectString);
            // The method returns nothing, so commit's result is not passed on to callers.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.flush();
                    objectOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获得存储的对象
     */
    public static <T> T getObject(Context context, String keyName) {
        return getObject(context, keyName, keyName);
    }

    /**
     * Must be called with the same prefsName and keyName that saveObject used.
     */
    public static <T> T getObject(Context context, String prefsName, String keyName) {
        T t = null;
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        String stringObj = preferences.getString(keyName, "");
        ByteArrayInputStream byteArrayInputStream;
        ObjectInputStream objectInputStream = null;
        try {
            byte[] objectByte = Base64.decode(stringObj, Base64.DEFAULT);
            byteArrayInputStream = new ByteArrayInputStream(objectByte);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            // The cast is unchecked: T is erased, so an object of another class fails only with
            // ClassCastException where the caller assigns the result.
            t = (T) objectInputStream.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectInputStream != null)
                    objectInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // null means no object was read: an IOException while reading the stream or a class that
        // cannot be found is logged and reported this way.
        return t;
    }

    /**
     * Removes from PREFS_NAME only; entries written by saveObject live in their own files.
     */
    public static boolean remove(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Use this for keys stored in another preferences file, such as those written by saveObject.
     */
    public static boolean removeFromPrefs(Context context, String prefsName, String key) {
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        return editor.commit();
    }

}
