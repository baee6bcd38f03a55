package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import standin.DashCam;

/** My photos and My videos: the downloaded files from the DB; open, select and delete them. */
public class LocalAlbumsTest extends AlbumTest {

    @Test
    public void myPhotosOpenInTheViewerAndDelete() throws Exception {
        // without the photos and screenshots that earlier tests left in this sandbox's DB, which can share a second
        DbHelper.dropMediaTable();
        String[] photos = {dashCam.addFile(DashCam.PHOTO), dashCam.addFile(DashCam.PHOTO)};
        download(photos);
        AlbumImageLocalActivity album = Robolectric.buildActivity(AlbumImageLocalActivity.class).setup().get();
        waitFor(() -> shownFiles(album) != null && localFile(shownFiles(album), photos[0]) != null
                && localFile(shownFiles(album), photos[1]) != null);

        tap(album.findViewById(R.id.file_grid_view), localFile(shownFiles(album), photos[1]));
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(4, open.getIntExtra("param_type", 0));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
        TextView title = swipeAndBack(viewer);
        String name = title.getText().toString();
        viewer.findViewById(R.id.ib_delete).performClick();
        later();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        later();
        assertNotEquals(name, title.getText().toString());
        assertFalse(new File(local(photos[1])).exists());
        assertFalse(new File(FileUtil.getThumbPath(local(photos[1]))).exists());

        // back in the album, which reloads on the viewer's result
        viewer.findViewById(R.id.ib_back).performClick();
        shadowOf(album).receiveResult(open, shadowOf(viewer).getResultCode(), null);
        waitFor(() -> shownFiles(album) != null && localFile(shownFiles(album), photos[1]) == null);
        deleteSelected(album, localFile(shownFiles(album), photos[0]));
        waitFor(() -> shownFiles(album) == null || localFile(shownFiles(album), photos[0]) == null);
        assertFalse(new File(local(photos[0])).exists());
    }

    @Test
    public void myVideosOpenInThePlayerAndDelete() throws Exception {
        String video = dashCam.addFile(DashCam.EVENT_VIDEO);
        download(video);
        AlbumVideoLocalActivity album = Robolectric.buildActivity(AlbumVideoLocalActivity.class).setup().get();
        waitFor(() -> shownFiles(album) != null && localFile(shownFiles(album), video) != null);

        tap(album.findViewById(R.id.file_grid_view), localFile(shownFiles(album), video));
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(HikPlayActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(5, open.getIntExtra("param_type", 0));
        assertEquals(local(video), open.getStringExtra("param_file_path"));

        deleteSelected(album, localFile(shownFiles(album), video));
        waitFor(() -> shownFiles(album) == null || localFile(shownFiles(album), video) == null);
        for (String path : new String[]{local(video), FileUtil.getThumbPath(local(video)), FileUtil.toTxtName(local(video))}) {
            assertFalse(path, new File(path).exists());
        }
    }

    private static void deleteSelected(FragmentActivity album, MediaFileModel file) {
        album.findViewById(R.id.btn_select).performClick();
        later();
        tap(album.findViewById(R.id.file_grid_view), file);
        album.findViewById(R.id.ib_delete).performClick();
        later();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
    }

    /** The listed download of this device file. */
    private static MediaFileModel localFile(List<MediaFileModel> files, String devicePath) {
        for (MediaFileModel file : files) {
            if (local(devicePath).equals(file.getPath())) {
                return file;
            }
        }
        return null;
    }
}
