/*
 * Static helpers for a dashcam-style media app, covering four jobs. It sorts files into type codes
 * and derives thumbnail, text, cache and GPS names and URLs from recording names. It parses the
 * date and time fields in underscore-separated base names into display text or epoch milliseconds.
 * It also reads, writes, copies, sizes and deletes files and trees, and decodes a fixed-layout
 * binary GPS header fetched over HTTP or read from a local file. Every delete path goes through
 * deleteFile, which for MP4 and JPEG paths first tries to remove the matching MediaStore row, then
 * falls back to rename-and-delete. The name parsers share one layout: 2 to 4 "_" fields, an
 * 8-character date and a 4, 6 or 9-character time.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class FileUtil {

    public static final String TAG = FileUtil.class.getSimpleName();


    /**
     * Codes returned by getFileType. A path that does not exist gets -1, which is not one of these
     * constants.
     */
    public static final int TYPE_DIRECTORY = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_MISC = 4;
    public static final int TYPE_HIDDEN = 5;
    public static final int TYPE_APK = 6;
    public static final int TYPE_SUBTITLE = 7;
    public static final int TYPE_UNKNOWN = 99;


    /**
     * Works only on a path that exists; otherwise it returns -1. The name is upper-cased with
     * Locale.US, so "clip.Mp4" is tested as "CLIP.MP4" and all suffix checks ignore case.
     */
    public static int getFileType(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            String fileName = file.getName();
            fileName = fileName.toUpperCase(Locale.US);
            // This check runs before the directory check, so a directory named ".thumbs" is
            // reported as TYPE_HIDDEN, not TYPE_DIRECTORY.
            if (fileName.startsWith(".")) {
                return TYPE_HIDDEN;
            }
            if (file.isDirectory()) {
                return TYPE_DIRECTORY;
            }
            // A name with no dot, such as "README", skips every extension check and ends as
            // TYPE_UNKNOWN.
            if (fileName.lastIndexOf(".") != -1) {
                if (fileName.endsWith(".SRT")
                        || fileName.endsWith(".SSA")
                        || fileName.endsWith(".ASS")
                        || fileName.endsWith(".IDX")) {
                    return TYPE_SUBTITLE;
                }
                if (fileName.endsWith(".APK")) {
                    return TYPE_APK;
                }
                // Subtitle and APK suffixes were already handled, so only the remaining extensions
                // reach MediaTypeUtil. Kinds it knows that are not video, audio or image fall
                // through to TYPE_UNKNOWN.
                MediaTypeUtil.FileTypeInfo fileExt = MediaTypeUtil.getFileType(fileName);
                if (fileExt != null) {
                    if (MediaTypeUtil.isVideoType(fileExt.fileType)) {
                        return TYPE_VIDEO;
                    } else if (MediaTypeUtil.isAudioType(fileExt.fileType)) {
                        return TYPE_AUDIO;
                    } else if (MediaTypeUtil.isImageType(fileExt.fileType)) {
                        return TYPE_IMAGE;
                    }
                }
            }
            return TYPE_UNKNOWN;
        }
        return -1;
    }

    /**
     * A case-insensitive suffix test on the path text only; the file need not exist. filePath must
     * be non-null, since toLowerCase is called on it.
     */
    public static boolean isMp4(String filePath) {
        return filePath.toLowerCase(Locale.US).endsWith(".mp4");
    }

    /**
     * Accepts both ".jpg" and ".jpeg" in any case, so "A.JPEG" matches. Like isMp4, it is the test
     * deleteFile uses to pick the MediaStore images table.
     */
    public static boolean isJpeg(String filePath) {
        return filePath.toLowerCase(Locale.US).endsWith(".jpg") ||
                filePath.toLowerCase(Locale.US).endsWith(".jpeg");
    }

    /**
     * Strips the directory and the last extension only when the last '/' comes before the last
     * '.'. So "/a/b/ch1_20190102_1030.mp4" gives "ch1_20190102_1030". A name with no dot, such as
     * "/a/b", or a dot only in a directory, such as "x.v2/file", is returned unchanged,
     * directories included.
     */
    public static String getBaseName(String fileName) {
        if (StringUtils.isEmpty(fileName)) {
            return "";
        }
        if (fileName.lastIndexOf(".") != -1) {
            // When there is no '/', lastIndexOf returns -1 and the +1 below starts the substring
            // at 0.
            if (fileName.lastIndexOf("/") <= fileName.lastIndexOf(".")) {
                fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.lastIndexOf("."));
            }
        }
        return fileName;
    }

    /**
     * When FirmwareUtil.isC4Model() is true, the path is used as a request URL and a query string
     * is appended. Otherwise the last extension is swapped, so "dir/a.mp4" becomes "dir/a.thm". A
     * path with no dot gives "".
     */
    public static String getThumbPath(String filePath) {
        String thumbPath;
        if (FirmwareUtil.isC4Model()) {
            thumbPath = filePath + "?custom=1&cmd=4001";
        } else {
            int idx = filePath.lastIndexOf(".");
            if (idx == -1)
                return "";
            thumbPath = filePath.substring(0, idx) + ".thm";
        }
        return thumbPath;
    }

    /**
     * Swaps the last extension for ".thm", so "a.b.mp4" becomes "a.b.thm". A name with no dot
     * gives "".
     */
    public static String toThumbName(String fileName) {
        String thumbName;
        int idx = fileName.lastIndexOf(".");
        if (idx == -1)
            return "";
        thumbName = fileName.substring(0, idx) + ".thm";
        return thumbName;
    }

    /**
     * Same as toThumbName but with ".txt": "clip.mp4" becomes "clip.txt", and a name with no dot
     * gives "".
     */
    public static String toTxtName(String fileName) {
        String txtName;
        int idx = fileName.lastIndexOf(".");
        if (idx == -1)
            return "";
        txtName = fileName.substring(0, idx) + ".txt";
        return txtName;
    }

    /**
     * The base name (directory and extension removed) is joined straight onto CACHE_DIR with no
     * separator added. "/x/clip.mp4" becomes CACHE_DIR + "clip".
     */
    public static String getCacheFilePath(String filePath) {
        return AppConfig.CACHE_DIR + getBaseName(filePath);
    }

    /**
     * gpsName should have no extension, since ".txt" is appended. The host comes from the current
     * DeviceClient server IP at call time.
     */
    public static String getGpsUrl(String gpsName) {
        return "http://" + DeviceClient.getInstance().getServerIp() + "/SMCAR/DOWNLOAD/mnt/mmc01/GPS/" + gpsName + ".txt";
    }

    /**
     * Text after the last '/'. With no '/', the index math starts at 0 and the whole string is
     * returned.
     */
    public static String getFileName(String filePath) {
        return filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
    }

    /**
     * Returns the four characters just before the last dot: "abcd1234.mp4" gives "1234". With
     * fewer than four characters before the dot, or no dot at all, substring gets a negative start
     * and throws StringIndexOutOfBoundsException.
     */
    public static String getTrailingFourChars(String str) {
        return str.substring(str.lastIndexOf(".") - 4, str.lastIndexOf("."));
    }

    /**
     * Picks the time field of the base name. With 2 fields it is the second field; with 3 or 4
     * fields it is the third, since the first is a channel prefix. "ch1_20190102_103015_001.mp4"
     * gives "103015", formatted as "10:30:15".
     */
    public static String getGpsTimeText(String fileName) {
        String str = getBaseName(fileName);
        String[] paths = str.split("_");
        String time = "";
        if (paths.length == 4 || paths.length == 3 || paths.length == 2) {
            String s;
            if (paths.length == 2) {
                s = paths[1];
            } else {
                s = paths[2];
            }
            // 4 characters become HH:mm, 6 become HH:mm:ss, and 9 become HH:mm:ss:SSS. Any other
            // length, or a field count outside 2 to 4, leaves the empty string.
            if (s.length() == 4) {
                time = s.substring(0, 2) + ":" + s.substring(2, s.length());
            } else if (s.length() == 6) {
                time = s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, s.length());
            } else if (s.length() == 9) {
                time = s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, 6) + ":" + s.substring(6, s.length());
            }
        }
        return time;
    }

    /**
     * Builds "yyyy-MM-dd HH:mm[:ss[:SSS]]" from the date and time fields, chosen the same way as
     * in getGpsTimeText. A 4, 6 or 9-character time gives text 16, 19 or 23 characters long,
     * matching the three length branches of parseDateTime. "ch1_20190102_103015.mp4" gives
     * "2019-01-02 10:30:15".
     */
    public static String getStartTimeText(String fileName) {
        String str = getBaseName(fileName);
        String[] paths = str.split("_");
        String time = "";
        if (paths.length == 4 || paths.length == 3 || paths.length == 2) {
            String s;
            String d;
            if (paths.length == 2) {
                s = paths[1];
                d = paths[0];
            } else {
                s = paths[2];
                d = paths[1];
            }
            // The date must be exactly 8 characters (yyyyMMdd) or the whole result is "", even
            // when the time field is valid.
            if (d.length() != 8) {
                return "";
            }
            if (s.length() == 4) {
                time = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, d.length()) + " "
                        + s.substring(0, 2) + ":" + s.substring(2, s.length());
            } else if (s.length() == 6) {
                time = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, d.length()) + " "
                        + s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, s.length());
            } else if (s.length() == 9) {
                time = d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, d.length()) + " "
                        + s.substring(0, 2) + ":" + s.substring(2, 4) + ":" + s.substring(4, 6) + ":"
                        + s.substring(6, s.length());
            }
        }
        return time;
    }

    /**
     * Returns only the "yyyy-MM-dd" part, taking the date from field 0 when there are 2 fields and
     * from field 1 otherwise. "20190102_1030.jpg" gives "2019-01-02".
     */
    public static String getDateText(String fileName) {
        String str = getBaseName(fileName);
        String[] paths = str.split("_");
        String date = "";
        if (paths.length == 4 || paths.length == 3 || paths.length == 2) {
            String s;
            if (paths.length == 2) {
                s = paths[0];
            } else {
                s = paths[1];
            }
            if (s.length() != 8) {
                return "";
            }
            date = s.substring(0, 4) + "-" + s.substring(4, 6) + "-" + s.substring(6, s.length());
        }
        return date;
    }

    /**
     * Turns a recording name into epoch milliseconds in the device's default time zone, returning
     * 0 for layouts it rejects. The name must contain a dot, or the substring call throws. Only a
     * 4 or 6-character time is accepted, so the 9-character times the text helpers handle give 0
     * here. "ch1_20190102_103015.mp4" gives 2 Jan 2019 10:30:15.000 local time.
     */
    public static long parseFileTime(String fileName) {
        // A name without a known prefix gets "ch1_" so that it has 3 fields. "20190102_1030.mp4"
        // is then parsed as "ch1_20190102_1030".
        if (!(fileName.startsWith("ch") || fileName.startsWith("VC") || fileName.startsWith("SC"))) {
            fileName = "ch1_" + fileName;
        }
        Calendar c = Calendar.getInstance();
        String path = fileName.substring(0, fileName.lastIndexOf("."));
        String[] paths = path.split("_");
        if (paths.length == 4 || paths.length == 3) {
            int second = 0;
            // With an 8-character date and a 4-character time, seconds stay 0. A 6-character time
            // supplies the seconds from its last two digits, and any other combination is logged
            // and gives 0.
            if (!(paths[1].length() == 8 && paths[2].length() == 4)) {
                if (paths[1].length() == 8 && paths[2].length() == 6) {
                    second = StringUtils.parseIntSafe(paths[2].substring(4, 6));
                } else {
                    Logger.error(TAG, "time format is error");
                    return 0;
                }
            }
            int year = StringUtils.parseIntSafe(paths[1].substring(0, 4));
            // Calendar months count from 0, so "01" (January) becomes 0.
            int month = StringUtils.parseIntSafe(paths[1].substring(4, 6)) - 1;
            int day = StringUtils.parseIntSafe(paths[1].substring(6, 8));
            int hour = StringUtils.parseIntSafe(paths[2].substring(0, 2));
            int minute = StringUtils.parseIntSafe(paths[2].substring(2, 4));
            // Millisecond is cleared after this because Calendar.getInstance() starts from the
            // current time. Without that, the current millisecond would leak into the result.
            c.set(year, month, day, hour, minute, second);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        } else {
            Logger.error(TAG, "get device file time error:" + fileName);
            return 0;
        }
    }

    /**
     * Formats epoch millis in the default time zone with Locale.CHINA symbols. A new formatter is
     * built on each call, so no formatter state is shared between callers.
     */
    public static String formatTime(long time, String format) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        return dateFormat.format(c.getTime());
    }

    /**
     * An unparseable text gives 0, the same value as the epoch itself, so callers cannot tell a
     * failure from a real zero time.
     */
    public static long parseTime(String timeText, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.CHINA);
        long time = 0;
        try {
            time = dateFormat.parse(timeText).getTime();
        } catch (ParseException e) {
        }
        return time;
    }

    /**
     * Chooses the pattern from the text length: 23 gives "yyyy-MM-dd HH:mm:ss:SSS", 19 gives
     * seconds, and any other length is tried as "yyyy-MM-dd HH:mm". A parse failure returns 0.
     */
    public static long parseDateTime(String dateTime) {
        SimpleDateFormat dateFormat;
        long time = 0;
        try {
            if (dateTime.length() == 23) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.CHINA);
                time = dateFormat.parse(dateTime).getTime();
            } else if (dateTime.length() == 19) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
                time = dateFormat.parse(dateTime).getTime();
            } else {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                time = dateFormat.parse(dateTime).getTime();
            }
        } catch (ParseException e) {

        }

        return time;
    }

    /**
     * Reads a three-character fourth field as an integer, so "ch1_20190102_1030_007.mp4" gives 7.
     * Other layouts give 0, and a non-numeric field such as "abc" throws NumberFormatException
     * from Integer.parseInt.
     */
    public static int getFileIndex(String fileName) {
        String str = getBaseName(fileName);
        String[] paths = str.split("_");
        if (paths.length == 4 && paths[3].length() == 3) {
            return Integer.parseInt(paths[3]);
        }
        return 0;
    }

    /**
     * Loads the whole file into memory. It returns null for an empty path or on any IOException,
     * including a missing file (FileNotFoundException).
     */
    public static byte[] readFileBytes(String filePath) {
        byte[] data = null;
        if (!StringUtils.isEmpty(filePath)) {
            FileInputStream fileInputStream = null;
            ByteArrayOutputStream bos = null;
            try {
                File file = new File(filePath);
                fileInputStream = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                // The 1 KB buffer only sets the chunk size; the byte count comes from read's
                // return value, so a short last chunk is copied exactly.
                byte[] buffer = new byte[1024];
                int readLen;
                while ((readLen = fileInputStream.read(buffer)) != -1) {
                    bos.write(buffer, 0, readLen);
                }
                data = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return data;
    }

    /**
     * Creates dir if needed and overwrites dir/fileName with data. Failures are only printed, and
     * there is no return value.
     */
    public static void writeFileToDir(byte[] data, String dir, String fileName) {
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            File path = new File(dir);
            // A failed mkdirs is only logged; opening the output stream then fails and is caught
            // below.
            if (!path.exists() && !path.mkdirs()) {
                Logger.debug(TAG, "mkdirs() return false");
            }
            File file = new File(dir + File.separator + fileName);
            fileOutputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
            bufferedOutputStream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A missing file is created first, parents included, through createFile. An existing one is
     * truncated when FileOutputStream opens it, so the result holds only data.
     */
    public static void writeFile(byte[] data, String fileName) {
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(fileName);
            if (!fileExists(fileName)) {
                createFile(fileName);
            }
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Any exception, including the NullPointerException that new File(null) throws, gives false
     * instead of propagating.
     */
    public static boolean fileExists(String filePath) {
        boolean isfileExists;
        try {
            File file = new File(filePath);
            isfileExists = file.exists();
        } catch (Exception e) {
            isfileExists = false;
        }
        return isfileExists;
    }


    /**
     * Sums file lengths depth-first; the directory entries themselves add nothing. listFiles
     * returns null for a plain file, so passing a file returns its own length. A null folder gives
     * 0.
     */
    public static long getFolderSize(File folder) {
        long size = 0;
        try {
            if (folder != null) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isDirectory()) {
                            size += getFolderSize(f);
                        } else {
                            size += f.length();
                        }
                    }
                } else {
                    // Reached for a plain file, or a directory that could not be listed. For the
                    // latter, length() of a directory is not its content size.
                    size = folder.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Like getFolderSize, but a path whose absolute form appears exactly in noScan adds 0, along
     * with everything under it. A null noScan excludes nothing.
     */
    public static long getSizeExcluding(File folder, List<String> noScan) {
        long size = 0;
        try {
            // The match is exact string equality on the absolute path, so "/sd/a/" in noScan does
            // not exclude "/sd/a".
            if (folder != null && (noScan == null || !noScan.contains(folder.getAbsolutePath()))) {
                File[] files = folder.listFiles();
                if (files != null) {
                    for (File f : files) {
                        size += getSizeExcluding(f, noScan);
                    }
                } else {
                    size = folder.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Depth-first removal. Children go first, then the directory is removed only if a fresh
     * listing is empty. One undeletable child therefore keeps every ancestor directory. Each
     * removal goes through deleteFile, so MP4 and JPEG entries also lose their MediaStore rows.
     */
    public static void deleteRecursively(String path) {
        if (!StringUtils.isEmpty(path)) {
            try {
                File f = new File(path);
                if (f.isDirectory()) {
                    File[] children = f.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            deleteRecursively(child.getAbsolutePath());
                        }
                    }
                }
                // The tree is re-checked after the loop because children were just removed. The
                // second listFiles reflects what actually went.
                if (!f.isDirectory()) {
                    deleteFile(f);
                } else {
                    File[] files = f.listFiles();
                    if (files != null) {
                        if (files.length == 0) {
                            deleteFile(f);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same walk as deleteRecursively, but any path listed in noScan is skipped with its subtree.
     * The top path is compared as given and children by absolute path. A skipped child leaves its
     * parent non-empty, so the parent is kept too.
     */
    public static void deleteExcluding(String path, List<String> noScan) {
        if (!StringUtils.isEmpty(path) && (noScan == null || !noScan.contains(path))) {
            try {
                File f = new File(path);
                if (f.isDirectory()) {
                    File[] children = f.listFiles();
                    if (children != null) {
                        for (File child : children) {
                            deleteExcluding(child.getAbsolutePath(), noScan);
                        }
                    }
                }
                if (!f.isDirectory()) {
                    deleteFile(f);
                } else {
                    File[] files = f.listFiles();
                    if (files != null) {
                        if (files.length == 0) {
                            deleteFile(f);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flattens a tree into its regular files and skips any directory named "cache" (any case) at
     * every depth. A directory that cannot be listed adds nothing.
     */
    public static List<File> listFilesRecursive(File directory) {
        List<File> list = new ArrayList<>();
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && file.getName().equalsIgnoreCase("cache")) {
                    continue;
                }
                if (file.isDirectory()) {
                    list.addAll(listFilesRecursive(file));
                } else {
                    list.add(file);
                }
            }
        }
        // File.equals compares path strings, so rtsp.mp4 is dropped only when the listing produced
        // exactly ROOT_DIR + separator + "rtsp.mp4". It runs at every recursion level, which only
        // matters for the level holding that path.
        list.remove(new File(AppConfig.ROOT_DIR + File.separator + "rtsp.mp4"));
        return list;
    }


    /**
     * For MP4 and JPEG paths it first deletes the MediaStore row whose _data column equals the
     * absolute path. If exactly one row goes, it returns true without touching the file itself
     * here. Otherwise (0 rows, several rows, or an exception), and for every other file, it
     * renames the file to its path plus the current millis and deletes the renamed file. A failed
     * rename returns false.
     */
    public static boolean deleteFile(File file) {
        boolean success = true;
        // isMp4 and isJpeg look at the name only, so a directory named "x.mp4" also takes the
        // MediaStore branch.
        if (isMp4(file.getAbsolutePath())) {
            try {
                int num = MyApplication.getContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{file.getAbsolutePath()});
                Logger.info(TAG, "num = " + num);
                // A count other than 1 is not treated as success, even when rows were removed, and
                // falls through to the filesystem delete.
                if (num == 1) {
                    return true;
                }
            } catch (Exception e) {
                Logger.error(TAG, "delete file exception = " + e.getMessage());
            }
            // The temporary name is the original path with System.currentTimeMillis() appended, so
            // "/x/a.mp4" becomes "/x/a.mp4" followed by digits, in the same directory.
            File map = new File(file.getAbsolutePath() + System.currentTimeMillis());
            success = file.renameTo(map);
            if (success) {
                success = map.delete();
            }
        } else if (isJpeg(file.getAbsolutePath())) {
            try {
                int num = MyApplication.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{file.getAbsolutePath()});
                Logger.info(TAG, "num = " + num);
                if (num == 1) {
                    return true;
                }
            } catch (Exception e) {
                Logger.error(TAG, "delete file exception = " + e.getMessage());
            }
            File map = new File(file.getAbsolutePath() + System.currentTimeMillis());
            success = file.renameTo(map);
            if (success) {
                success = map.delete();
            }
        } else {
            File map = new File(file.getAbsolutePath() + System.currentTimeMillis());
            success = file.renameTo(map);
            if (success) {
                success = map.delete();
            }
        }
        return success;
    }

    /**
     * Path-based form of deleteFile that returns false at once for an empty or missing path. The
     * result starts false, so it is true only after a MediaStore single-row delete or a successful
     * rename plus delete.
     */
    public static boolean deleteFileByPath(String path) {
        if (TextUtils.isEmpty(path) || !fileExists(path)) {
            return false;
        }
        boolean successs = false;
        File file = new File(path);
        if (isMp4(file.getAbsolutePath())) {
            try {
                int num = MyApplication.getContext().getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{file.getAbsolutePath()});
                Logger.info(TAG, "num = " + num);
                if (num == 1) {
                    return true;
                }
            } catch (Exception e) {
                Logger.error(TAG, "delete file exception = " + e.getMessage());
            }
            File map = new File(file.getAbsolutePath() + System.currentTimeMillis());
            boolean renameResult = file.renameTo(map);
            if (renameResult) {
                successs = map.delete();
            }
        } else if (isJpeg(file.getAbsolutePath())) {
            try {
                int num = MyApplication.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data= ?", new String[]{file.getAbsolutePath()});
                Logger.info(TAG, "num = " + num);
                if (num == 1) {
                    return true;
                }
            } catch (Exception e) {
                Logger.error(TAG, "delete file exception = " + e.getMessage());
            }
            File map = new File(file.getAbsolutePath() + System.currentTimeMillis());
            boolean renameResult = file.renameTo(map);
            if (renameResult) {
                successs = map.delete();
            }
        } else {
            File map = new File(file.getAbsolutePath() + System.currentTimeMillis());
            boolean renameResult = file.renameTo(map);
            if (renameResult) {
                successs = map.delete();
            }
        }

        return successs;
    }

    /**
     * Renames inside destPath. It does nothing and returns false if either name is empty, the
     * names are equal, or oldName does not exist. An existing file already named newName is
     * removed first.
     */
    public static boolean renameFile(String destPath, String oldName, String newName) {
        boolean success = false;
        if (!StringUtils.isEmpty(oldName) && !StringUtils.isEmpty(newName) && !oldName.equals(newName)) {
            File oldFile = new File(destPath, oldName);
            if (oldFile.exists()) {
                File newFile = new File(destPath, newName);
                // The old target is removed with plain File.delete, not deleteFile, so any
                // MediaStore row for it is left alone. A failed delete is only logged before
                // renameTo is tried.
                if (newFile.exists()) {
                    boolean ret = newFile.delete();
                    if (!ret) {
                        Logger.debug(TAG, "delete() return false");
                    }
                }
                success = oldFile.renameTo(newFile);
            }
        }
        return success;
    }

    /**
     * Returns the name of the first entry listFiles gives in firmwareDir. listFiles promises no
     * order, so with several entries the choice is arbitrary. A missing or empty directory, a
     * non-directory, or an exception gives "V0.0.0".
     */
    public static String getFirmwareVersion(String firmwareDir) {
        if (!StringUtils.isEmpty(firmwareDir)) {
            try {
                File root = new File(firmwareDir);
                if (root.exists()) {
                    if (root.isDirectory()) {
                        File[] children = root.listFiles();
                        if (children == null || children.length <= 0) {
                            return "V0.0.0";
                        }
                        // Only children[0] is read, so the directory is expected to hold one entry
                        // whose name is the version text.
                        File version = children[0];
                        String name = version.getName();
                        return name;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "V0.0.0";
    }

    /**
     * Writes bitmap as a JPEG to filePath, replacing any existing file. quality goes straight to
     * Bitmap.compress, whose range is 0 to 100. dir is not derived from filePath, so callers pass
     * its parent.
     */
    public static void saveBitmap(Bitmap bitmap, String dir, String filePath, int quality) {
        if (bitmap == null) {
            Logger.debug(TAG, "saveBitmap null " + filePath);
            return;
        }
        File file = new File(filePath);
        // The old file goes through deleteFile, which for a .jpg path also drops its MediaStore
        // row before the new bytes are written.
        if (fileExists(filePath)) {
            deleteFile(file);
        }

        // Parent creation comes after the delete and before the stream opens. Without it,
        // FileOutputStream fails for a new directory.
        File path = new File(dir);
        if (!path.exists()) {
            boolean ret = path.mkdirs();
            if (!ret) {
                Logger.debug(TAG, "mkdirs() return false");
            }
        }

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // Compression writes directly into the file stream; the flush below pushes any
            // buffered bytes out before close.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hashes a regular file in 1 KB chunks and returns the MD5 as 32 lowercase hex characters.
     * Directories, missing files and any exception give "".
     */
    public static String getMd5(File file) {
        if (!file.isFile()) {
            return "";
        }
        byte[] buffer = new byte[1024];
        int len;
        FileInputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            // digest() also resets the MessageDigest, but the instance is not reused after this.
            return bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Lowercase hex with two digits per byte: {0x0A, (byte) 0xFF} gives "0aff". Null or empty
     * input gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder("");
        if (bytes == null || bytes.length <= 0) {
            return "";
        }
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative byte such as -1 into 255. Without it, toHexString
            // would print "ffffffff".
            String hv = Integer.toHexString(b & 0xFF);
            // Single-digit values such as 0x0A come out as "a", so a leading "0" keeps every byte
            // at two characters.
            if (hv.length() < 2) {
                hex.append(0);
            }
            hex.append(hv);
        }
        return hex.toString();
    }

    /**
     * Copies src to dst in 5 KB chunks, overwriting dst. Errors are only printed, so callers check
     * dst afterwards, as moveToRootDir does by comparing lengths.
     */
    public static void copyFile(File src, File dst) {
        FileInputStream fin = null;
        BufferedInputStream bufin = null;
        OutputStream fos = null;
        BufferedOutputStream bufos = null;
        try {
            fin = new FileInputStream(src);
            bufin = new BufferedInputStream(fin);
            fos = new FileOutputStream(dst);
            bufos = new BufferedOutputStream(fos);
            byte[] buffer = new byte[5 * 1024];
            int len;
            while ((len = bufin.read(buffer)) != -1) {
                bufos.write(buffer, 0, len);
            }
            // This flush is needed because the finally block closes fos before bufos. Without it,
            // the buffered tail would be flushed into a closed stream and lost.
            bufos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (bufin != null) {
                try {
                    bufin.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
            if (bufos != null) {
                try {
                    bufos.close();
                } catch (IOException ie) {
                    ie.printStackTrace();
                }
            }
        }
    }

    /**
     * Leaves an empty file at fileName: missing parents are created and an existing file is
     * deleted through deleteFile and created again. fileName must have a parent part. For a bare
     * name getParent() is null, new File(null) throws NullPointerException, and only IOException
     * is caught.
     */
    public static boolean createFile(String fileName) {
        boolean ret = false;
        try {
            File file = new File(fileName);
            // ret is only set when the parent is missing. When it exists, ret stays false until a
            // later step sets it.
            File dir = new File(file.getParent());
            if (!dir.exists()) {
                ret = dir.mkdirs();
                if (!ret) {
                    Logger.error(TAG, "mkdirs() return false " + dir.getPath());
                    return false;
                }
            }
            // An existing file is removed through deleteFile, so an MP4 or JPEG also loses its
            // MediaStore row.
            if (file.exists()) {
                ret = deleteFile(file);
                if (!ret) {
                    Logger.error(TAG, "deleteFile return false " + fileName);
                    return false;
                }
            }
            // If the file still exists here, createNewFile is skipped and ret keeps deleteFile's
            // result.
            if (!file.exists()) {
                ret = file.createNewFile();
            }
            if (!ret) {
                Logger.error(TAG, "createNewFile() return false " + fileName);
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Free bytes on the filesystem holding path. A missing path falls back to the external storage
     * root.
     */
    public static long getAvailableSize(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Both values are long, so the product does not overflow int. 1,000,000 blocks of 4096
        // bytes is 4,096,000,000, beyond int range.
        return availableBlocks * blockSize;
    }

    /**
     * Fetches a GPS file over HTTP and decodes its first 24 bytes into four strings. [0] is the
     * start time as "h/1,m/1,s/1", [1] is one character from byte 22, [2] is the end time, and [3]
     * is one character from byte 23. A non-200 response, an empty body, a body under 24 bytes, a
     * wrong start code or an IOException gives null.
     */
    public static String[] fetchGpsInfo(String url) {
        String[] gpsInfos = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL gpsUrl = new URL(url);
            conn = (HttpURLConnection) gpsUrl.openConnection();
            // Waits 10 s to connect and 6 s for each read before an IOException ends the attempt
            // with null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(6000);
            conn.setDoInput(true);
            int respCode = conn.getResponseCode();
            if (200 == respCode) {
                is = conn.getInputStream();
                byte[] process = new byte[30];
                int total = 0;
                int n;
                // Each read fills only the space still free in the 30-byte buffer, so bytes from
                // earlier reads are never overwritten. The loop ends at 24 bytes or at end of
                // stream.
                while (total < 24 && (n = is.read(process, total, process.length - total)) > 0) {
                    total += n;
                }
                // total is 0 when the body was empty. That branch just disconnects, leaving the
                // null result.
                if (total > 0) {
                    if (total < 24) {
                        Logger.error(TAG, "data length is not correct!");
                        return null;
                    }
                    // Bytes 2 and 3 form one 16-bit value with byte 3 as the high byte, and it
                    // must equal 58111 or null is returned. Reads repeat until the bytes used
                    // below (bytes 0 to 23) have arrived.
                    byte[] byHead = {process[3], process[2]};
                    String verTwos = StringUtils.bytesToHex(byHead);
                    int version = Integer.valueOf(verTwos, 16);
                    if (version != 58111) {
                        Logger.error(TAG, "start code is not correct!");
                        return null;
                    }
                    // Times are stored in hundredths of a second
                    byte[] btime = {process[14], process[15], process[16], process[17]};
                    String time = StringUtils.bytesToHex(btime);
                    int ntime = Integer.valueOf(time, 16);
                    // Dividing by 360000 hundredths per hour gives the hour, and the remainders
                    // give the minute and second; the fractional hundredths are dropped. 3,723,450
                    // gives 10, then 123,450 / 6000 gives 20, then 3450 / 100 gives 34, so
                    // "10/1,20/1,34/1".
                    String startTimeHour = ntime / (100 * 60 * 60) + "/1";
                    String startTimeMinute = ntime % (100 * 60 * 60) / (100 * 60) + "/1";
                    String startTimeSecond = ntime % (100 * 60) / (100) + "/1";

                    byte[] byEndTime = {process[18], process[19], process[20], process[21]};
                    String endTime = StringUtils.bytesToHex(byEndTime);
                    int nEndTime = Integer.valueOf(endTime, 16);
                    String endTimeHour = nEndTime / (100 * 60 * 60) + "/1";
                    String endTimeMinute = nEndTime % (100 * 60 * 60) / (100 * 60) + "/1";
                    String endTimeSecond = nEndTime % (100 * 60) / (100) + "/1";

                    // One byte becomes two hex digits and then a value from 0 to 255 taken as a
                    // char, so 0x41 gives "A".
                    byte[] byTStr = {process[22]};
                    String tv = StringUtils.bytesToHex(byTStr);
                    int nTv = Integer.valueOf(tv, 16);
                    String strType = String.valueOf((char) nTv);

                    byte[] byeStr = {process[23]};
                    String ev = StringUtils.bytesToHex(byeStr);
                    int nev = Integer.valueOf(ev, 16);
                    String strEType = String.valueOf((char) nev);
                    String gpsStartTime = startTimeHour + "," + startTimeMinute + "," + startTimeSecond;
                    String gpsEndTime = endTimeHour + "," + endTimeMinute + "," + endTimeSecond;
                    Logger.debug(TAG, gpsStartTime + " " + strType + " " + gpsEndTime + " " + strEType);
                    conn.disconnect();
                    // The array is filled only after every field decoded. Any exception before
                    // this point leaves the method returning null.
                    gpsInfos = new String[4];
                    gpsInfos[0] = gpsStartTime;
                    gpsInfos[1] = strType;
                    gpsInfos[2] = gpsEndTime;
                    gpsInfos[3] = strEType;
                } else {
                    conn.disconnect();
                }
            } else {
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return gpsInfos;
    }

    /**
     * Decodes the same 24-byte layout as fetchGpsInfo from a local file and returns the same four
     * strings, or null. Unlike fetchGpsInfo, any exception is caught and logged, so malformed data
     * gives null.
     */
    public static String[] parseGpsInfo(String filePath) {
        String[] gpsInfos = null;
        try {
            byte[] data = readFileBytes(filePath);
            // The length test admits files of 14 to 23 bytes. They then fail on the first read
            // past the end with ArrayIndexOutOfBoundsException, which the catch turns into null.
            if (data != null && data.length >= 14) {
                byte[] byHead = {data[3], data[2]};
                String verTwos = StringUtils.bytesToHex(byHead);
                int version = Integer.valueOf(verTwos, 16);
                if (version != 58111) {
                    Logger.error(TAG, "start code is not correct!");
                    return null;
                }
                // Bytes 14 to 17 are read high byte first. A value above Integer.MAX_VALUE throws
                // NumberFormatException in Integer.valueOf, which the outer catch handles.
                byte[] btime = {data[14], data[15], data[16], data[17]};
                String time = StringUtils.bytesToHex(btime);
                int ntime = Integer.valueOf(time, 16);
                String startTimeHour = ntime / (100 * 60 * 60) + "/1";
                String startTimeMinute = ntime % (100 * 60 * 60) / (100 * 60) + "/1";
                String startTimeSecond = ntime % (100 * 60) / (100) + "/1";

                byte[] byEndTime = {data[18], data[19], data[20], data[21]};
                String endTime = StringUtils.bytesToHex(byEndTime);
                int nEndTime = Integer.valueOf(endTime, 16);
                String endTimeHour = nEndTime / (100 * 60 * 60) + "/1";
                String endTimeMinute = nEndTime % (100 * 60 * 60) / (100 * 60) + "/1";
                String endTimeSecond = nEndTime % (100 * 60) / (100) + "/1";

                byte[] byTStr = {data[22]};
                String tv = StringUtils.bytesToHex(byTStr);
                int nTv = Integer.valueOf(tv, 16);
                String strType = String.valueOf((char) nTv);

                byte[] byeStr = {data[23]};
                String ev = StringUtils.bytesToHex(byeStr);
                int nev = Integer.valueOf(ev, 16);
                String strEType = String.valueOf((char) nev);
                String gpsStartTime = startTimeHour + "," + startTimeMinute + "," + startTimeSecond;
                String gpsEndTime = endTimeHour + "," + endTimeMinute + "," + endTimeSecond;
                Logger.debug(TAG, gpsStartTime + " " + strType + " " + gpsEndTime + " " + strEType);
                if (nTv < 0 || nev < 0) {
                    return null;
                }
                gpsInfos = new String[4];
                gpsInfos[0] = gpsStartTime;
                gpsInfos[1] = strType;
                gpsInfos[2] = gpsEndTime;
                gpsInfos[3] = strEType;
            } else {
                Logger.error(TAG, "data length is not correct!");
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        return gpsInfos;
    }

    /**
     * Joins names into a JSON array of strings: ["a.mp4","b.jpg"]; an empty list gives "[]". Names
     * are not escaped, so a name containing a quote or backslash yields invalid JSON.
     */
    public static String toJsonArray(@NonNull List<String> fileNames) {
        StringBuilder json = new StringBuilder();
        json.append("[");
        for (int i = 0; i < fileNames.size(); i++) {
            json.append("\"");
            json.append(fileNames.get(i));
            json.append("\"");
            if (i != fileNames.size() - 1) {
                json.append(",");
            }
        }
        json.append("]");
        return json.toString();
    }

    /**
     * Moves the top-level regular files of EVENT_DIR, NORMAL_DIR and IMAGE_DIR into ROOT_DIR. A
     * directory that is missing or cannot be listed is skipped. Since moveToRootDir overwrites, a
     * name found in several sources ends up with the copy from the last one processed, image over
     * normal over event.
     */
    public static void moveDownloadsToCache() {
        File eventRoot = new File(AppConfig.EVENT_DIR);
        File[] eventFiles = eventRoot.listFiles();
        if (eventFiles != null && eventFiles.length > 0) {
            for (File f : eventFiles) {
                // Subdirectories are left in place.
                if (f.isFile()) {
                    moveToRootDir(f);
                }
            }
        }

        // Same step as for EVENT_DIR above, applied to NORMAL_DIR.
        File normalRoot = new File(AppConfig.NORMAL_DIR);
        File[] normalFiles = normalRoot.listFiles();
        if (normalFiles != null && normalFiles.length > 0) {
            for (File f : normalFiles) {
                if (f.isFile()) {
                    moveToRootDir(f);
                }
            }
        }

        // IMAGE_DIR is handled last, so its files win over same-named files moved earlier.
        File imageRoot = new File(AppConfig.IMAGE_DIR);
        File[] imageFiles = imageRoot.listFiles();
        if (imageFiles != null && imageFiles.length > 0) {
            for (File f : imageFiles) {
                if (f.isFile()) {
                    moveToRootDir(f);
                }
            }
        }
    }

    /**
     * Copies f into ROOT_DIR, overwriting a file of the same name there, and deletes f only when
     * the copy has the same length.
     */
    private static void moveToRootDir(File f) {
        File dst = new File(AppConfig.ROOT_DIR + File.separator + f.getName());
        copyFile(f, dst);
        // The source survives if the copy failed or came out a different size, so an error never
        // loses the only copy.
        if (dst.isFile() && dst.length() == f.length()) {
            deleteFile(f);
        }
    }

    /**
     * A one-time import of local MP4 and JPEG files into the media database, gated by the boolean
     * preference "first_v_1_5_10". Once the flag is true, later calls only invoke
     * listener.onFinish(). listener may be null.
     */
    public static void scanLocalMediaToDb(Context context, final OnFinishListener listener) {
        // PreferenceUtils.getBoolean decides whether the scan runs; only a false value starts it.
        if (!PreferenceUtils.getBoolean(context, "first_v_1_5_10")) {
            new FileLoader(context).loadFiles(new FileLoader.FileListCallback() {
                @Override
                public void onFilesLoaded(List<File> files) {
                    for (File file : files) {
                        final String path = file.getAbsolutePath();
                        // Only paths that isMp4 or isJpeg accept are imported; everything else in
                        // the loaded list is skipped.
                        if (!FileUtil.isMp4(path) && !FileUtil.isJpeg(path)) {
                            continue;
                        }
                        if (path.contains("SC_PREVIEW")) {
                            continue;
                        }
                        // The capture time comes from the file name through parseFileTime, so a
                        // name outside its layouts is stored with time 0.
                        MediaFileModel mediaFileModel = new MediaFileModel(path, parseFileTime(getFileName(path)));
                        mediaFileModel.setStartTime(getStartTimeText(getFileName(path)));
                        // A missing thumbnail file falls back to the media file's own path, so the
                        // stored thumb path always names something to show.
                        if (!fileExists(mediaFileModel.getThumbPath())) {
                            mediaFileModel.setThumbPath(mediaFileModel.getPath());
                        }
                        DbManager dbUtils = DbHelper.getDbManager();
                        try {
                            // An existing row with the same file_path means the file was imported
                            // before. Duplicates are skipped, so running the import again does not
                            // add rows twice.
                            List<MediaFileDBModel> dbModels = dbUtils.selector(MediaFileDBModel.class)
                                    .where(WhereBuilder.b("file_path", "=", path)).findAll();
                            if (dbModels != null && dbModels.size() > 0) {
                                continue;
                            } else {
                                Logger.info("dbUtils", "save new local file to database");
                                MediaFileDBModel dbModel = new MediaFileDBModel();
                                dbModel.setFilePath(mediaFileModel.getPath());
                                dbModel.setThumbPath(mediaFileModel.getThumbPath());
                                dbModel.setGpsPath(mediaFileModel.getGpsPath());
                                dbModel.setStartTime(mediaFileModel.getStartTime());
                                // Stored type is 5 for MP4 and 4 for JPEG.
                                if (isMp4(path)) {
                                    dbModel.setType(5);
                                } else {
                                    dbModel.setType(4);
                                }
                                dbUtils.save(dbModel);
                            }
                        } catch (DbException e) {
                            // A DbException for one file is logged and the loop goes on to the
                            // next file.
                            Logger.error("dbUtils", e.getMessage());
                        }
                    }
                    // The listener runs once, after every loaded file has been handled.
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            });
            // The flag is set as soon as loadFiles returns, not from inside the callback. The
            // import is marked done even if the callback has not run yet or later fails.
            PreferenceUtils.putBoolean(context, "first_v_1_5_10", true);
        } else {
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    /**
     * A raw Comparator that casts both arguments to File, so any other type throws
     * ClassCastException.
     */
    private static class FileNameComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareByName((File) object1, (File) object2);
        }

        public int compareByName(File file1, File file2) {
            // Arguments are swapped, giving descending name order: "b.mp4" sorts before "a.mp4".
            return file2.getName().compareTo(file1.getName());
        }
    }

    /**
     * Callback from scanLocalMediaToDb. It is invoked once, either after the import loop or at
     * once when the import is skipped.
     */
    public interface OnFinishListener {
        void onFinish();
    }
}
