package com.hikvision.automobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.hikvision.automobile.activity.GuideActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.SplashActivity;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.CameraFragment;
import com.hikvision.automobile.fragment.MeFragment;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import standin.StandIns;

/**
 * The start as a user has it, on the phone StartApp sets up (Phone), against the stand-ins on
 * loopback. The user's part (swiping the guide) is done as a user does it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private Application app;
    private ActivityController<MainActivity> main;

    @Before
    public void setUpPhone() throws Exception {
        StandIns.server();
        app = RuntimeEnvironment.getApplication();
        Phone.setUp(app);
    }

    @After
    public void closeMainScreen() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void firstStartShowsTheGuideThenTheMainScreen() {
        Intent next = startFromSplash();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ((ViewPager) guide.findViewById(R.id.vp_guide)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.btn_enter).performClick();
        assertTrue(guide.isFinishing());
        showMainScreen(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void laterStartGoesStraightToTheMainScreenWithBothTabs() {
        PreferenceUtils.putBoolean(app, "isFirst", false);
        showMainScreen(startFromSplash());
    }

    @Test
    public void configFileAddressBecomesBothServerBaseUrls() throws Exception {
        Files.write(Paths.get(AppConfig.CONFIG_FILE_PATH), "192.0.2.7\n".getBytes(StandardCharsets.UTF_8));
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("https://192.0.2.7:8090/", AppConfig2.BASE_URL_8090);
        assertEquals("https://192.0.2.7:7008/", AppConfig2.BASE_URL_7008);
    }

    /** Starts the launcher activity and returns what it opens after its delay. */
    private Intent startFromSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(app).getNextStartedActivity();
    }

    private void showMainScreen(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = main.get();
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tl_main)).getTabCount());
        List<Fragment> tabs = activity.getSupportFragmentManager().getFragments();
        assertTrue(tabs.get(0) instanceof CameraFragment);
        assertTrue(tabs.get(1) instanceof MeFragment);
    }
}
