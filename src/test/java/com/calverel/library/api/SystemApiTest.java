package com.calverel.library.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calverel.library.CalverelClient;
import com.calverel.library.DeviceTest;
import com.calverel.library.callback.UploadListener;
import com.calverel.library.model.command.ChannelParamCommand;
import com.calverel.library.model.command.TotalLengthRequest;
import com.calverel.library.model.param.ChannelTypeBO;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SystemApiTest extends DeviceTest {

    @Test
    public void resetRestoresDefaultsAndRebootRestarts() {
        ChannelParamCommand set = new ChannelParamCommand();
        set.setType("plateNumber");
        set.setValue("B777");
        ChannelTypeBO written = ok(cb -> SettingsApi.requestSetSetting(set, cb));
        assertEquals("plateNumber", written.getType());
        ok(cb -> SystemApi.requestReset(cb));
        assertEquals("", dashCam.getSetting("plateNumber"));

        int reboots = dashCam.getRebootCount();
        ok(cb -> SystemApi.requestReboot(cb));
        assertEquals(reboots + 1, dashCam.getRebootCount());
    }

    @Test
    public void firmwareUploadReachesTheDevice() throws Exception {
        byte[] firmware = "firmware 2.2".getBytes(StandardCharsets.US_ASCII);
        File file = File.createTempFile("digicap", ".dav");
        Files.write(file.toPath(), firmware);
        TotalLengthRequest length = new TotalLengthRequest();
        length.setTotalLength(file.length());
        ok(cb -> SystemApi.sendUpgrade(length, cb));

        final String[] result = {null};
        // FileUploader takes these as the local address, the file and the URL
        CalverelClient.getInstance().configureNetwork(RuntimeEnvironment.getApplication(), "127.0.0.1",
                file.getPath(), "http://" + CalverelClient.DEFAULT_HOST + "/SMCAR/UPGRADE", new UploadListener() {
                    @Override
                    public void onProgress(long current, long total) {
                    }

                    @Override
                    public void onSuccess(String reply) {
                        result[0] = reply;
                    }

                    @Override
                    public void onFailure(String error) {
                        result[0] = "failed: " + error;
                    }
                });
        await(() -> result[0] != null);
        assertTrue(result[0], result[0].contains("OK"));
        assertArrayEquals(firmware, dashCam.getUpgrade());
        file.delete();
    }
}
