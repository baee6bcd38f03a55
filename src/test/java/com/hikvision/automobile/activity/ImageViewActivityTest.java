package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.hikvision.automobile.fragment.ThirdPartyShareFragment;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import standin.DashCam;

/** The photo viewer opened from the device album: swipe, download, share and delete. */
public class ImageViewActivityTest extends AlbumTest {

    @Test
    public void devicePhotoSwipeDownloadShareDelete() throws Exception {
        keepCapabilities();
        String[] photos = {dashCam.addFile(DashCam.PHOTO), dashCam.addFile(DashCam.PHOTO)};
        ActivityController<AlbumImageActivity> controller = Robolectric.buildActivity(AlbumImageActivity.class).setup();
        AlbumImageActivity album = controller.get();
        waitFor(() -> shownFiles(album) != null && file(shownFiles(album), photos[1]) != null);
        tap(album.findViewById(R.id.file_grid_view), file(shownFiles(album), photos[1]));
        controller.pause().stop();
        Intent open = shadowOf(album).getNextStartedActivity();
        assertEquals(1, open.getIntExtra("param_type", 0));
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
        TextView title = swipeAndBack(viewer);
        String name = title.getText().toString();

        viewer.findViewById(R.id.ib_download).performClick();
        waitFor(() -> !viewer.findViewById(R.id.ib_download).isEnabled());
        assertTrue(new File(local(photos[1])).isFile());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(viewer.getPackageManager()).installPackage(weChat);
        viewer.findViewById(R.id.ib_share).performClick();
        later();
        DialogFragment share = (DialogFragment) viewer.getSupportFragmentManager()
                .findFragmentByTag(ThirdPartyShareFragment.class.getSimpleName());
        share.getDialog().findViewById(R.id.btn_wechat_friend).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(local(photos[1]))), send.getParcelableExtra(Intent.EXTRA_STREAM));

        viewer.findViewById(R.id.ib_delete).performClick();
        later();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> !name.equals(title.getText().toString()));
        assertFalse(dashCam.getFiles(DashCam.PHOTO).contains(photos[1]));
    }

    /** A screenshot whose row is gone (deleted meanwhile) closes the viewer instead of crashing it. */
    @Test
    public void aPhotoWithoutItsRowClosesTheViewer() throws Exception {
        PlayerHost.saveRow("/sdcard/SC_20240601_140000.jpg", "", "", "2024-06-01 14:00:00", 4);
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), ImageViewActivity.class)
                    .putExtra("param_type", 4).putExtra("param_file_path", "/sdcard/SC_20240601_150000.jpg");
            assertTrue(Robolectric.buildActivity(ImageViewActivity.class, open).create().get().isFinishing());
        } finally {
            DbHelper.deleteMediaFile("/sdcard/SC_20240601_140000.jpg");
        }
    }
}
