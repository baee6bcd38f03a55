package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;

import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.AlbumNoCardFragment;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.DashCam;

/** The device photo album: pages of 20 on both protocols, refresh, the card's states, the DB cache. */
public class AlbumImageActivityTest extends AlbumTest {

    @Test
    public void pagesOfTwentyRefreshAndTheCardFollowed() throws Exception {
        files(DashCam.PHOTO, 25);
        int total = dashCam.getFiles(DashCam.PHOTO).size();
        AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class).setup().get();
        waitFor(() -> list(activity) == 20);
        assertEquals(20, rows(1));

        loadMore(shown(activity).getView());
        // the last page ends with the "no more" cell
        waitFor(() -> list(activity) == total + 1);
        assertEquals(total, rows(1));

        // the card out and back in: the first page again
        dashCam.setSdPresent(false);
        waitFor(() -> shown(activity) instanceof AlbumNoCardFragment);
        dashCam.setSdPresent(true);
        waitFor(() -> list(activity) == 20);

        loadMore(shown(activity).getView());
        waitFor(() -> list(activity) == total + 1);
        refresh(shown(activity).getView());
        waitFor(() -> list(activity) == 20);
        assertEquals(20, rows(1));
    }

    @Test
    public void plainDeviceErrorRetryAndPages() throws Exception {
        files(DashCam.PHOTO, 25);
        plainSession();
        try {
            dashCam.setSdPresent(false);
            AlbumImageActivity activity = Robolectric.buildActivity(AlbumImageActivity.class).setup().get();
            waitFor(() -> shown(activity) instanceof AlbumErrorFragment);
            int asked = dashCam.received(1290);
            activity.findViewById(R.id.btn_retry).performClick();
            waitFor(() -> dashCam.received(1290) > asked);
            dashCam.setSdPresent(true);
            waitFor(() -> list(activity) == 20);
            assertEquals(20, rows(1));
            loadMore(shown(activity).getView());
            waitFor(() -> list(activity) == dashCam.getFiles(DashCam.PHOTO).size() + 1);
        } finally {
            endPlainSession();
        }
    }

    private static int list(AlbumImageActivity activity) {
        return shownFiles(activity) == null ? -1 : shownFiles(activity).size();
    }
}
