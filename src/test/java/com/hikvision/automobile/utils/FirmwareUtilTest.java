package com.hikvision.automobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.hikvision.automobile.ServerTest;
import com.hikvision.automobile.model.FirmwareJson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.DashCam;
public class FirmwareUtilTest extends ServerTest implements FirmwareUtil.UpgradeListener {
    /** A model of its own, so firmware other tests put on the server doesn't count here. */
    private static final String MODEL = "DC-S8/C4";
    private FirmwareJson found;
    private String failure;
    private String error;

    @Test
    public void newerFirmwareForTheDevicesModelAndLanguageReachesTheListener() {
        String newer = "V2.2.0 build 240901";
        server.addFirmware(MODEL, "EN", newer, new byte[] {1, 2, 3}, "fixes");
        // as CameraConnectedFragment.applyDeviceInfo does once the device has answered
        check(MODEL, DashCam.VERSION);
        assertNull(failure);
        assertNull(error);
        assertEquals(newer, found.getVersion());
        FirmwareUtil util = FirmwareUtil.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(found.getResourceUrl(), util.getResourceUrl());
        assertEquals(util.buildFirmwarePath(MODEL, "EN", newer), util.getLocalPath());
    }

    @Test
    public void aCodeOtherThanSuccessReachesOnFailure() {
        // no version known yet: the server answers a code the check does not know
        check(MODEL, "");
        assertNull(found);
        assertNull(error);
        assertNotNull(failure);
    }

    private void check(String model, String version) {
        FirmwareUtil util = FirmwareUtil.getInstance(RuntimeEnvironment.getApplication());
        util.setDeviceInfo(model, version, "EN", "2024-06-01");
        util.setListener(this);
        util.requestUpgrade();
        await(() -> found != null || failure != null || error != null);
    }

    @Override
    public void onFirmwareFound(FirmwareJson json) {
        found = json;
    }

    @Override
    public void onFailure(String reason) {
        failure = reason;
    }

    @Override
    public void onRequestError(String error) {
        this.error = error;
    }
}
