package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumImageLocalActivity;
import com.hikvision.automobile.activity.AlbumTest;
import com.hikvision.automobile.activity.AlbumVideoActivity;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobileblack.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.RandomAccessFile;

import standin.DashCam;

/** Downloads from the device albums into ROOT_DIR, with their thumbnails, GPS tracks and DB rows. */
public class FileDownloadingDialogFragmentTest extends AlbumTest {

    @Before
    public void toastsOverApps() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void photosGetGpsExifAndOpenTheLocalAlbum() throws Exception {
        String[] photos = {dashCam.addFile(DashCam.PHOTO), dashCam.addFile(DashCam.PHOTO)};
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class).setup().get();
        waitFor(() -> shownFiles(activity) != null && file(shownFiles(activity), photos[1]) != null);
        int rows = rows(4);
        activity.findViewById(R.id.btn_select).performClick();
        later();
        for (String photo : photos) {
            tap(activity.findViewById(R.id.file_grid_view), file(shownFiles(activity), photo));
        }
        activity.findViewById(R.id.ib_download).performClick();
        waitFor(() -> broadcast("multi_download_finished") != null);
        assertEquals(2, broadcast("multi_download_finished").getIntExtra("multi_download_finished_count", 0));
        for (String photo : photos) {
            assertTrue(new File(FileUtil.getThumbPath(local(photo))).isFile());
            assertNotNull(new ExifInterface(local(photo)).getAttribute(ExifInterface.TAG_GPS_LATITUDE));
        }
        assertEquals(rows + 2, rows(4));

        tapToast(activity, activity.getString(R.string.download_success_with_photo_count, 2));
        assertEquals(AlbumImageLocalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videosWithGpsTracksAndCancel() throws Exception {
        String[] videos = {dashCam.addFile(DashCam.EVENT_VIDEO), dashCam.addFile(DashCam.EVENT_VIDEO)};
        AlbumVideoActivity activity = Robolectric.buildActivity(AlbumVideoActivity.class).setup().get();
        waitFor(() -> shownFiles(activity) != null && file(shownFiles(activity), videos[1]) != null);
        int rows = rows(5);
        activity.findViewById(R.id.btn_select).performClick();
        later();
        GridView grid = activity.findViewById(R.id.file_grid_view);
        tap(grid, file(shownFiles(activity), videos[0]));
        activity.findViewById(R.id.ib_download).performClick();
        waitFor(() -> broadcast("multi_download_finished") != null);
        assertTrue(new File(FileUtil.getThumbPath(local(videos[0]))).isFile());
        assertTrue(new File(FileUtil.toTxtName(local(videos[0]))).length() > 0);
        assertEquals(rows + 1, rows(5));
        tapToast(activity, activity.getString(R.string.download_success_with_video_count, 1));
        assertEquals(AlbumVideoLocalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the other one, made large, cancelled while it comes in
        try (RandomAccessFile big = new RandomAccessFile(dashCam.getLocalFile(videos[1]), "rw")) {
            big.setLength(128L << 20);
        }
        activity.findViewById(R.id.btn_select).performClick();
        later();
        tap(grid, file(shownFiles(activity), videos[1]));
        activity.findViewById(R.id.ib_download).performClick();
        File partial = new File(local(videos[1]) + ".tmp");
        waitFor(() -> partial.length() > 0);
        assertTrue(progress(activity) < 100);
        dialog(activity).findViewById(R.id.tv_download_cancel).performClick();
        waitFor(() -> broadcast("multi_download_canceled") != null);
        assertFalse(new File(local(videos[1])).exists());
        assertEquals(rows + 1, rows(5));
    }

    /** The open download dialog's window. */
    private static Dialog dialog(FragmentActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(FileDownloadingDialogFragment.TAG);
        return dialog != null && dialog.isAdded() ? ((DialogFragment) dialog).getDialog() : null;
    }

    private static int progress(FragmentActivity activity) {
        ProgressBar bar = dialog(activity) == null ? null : dialog(activity).findViewById(R.id.pb_download);
        return bar == null ? 0 : bar.getProgress();
    }

    private static Intent broadcast(String action) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
