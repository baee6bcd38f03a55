package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumTest;
import com.hikvision.automobile.activity.AlbumVideoActivity;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobileblack.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.DashCam;

/** Select one or all, delete in batches of 5: the files leave the device and the list, which reloads from its first page. */
public class AlbumBottomEditDialogFragmentTest extends AlbumTest {

    @Before
    public void deleteAllowed() {
        keepCapabilities();
    }

    @Test
    public void aPhotoDeletedFromTheSecondPageReloadsThePagesFromTheFirst() throws Exception {
        files(DashCam.PHOTO, 25);
        int total = dashCam.getFiles(DashCam.PHOTO).size();
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class).setup().get();
        waitFor(() -> shownFiles(activity) != null && shownFiles(activity).size() == 20);
        loadMore(shown(activity).getView());
        waitFor(() -> paths(shownFiles(activity)).size() == total);
        String last = paths(shownFiles(activity)).get(total - 1);
        activity.findViewById(R.id.btn_select).performClick();
        later();
        for (MediaFileModel file : shownFiles(activity)) {
            if (last.equals(file.getPath())) {
                tap(activity.findViewById(R.id.file_grid_view), file);
            }
        }
        delete(activity);
        // the first page again, then the rest on a pull-up, each photo once
        waitFor(() -> shownFiles(activity) != null && shownFiles(activity).size() == 20);
        loadMore(shown(activity).getView());
        waitFor(() -> paths(shownFiles(activity)).size() == total - 1);
        assertEquals(total - 1, new HashSet<>(paths(shownFiles(activity))).size());
        assertGone(Collections.singletonList(last), paths(shownFiles(activity)));
    }

    @Test
    public void selectedEventVideosAreDeleted() throws Exception {
        files(DashCam.EVENT_VIDEO, 7);
        AlbumVideoActivity activity = Robolectric.buildActivity(AlbumVideoActivity.class).setup().get();
        waitFor(() -> shownFiles(activity) != null && shownFiles(activity).size() > 1);
        List<String> page = paths(shownFiles(activity));
        deleteAll(activity);
        // all gone, or the rest
        waitFor(() -> event(activity) instanceof AlbumEmptyFragment
                || shownFiles(activity) != null && !paths(shownFiles(activity)).contains(page.get(0)));
        assertGone(page, shownFiles(activity) == null ? new ArrayList<>() : paths(shownFiles(activity)));
    }

    private static void deleteAll(FragmentActivity activity) {
        activity.findViewById(R.id.btn_select).performClick();
        later();
        activity.findViewById(R.id.btn_select_all).performClick();
        delete(activity);
    }

    private static void delete(FragmentActivity activity) {
        assertTrue(activity.findViewById(R.id.ib_delete).isEnabled());
        activity.findViewById(R.id.ib_delete).performClick();
        later();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
    }

    private static void assertGone(List<String> deleted, List<String> shown) {
        for (String path : deleted) {
            assertFalse(path, shown.contains(path));
            for (int type : new int[]{DashCam.PHOTO, DashCam.EVENT_VIDEO}) {
                for (String file : dashCam.getFiles(type)) {
                    assertFalse(path, path.equals(dashCam.url(file)));
                }
            }
        }
    }

    /** The files' paths, without the "no more" cell. */
    private static List<String> paths(List<MediaFileModel> files) {
        List<String> paths = new ArrayList<>();
        for (MediaFileModel file : files) {
            if (file.getPath() != null) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }
}
