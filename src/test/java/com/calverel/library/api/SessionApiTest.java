package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calverel.library.CalverelClient;
import com.calverel.library.DeviceTest;
import com.calverel.library.model.command.TypeRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelValueBO;

import org.junit.Test;

public class SessionApiTest extends DeviceTest {

    @Test
    public void keyExchangeLetsEncryptedRequestsThrough() {
        assertTrue(dashCam.received(257) > 0);
        assertEquals(session.value.getInstance(), CalverelClient.getInstance().getResultCode());
        TypeRequest request = new TypeRequest();
        request.setType("dateTime");
        ChannelValueBO clock = ok(cb -> SettingsApi.requestGetSetting(request, cb));
        assertEquals(19, clock.getValue().length());
    }

    @Test
    public void heartbeatSetsTheDeviceClock() {
        dashCam.setClockOffset(-3600000L);
        CalverelClient.getInstance().setAutoSync(true);
        final int beats = dashCam.received(2205);
        await(() -> dashCam.received(2205) > beats
                && Math.abs(dashCam.getClock() - System.currentTimeMillis()) < 60000);
        CalverelClient.getInstance().setAutoSync(false);
    }

    @Test
    public void stopSessionClosesTheLink() {
        BaseBO reply = ok(cb -> SessionApi.stopSession(cb));
        assertEquals(0, reply.getResult());
        assertFalse(CalverelClient.getInstance().isRtspConnected());
    }
}
