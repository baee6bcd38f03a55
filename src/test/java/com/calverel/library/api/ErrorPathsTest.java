package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.calverel.library.CalverelClient;
import com.calverel.library.DeviceTest;
import com.calverel.library.callback.ModelObserver;
import com.calverel.library.model.StatusInfo;
import com.calverel.library.model.command.SdCardCommand;
import com.calverel.library.model.command.TypeRequest;
import com.calverel.library.model.param.ChannelValueBO;
import com.calverel.library.model.param.StringListBO;
import com.calverel.library.rtsp.ErrorMessages;

import org.junit.Test;

import standin.DashCam;

public class ErrorPathsTest extends DeviceTest {

    @Test
    public void deviceRefusalsReachOnError() {
        TypeRequest unknown = new TypeRequest();
        unknown.setType("noSuchSetting");
        Reply<ChannelValueBO> type = call(cb -> SettingsApi.requestGetSetting(unknown, cb));
        assertEquals(DashCam.E_TYPE, type.error.getResult());
        assertEquals(ErrorMessages.getDescription(DashCam.E_TYPE), type.error.getErrorMsg());

        SdCardCommand lock = new SdCardCommand();
        lock.setStatus("locked");
        lock.setPassword("1111");
        StringListBO locked = ok(cb -> StorageApi.sendSdLockRequest(lock, cb));
        assertEquals("locked", locked.getItems().get(0));
        SdCardCommand unlock = new SdCardCommand();
        unlock.setStatus("unlocked");
        unlock.setPassword("2222");
        Reply<StringListBO> refused = call(cb -> StorageApi.sendSdLockRequest(unlock, cb));
        assertEquals(DashCam.E_PASSWORD, refused.error.getResult());
        unlock.setPassword("1111");
        StringListBO unlocked = ok(cb -> StorageApi.sendSdLockRequest(unlock, cb));
        assertEquals("unlocked", unlocked.getItems().get(0));
    }

    @Test
    public void sessionWithoutAesCodeHandsOverToTheConnectListener() {
        disconnect();
        dashCam.setKind(DashCam.Kind.PLAIN);
        final boolean[] handedOver = {false};
        CalverelClient.getInstance().setConnectListener(new ModelObserver() {
            @Override
            public void onAdded(StatusInfo info) {
                handedOver[0] = true;
            }

            @Override
            public void onRemoved(StatusInfo info) {
            }
        });
        connect();
        await(() -> handedOver[0] && session.error != null);
        assertFalse(CalverelClient.getInstance().isTokenValid());
        CalverelClient.getInstance().setConnectListener(null);
    }

    @Test
    public void aesCodeThatDoesNotDecryptIsReported() {
        disconnect();
        dashCam.setForeignKey(true);
        removed = null;
        connect();
        await(() -> session.error != null && removed != null);
        assertEquals("", ((com.calverel.library.model.param.AesKeyParam) session.error).getResultCode());
        disconnect();
        assertNull(session.value);
    }
}
