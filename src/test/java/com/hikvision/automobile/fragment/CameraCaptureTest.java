package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import standin.DashCam;

/** Take a photo and download it; record a clip from the live stream with the event countdown. */
public class CameraCaptureTest extends CameraTest {

    @Test
    public void photoIsTakenDownloadedSavedAndOffered() throws Exception {
        connect();
        int photos = dashCam.getFiles(DashCam.PHOTO).size();
        click(main.findViewById(R.id.btn_capture));
        await("share overlay", () -> shareOverlay() != null);
        assertEquals(photos + 1, dashCam.getFiles(DashCam.PHOTO).size());
        MediaFileDBModel row = rowOfType(4);
        String name = new File(dashCam.getFiles(DashCam.PHOTO).get(photos)).getName();
        assertEquals(name, new File(row.getFilePath()).getName());
        assertTrue(new File(row.getFilePath()).length() > 0);
        assertTrue(new File(row.getThumbPath()).length() > 0);
        assertEquals(main.getString(R.string.preview_capture_success),
                ((TextView) shareOverlay().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void recordingFromThePreviewCountsDownAndSavesTheClip() {
        dashCam.setKind(DashCam.Kind.PLAIN);
        connect();
        click(main.findViewById(R.id.btn_record));
        await("countdown", () -> find(main, EventRecordDialogFragment.class) != null);
        TextView countdown = find(main, EventRecordDialogFragment.class).getView().findViewById(R.id.tv_count_down);
        await("ticking", () -> countdown.getText().toString().matches("[0-9]S"));
        await("clip saved", () -> find(main, EventRecordDialogFragment.class) == null && rowOfType(5) != null);
        File clip = new File(rowOfType(5).getFilePath());
        assertTrue(clip.getName().startsWith("VC_"));
        assertTrue("header and stream", clip.length() > 30 + 1000);
        await("share overlay", () -> shareOverlay() != null);
    }

    private static MediaFileDBModel rowOfType(int type) {
        try {
            List<MediaFileDBModel> rows = DbHelper.getDbManager().selector(MediaFileDBModel.class).where("type", "=", type).findAll();
            return rows == null || rows.isEmpty() ? null : rows.get(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The share window shown over the app after a capture, or null. */
    private View shareOverlay() {
        WindowManager windows = (WindowManager) main.getSystemService(Context.WINDOW_SERVICE);
        for (View view : Shadow.<ShadowWindowManagerImpl>extract(windows).getViews()) {
            if (view.findViewById(R.id.btn_share) != null) {
                return view;
            }
        }
        return null;
    }
}
