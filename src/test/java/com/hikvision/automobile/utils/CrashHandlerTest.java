package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.hikvision.automobile.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * The app's handler (installed by MyApplication) writes the error with its stack trace to a
     * crash log, then ends the process: the exit is refused here so the test JVM lives on.
     */
    @Test
    public void anUncaughtErrorIsWrittenToTheCrashFolder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final int[] exitStatus = {-1};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                throw new SecurityException("exit refused");
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler()
                    .uncaughtException(Thread.currentThread(), new IllegalStateException("boom", new ArithmeticException("cause")));
        } catch (SecurityException expected) {
            // the exit, after the log was written
        } finally {
            System.setSecurityManager(previous);
        }

        assertEquals(1, exitStatus[0]);
        String log = null;
        for (File file : new File(AppConfig.CRASH_DIR).listFiles()) {
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            if (text.contains("java.lang.IllegalStateException: boom")) {
                assertTrue(file.getName().matches("crash-[0-9-]+-[0-9]+\\.log"));
                log = text;
            }
        }
        assertTrue(log.contains("versionName=1.0"));
        assertTrue(log.contains("java.lang.ArithmeticException: cause"));
    }
}
