package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;

import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.AlbumEventFragment;
import com.hikvision.automobile.fragment.AlbumNoCardFragment;
import com.hikvision.automobile.fragment.AlbumNormalFragment;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import standin.DashCam;

/** The device video album: event and normal tabs, pages, the card's states, the DB cache. */
public class AlbumVideoActivityTest extends AlbumTest {

    @Test
    public void eventAndNormalTabsPageAndFollowTheCard() throws Exception {
        files(DashCam.EVENT_VIDEO, 22);
        files(DashCam.NORMAL_VIDEO, 22);
        AlbumVideoActivity activity = Robolectric.buildActivity(AlbumVideoActivity.class).setup().get();
        waitFor(() -> size(event(activity)) == 20);
        assertEquals(20, rows(2));
        loadMore(event(activity).getView());
        int events = dashCam.getFiles(DashCam.EVENT_VIDEO).size();
        waitFor(() -> size(event(activity)) == events + 1);
        assertEquals(events, rows(2));
        refresh(event(activity).getView());
        waitFor(() -> size(event(activity)) == 20);
        assertEquals(20, rows(2));

        ((TabLayout) activity.findViewById(R.id.tl_playback)).getTabAt(1).select();
        waitFor(() -> size(normal(activity)) == 20);
        assertEquals(20, rows(3));

        dashCam.setSdPresent(false);
        waitFor(() -> normal(activity) instanceof AlbumNoCardFragment);
        dashCam.setSdPresent(true);
        waitFor(() -> size(normal(activity)) == 20);
    }

    @Test
    public void plainDeviceErrorRetryAndList() throws Exception {
        files(DashCam.EVENT_VIDEO, 3);
        plainSession();
        try {
            dashCam.setSdPresent(false);
            AlbumVideoActivity activity = Robolectric.buildActivity(AlbumVideoActivity.class).setup().get();
            waitFor(() -> event(activity) instanceof AlbumErrorFragment);
            int asked = dashCam.received(1289);
            activity.findViewById(R.id.btn_retry).performClick();
            waitFor(() -> dashCam.received(1289) > asked);
            dashCam.setSdPresent(true);
            int events = dashCam.getFiles(DashCam.EVENT_VIDEO).size();
            waitFor(() -> size(event(activity)) == events + 1);
        } finally {
            endPlainSession();
        }
    }

    private static int size(Fragment list) {
        List<?> files = list instanceof AlbumEventFragment ? ((AlbumEventFragment) list).getMediaList()
                : list instanceof AlbumNormalFragment ? ((AlbumNormalFragment) list).getMediaList() : null;
        return files == null || !list.isResumed() ? -1 : files.size();
    }
}
