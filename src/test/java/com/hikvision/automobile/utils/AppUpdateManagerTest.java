package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.hikvision.automobile.ServerTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(qualifiers = "zh-rCN")
public class AppUpdateManagerTest extends ServerTest {

    @Test
    public void newerReleaseIsAnUpdateAndTheNoUpdateCodesAreNot() {
        Context context = RuntimeEnvironment.getApplication();
        String installed = AppUtils.getVersionName(context);
        server.clearReleases();
        assertEquals(false, check(context)); // no release held for CN
        server.addAppRelease("CN", installed, new byte[] {1}, "same", false, null);
        assertEquals(false, check(context)); // already the newest
        server.addAppRelease("CN", "9.1", new byte[] {2}, "what is new", false, null);
        assertEquals(true, check(context));
        assertEquals("what is new", AppUpdateManager.getInstance().getUpdateInfo());
        server.addAppRelease("CN", "9.2", new byte[] {3}, "must have", true, "9.1");
        assertEquals("9.2 must have", check(context));
    }

    private static Object check(Context context) {
        final Object[] result = new Object[1];
        AppUpdateManager.getInstance().checkUpdate(context, new AppUpdateManager.UpdateListener() {
            @Override
            public void onCheckResult(boolean isNeed) {
                result[0] = isNeed;
            }

            @Override
            public void onRequestFailed(Throwable ex) {
                result[0] = ex;
            }

            @Override
            public void onForceUpdate(String version, String updateInfo) {
                result[0] = version + " " + updateInfo;
            }

            @Override
            public void onServerError(String retCode, String retMsg) {
                result[0] = retCode;
            }
        });
        await(() -> result[0] != null);
        return result[0];
    }
}
