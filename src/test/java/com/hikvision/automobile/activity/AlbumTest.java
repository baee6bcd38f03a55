package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelClient;
import com.calverel.library.DeviceTest;
import com.calverel.library.api.CapabilityCommands;
import com.calverel.library.model.param.GetDeviceCapabilitiesBO;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.AlbumEventContainerFragment;
import com.hikvision.automobile.fragment.AlbumEventFragment;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.fragment.AlbumNormalContainerFragment;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.GetTokenNumberJson;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import standin.DashCam;

/**
 * The albums against the dash-cam stand-in: storage granted and free, the card "normal" as the
 * connected camera screen records it, the library session of DeviceTest, or DeviceClient's session
 * on a plain device through {@link #plainSession()}.
 */
public abstract class AlbumTest extends DeviceTest {
    private static boolean warm;

    /**
     * Opens both device albums once, with no card, before the first session: that first opening
     * blocks the main looper for seconds, and on a loaded machine long enough (10 s) for the
     * library's heartbeat, whose replies come through that looper, to end the session.
     */
    @Rule
    public final TestRule warmUp = (statement, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            if (!warm) {
                warm = true;
                AppConfig2.sdCardStatus = "no card";
                Robolectric.buildActivity(AlbumVideoActivity.class).setup().pause().stop().destroy();
                Robolectric.buildActivity(AlbumImageActivity.class).setup().pause().stop().destroy();
            }
            statement.evaluate();
        }
    };

    @Before
    public void phoneAndCard() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig2.sdCardStatus = "normal";
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(AppConfig.ROOT_DIR, 100000, 100000, 100000);
    }

    /** A test that took the card out and failed puts it back, for the next one. */
    @After
    public void cardBack() {
        if (!dashCam.isSdPresent()) {
            dashCam.setSdPresent(true);
        }
    }

    /**
     * As the app meets a plain device: the library's session gets no key, which ends it; then
     * DeviceClient's session, with the folders the listing (1280) names.
     */
    protected static void plainSession() throws InterruptedException {
        // a fresh DeviceClient, without what screens of earlier tests left registered on it
        DeviceClient stale = DeviceClient.getInstance();
        stale.reset();
        waitFor(() -> DeviceClient.getInstance() != stale);
        disconnect();
        dashCam.setKind(DashCam.Kind.PLAIN);
        connect();
        waitFor(() -> session.error != null && !CalverelClient.getInstance().isTokenValid());
        final String[] plain = new String[1];
        DeviceClient.getInstance().registerListener("test", Collections.singletonList(257), new MessageCallback() {
            @Override
            public void postMessage(int msgId, String message) {
                plain[0] = message;
            }
        });
        DeviceClient.getInstance().initClient(RuntimeEnvironment.getApplication());
        waitFor(() -> plain[0] != null);
        DeviceClient.getInstance().unregisterListener("test");
        DeviceClient.getInstance().setToken(JSON.parseObject(plain[0], GetTokenNumberJson.class).getParam());
        DeviceClient.getInstance().setImgPath(DashCam.PHOTO_DIR);
        DeviceClient.getInstance().setImgType("photo");
        DeviceClient.getInstance().setEventPath(DashCam.EVENT_DIR);
        DeviceClient.getInstance().setEventType("event");
        DeviceClient.getInstance().setNormalPath(DashCam.NORMAL_DIR);
        DeviceClient.getInstance().setNormalType("normal");
    }

    protected static void endPlainSession() {
        DeviceClient.getInstance().stopClient();
        dashCam.setKind(DashCam.Kind.ENCRYPTED);
    }

    /** Waits up to a minute (a loaded machine runs Robolectric slowly) for the condition. */
    protected static void waitFor(Condition condition) {
        await(60000, condition);
    }

    protected static void files(int type, int count) {
        while (dashCam.getFiles(type).size() < count) {
            dashCam.addFile(type);
        }
    }

    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The child the event tab shows. */
    protected static Fragment event(AlbumVideoActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlbumEventContainerFragment) {
                return ((AlbumEventContainerFragment) fragment).getCurrentFragment();
            }
        }
        return null;
    }

    /** The child the normal tab shows. */
    protected static Fragment normal(AlbumVideoActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AlbumNormalContainerFragment) {
                return ((AlbumNormalContainerFragment) fragment).getCurrentFragment();
            }
        }
        return null;
    }

    /** The files the album lists: its photo grid or video grid, or the device video album's event tab. */
    protected static List<MediaFileModel> shownFiles(FragmentActivity album) {
        Fragment list = album instanceof AlbumVideoActivity ? event((AlbumVideoActivity) album) : shown(album);
        return list instanceof AlbumImageFragment ? ((AlbumImageFragment) list).getFileList()
                : list instanceof AlbumEventFragment ? ((AlbumEventFragment) list).getMediaList() : null;
    }

    /** Downloads these device files as the user does: select them in the device album, tap download, go back. */
    protected static void download(String... devicePaths) throws Exception {
        Class<? extends FragmentActivity> type = devicePaths[0].endsWith(".mp4") ? AlbumVideoActivity.class
                : AlbumImageActivity.class;
        ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(type).setup();
        FragmentActivity album = controller.get();
        waitFor(() -> shownFiles(album) != null && file(shownFiles(album), devicePaths[devicePaths.length - 1]) != null);
        album.findViewById(R.id.btn_select).performClick();
        later();
        for (String path : devicePaths) {
            tap(album.findViewById(R.id.file_grid_view), file(shownFiles(album), path));
        }
        album.findViewById(R.id.ib_download).performClick();
        waitFor(() -> {
            for (String path : devicePaths) {
                if (!new File(local(path)).isFile()) {
                    return false;
                }
            }
            return album.getSupportFragmentManager().findFragmentByTag(FileDownloadingDialogFragment.TAG) == null;
        });
        controller.pause().stop().destroy();
    }

    /** Where a download of this device file goes. */
    protected static String local(String devicePath) {
        return AppConfig.ROOT_DIR + File.separator + new File(devicePath).getName();
    }

    /** Keeps the device's capabilities as the connected camera screen does. */
    protected static void keepCapabilities() {
        GetDeviceCapabilitiesBO capabilities = ok(CapabilityCommands::getDeviceCapabilities);
        PreferenceUtils.saveObject(RuntimeEnvironment.getApplication(), capabilities,
                FirmwareUtil.getInstance(RuntimeEnvironment.getApplication()).getModelLanguageKey(), "device_capabilities");
    }

    /** Swipes the photo viewer to a neighbour, which shows its own time, and back; the time shown under the date. */
    protected static TextView swipeAndBack(ImageViewActivity viewer) {
        TextView title = viewer.findViewById(R.id.tv_title_sub);
        String name = title.getText().toString();
        ViewPager pager = viewer.findViewById(R.id.vp_image);
        int at = pager.getCurrentItem();
        pager.setCurrentItem(at == 0 ? 1 : at - 1);
        assertNotEquals(name, title.getText().toString());
        pager.setCurrentItem(at);
        assertEquals(name, title.getText().toString());
        return title;
    }

    /** Lets the main looper's clock run on, for delayed posts. */
    protected static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls the list in this view to its end and pulls up: load more. */
    protected static void loadMore(View list) {
        GridView grid = list.findViewById(R.id.file_grid_view);
        grid.setSelection(grid.getCount() - 1);
        later();
        pull(list.findViewById(R.id.file_refresh_layout), false);
    }

    /** Scrolls the list in this view to its top and pulls down: refresh. */
    protected static void refresh(View list) {
        GridView grid = list.findViewById(R.id.file_grid_view);
        grid.setSelection(0);
        later();
        pull(list.findViewById(R.id.file_refresh_layout), true);
    }

    /** Drags a finger over the view, down (refresh) or up (load more). */
    private static void pull(View view, boolean down) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        float to = y + (down ? 1000 : -1000);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, (y + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Taps the grid's cell of this file. */
    protected static void tap(GridView grid, Object file) {
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (grid.getAdapter().getItem(p) == file) {
                grid.performItemClick(null, p, grid.getAdapter().getItemId(p));
                return;
            }
        }
        fail("not in the grid");
    }

    /** The file of this device path in the list. */
    protected static MediaFileModel file(List<MediaFileModel> files, String devicePath) {
        for (MediaFileModel file : files) {
            if (dashCam.url(devicePath).equals(file.getPath())) {
                return file;
            }
        }
        return null;
    }

    /** Taps the toast window showing this text. */
    protected static void tapToast(FragmentActivity activity, String text) {
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View view : windows.getViews()) {
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        fail("no toast " + text);
    }

    protected static int rows(int type) throws Exception {
        List<MediaFileDBModel> rows = DbHelper.getDbManager().selector(MediaFileDBModel.class)
                .where("type", "=", String.valueOf(type)).findAll();
        return rows == null ? 0 : rows.size();
    }
}
