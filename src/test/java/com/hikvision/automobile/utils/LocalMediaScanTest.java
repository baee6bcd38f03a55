package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.calverel.library.DeviceTest;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.model.MediaFileDBModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalMediaScanTest {

    /**
     * The local albums list what the first scan stored: each clip with the thumbnail and GPS track
     * beside it, a photo without a thumbnail as its own, queried by type as the albums query.
     */
    @Test
    public void scanStoresLocalMediaWithTheirThumbnailsAndGpsTracks() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = new File(AppConfig.ROOT_DIR);
        assertTrue(root.isDirectory() || root.mkdirs());
        File clip = new File(root, "ch1_20240601_120000.mp4");
        File photo = new File(root, "ch1_20240601_120500.jpg");
        for (File file : new File[]{clip, new File(root, "ch1_20240601_120000.thm"), photo}) {
            file.createNewFile();
        }
        DbHelper.dropMediaTable();
        final boolean[] done = {false};
        FileUtil.scanLocalMediaToDb(RuntimeEnvironment.getApplication(), () -> done[0] = true);
        DeviceTest.await(10000, () -> done[0]);

        assertTrue(done[0]);
        MediaFileDBModel video = stored(5, clip);
        assertEquals(new File(root, "ch1_20240601_120000.thm").getAbsolutePath(), video.getThumbPath());
        assertEquals(new File(root, "ch1_20240601_120000.txt").getAbsolutePath(), video.getGpsPath());
        assertEquals("2024-06-01 12:00:00", video.getStartTime());
        MediaFileDBModel image = stored(4, photo);
        assertEquals(photo.getAbsolutePath(), image.getThumbPath());
        assertEquals("", image.getGpsPath());
    }

    /** The file's row among those the albums list for this type. */
    private static MediaFileDBModel stored(int type, File file) throws Exception {
        List<MediaFileDBModel> rows = DbHelper.getDbManager().selector(MediaFileDBModel.class)
                .where("type", "=", String.valueOf(type)).findAll();
        for (MediaFileDBModel row : rows) {
            if (file.getAbsolutePath().equals(row.getFilePath())) {
                return row;
            }
        }
        throw new AssertionError(file + " not listed as type " + type);
    }
}
