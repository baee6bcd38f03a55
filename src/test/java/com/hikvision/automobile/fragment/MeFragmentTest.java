package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.webkit.WebView;

import com.hikvision.automobile.ServerTest;
import com.hikvision.automobile.activity.AlbumImageLocalActivity;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.activity.FAQActivity;
import com.hikvision.automobile.activity.GeneralActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.VersionActivity;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MeFragmentTest extends ServerTest {

    /**
     * On the Me tab the red dot tells of a newer app on the server; the rows open the local
     * albums, the general screen, the FAQ in the phone's language and the version screen.
     */
    @Test
    public void meTabShowsTheNewVersionDotAndOpensItsScreens() {
        server.clearReleases();
        server.addAppRelease("EN", "9.9.9", new byte[] {1}, "new", false, null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View dot = main.findViewById(R.id.version_reddot);
        assertEquals(View.GONE, dot.getVisibility());
        ((TabLayout) main.findViewById(R.id.tl_main)).getTabAt(1).select();
        await(() -> dot.getVisibility() == View.VISIBLE);

        while (shadowOf(main).getNextStartedActivity() != null) {
            // the permission screens of the start
        }
        assertOpens(main, R.id.btn_my_photo, AlbumImageLocalActivity.class);
        assertOpens(main, R.id.btn_my_video, AlbumVideoLocalActivity.class);
        assertOpens(main, R.id.rl_general, GeneralActivity.class);
        assertOpens(main, R.id.rl_version, VersionActivity.class);
        assertOpens(main, R.id.rl_help, FAQActivity.class);
        assertEquals("file:///android_asset/help_en.html", faqPage());
        RuntimeEnvironment.setQualifiers("zh-rCN");
        assertEquals("file:///android_asset/help.html", faqPage());
    }

    private static void assertOpens(MainActivity main, int row, Class<?> screen) {
        main.findViewById(row).performClick();
        assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static String faqPage() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        return shadowOf((WebView) faq.findViewById(R.id.faq_web)).getLastLoadedUrl();
    }
}
