package com.hikvision.automobile.activity;

import static com.hikvision.automobile.activity.PlayerHost.tap;
import static com.hikvision.automobile.activity.PlayerHost.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calverel.library.DeviceTest;
import com.calverel.library.api.FileCommands;
import com.calverel.library.enums.VideoType;
import com.calverel.library.model.MediaFileInfo;
import com.calverel.library.model.command.VideoQueryRequest;
import com.calverel.library.model.param.FileListing;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobileblack.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

import standin.DashCam;

/** The player on a device video (type 3), as the normal-video album opens it, on the library's session. */
public class HikPlayDeviceVideoTest extends DeviceTest {
    private String newest;
    private String newestTime;

    /** A new normal video on the device; the device's normal videos cached as the album does; the new one opened. */
    private Activity openNewest(int seconds) throws Exception {
        Application app = PlayerHost.phoneOnDashCamWifi();
        dashCam.setLocation(30.2741, 120.1551);
        String added = dashCam.addFile(DashCam.NORMAL_VIDEO);
        AlbumTest.keepCapabilities();
        VideoQueryRequest query = new VideoQueryRequest();
        query.setChanNo(1);
        query.setVideoType(VideoType.NORMAL_VIDEO);
        query.setStartTime("1970-01-01 00:00:00");
        query.setStopTime("2037-12-30 00:00:00");
        query.setPageSize(20);
        FileListing page = ok(cb -> FileCommands.getVideoFileList(query, cb));
        for (MediaFileInfo file : page.getListing()) {
            PlayerHost.saveRow(file.getPath(), file.getFileName(), file.getDate(), file.getTime(), 3);
        }
        newest = page.getListing().get(0).getPath();
        assertEquals(dashCam.url(added), newest);
        newestTime = page.getListing().get(0).getTime().split(" ")[1];
        PlayerHost.write(dashCam.getLocalFile(added), DashCam.mp4(seconds));
        Intent intent = new Intent(app, HikPlayActivity.class);
        intent.putExtra("param_file_path", newest);
        intent.putExtra("param_type", 3);
        return PlayerHost.open(HikPlayActivity.class, intent);
    }

    @After
    public void close() {
        PlayerHost.closeAll();
        AppConfig2.useBaiduMap = true;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Played from the device's stream with its length and a seek; after a screenshot and full screen and back
     * the map opened late follows the play position; downloaded; deleted on the device, the next one shown.
     */
    @Test
    public void deviceVideoStreamsDownloadsAndIsDeletedOnTheDevice() throws Exception {
        final Activity activity = openNewest(30);
        tap(activity.findViewById(R.id.ib_center_play));
        await(() -> "00:00:30".equals(text(activity, R.id.tv_total_time))
                && !"00:00:00".equals(text(activity, R.id.tv_current_time)));
        PlayerHost.seek(activity, 15);
        await(() -> text(activity, R.id.tv_current_time).startsWith("00:00:1"));
        tap(activity.findViewById(R.id.ib_shot));
        await(() -> activity.getString(R.string.video_screenshot_success).equals(ShadowToast.getTextOfLatestToast()));
        tap(activity.findViewById(R.id.ib_zoom));
        activity.onBackPressed();
        tap(activity.findViewById(R.id.ib_trajectory));
        await(() -> carFollows(activity, 16));

        tap(activity.findViewById(R.id.ib_download));
        final File local = new File(AppConfig.ROOT_DIR, FileUtil.getFileName(newest));
        await(() -> local.length() == DashCam.mp4(30).length
                && !activity.findViewById(R.id.ib_download).isEnabled());

        int before = dashCam.getFiles(DashCam.NORMAL_VIDEO).size();
        assertEquals(newestTime, text(activity, R.id.tv_title_sub));
        tap(activity.findViewById(R.id.ib_delete));
        tapInDialog(R.id.dialog_confirm);
        await(() -> dashCam.getFiles(DashCam.NORMAL_VIDEO).size() == before - 1);
        for (String left : dashCam.getFiles(DashCam.NORMAL_VIDEO)) {
            assertFalse(newest.endsWith(left));
        }
        await(() -> !text(activity, R.id.tv_title_sub).equals(newestTime));
        assertFalse(activity.isFinishing());
    }

    /** The GPS track shows on the Baidu map with its start's address; then the car, and the address, follow the play position. */
    @Test
    public void gpsTrackIsDrawnAndTheCarFollowsThePlayPosition() throws Exception {
        final Activity activity = openNewest(20);
        tap(activity.findViewById(R.id.ib_trajectory));
        await(() -> activity.findViewById(R.id.rl_map_view).getVisibility() == View.VISIBLE);
        await(() -> address(0).equals(text(activity, R.id.tv_location)));
        tap(activity.findViewById(R.id.ib_center_play));
        await(() -> carFollows(activity, 2));
    }

    /** The played second is at least from, and the map names that second's point. */
    private static boolean carFollows(Activity activity, int from) {
        String played = text(activity, R.id.tv_current_time);
        int second = Integer.parseInt(played.substring(played.length() - 2));
        return second >= from && address(second).equals(text(activity, R.id.tv_location));
    }

    /** With the Google map chosen, the track shows there and the phone's geocoder answer for its start (none here) reaches the label. */
    @Test
    public void gpsTrackOnTheGoogleMapShowsTheStartAddress() throws Exception {
        AppConfig2.useBaiduMap = false;
        final Activity activity = openNewest(20);
        tap(activity.findViewById(R.id.ib_trajectory));
        await(() -> activity.findViewById(R.id.rl_google_map).getVisibility() == View.VISIBLE
                && activity.getString(R.string.unknown).equals(text(activity, R.id.tv_google_location)));
    }

    /** What the map's reverse lookup names the track's point of this second (the device lays one a second). */
    private static String address(int second) {
        return String.format(Locale.US, "%.5f°N, %.5f°E", 30.2741 + second * 0.0001, 120.1551 + second * 0.0001);
    }
}
