package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calverel.library.CalverelClient;
import com.calverel.library.DeviceTest;
import com.calverel.library.model.command.DriverRequest;
import com.calverel.library.model.command.SdCardCommand;
import com.calverel.library.model.command.SdPasswordCommand;
import com.calverel.library.model.command.SdPasswordRequest;
import com.calverel.library.model.param.StorageInfo;
import com.calverel.library.model.param.StringListBO;

import org.junit.Test;

import standin.DashCam;

public class StorageApiTest extends DeviceTest {

    @Test
    public void sdCardInfoLockAndFormat() {
        StorageInfo info = ok(cb -> StorageApi.sendSdInfoRequest(new DriverRequest(), cb));
        assertEquals(DashCam.SD_SPACE_MB, info.getTotalSpace());
        assertEquals("unlocked", info.getSdStatus());

        SdPasswordCommand password = new SdPasswordCommand();
        password.setPassword("1234");
        StringListBO set = ok(cb -> StorageApi.sendSdPasswordRequest(password, cb));
        assertEquals(0, set.getResult());
        assertEquals("1234", dashCam.getSdPassword());
        SdCardCommand lock = new SdCardCommand();
        lock.setStatus("locked");
        lock.setPassword("1234");
        StringListBO locked = ok(cb -> StorageApi.sendSdLockRequest(lock, cb));
        assertEquals("locked", locked.getItems().get(0));
        assertTrue(dashCam.isSdLocked());

        final boolean[] formatted = {false};
        int listener = CalverelClient.getInstance().addNotificationListener(
                event -> formatted[0] |= "sdFormat".equals(event.getFolderPath()));
        SdPasswordRequest format = new SdPasswordRequest();
        format.setSdPassword("1234");
        StringListBO cleared = ok(cb -> StorageApi.sendFormatRequest(format, cb));
        assertEquals(0, cleared.getResult());
        await(() -> formatted[0]);
        CalverelClient.getInstance().removeNotificationListener(listener);
        assertTrue(dashCam.getFiles(DashCam.PHOTO).isEmpty());

        SdCardCommand unlock = new SdCardCommand();
        unlock.setStatus("unlocked");
        unlock.setPassword("1234");
        StringListBO unlocked = ok(cb -> StorageApi.sendSdLockRequest(unlock, cb));
        assertEquals("unlocked", unlocked.getItems().get(0));
        assertFalse(dashCam.isSdLocked());
    }
}
