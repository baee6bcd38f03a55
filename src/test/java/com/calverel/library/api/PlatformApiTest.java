package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.ArrayMap;

import com.calverel.library.DeviceTest;
import com.calverel.library.enums.PlatformType;
import com.calverel.library.enums.StatusType;
import com.calverel.library.model.command.ExtraParamRequest;
import com.calverel.library.model.command.PlatformSettings;
import com.calverel.library.model.param.PlatformConfig2;
import com.calverel.library.model.param.ValueParam;

import org.junit.Test;

public class PlatformApiTest extends DeviceTest {

    @Test
    public void platformSettingsAreReadBack() {
        PlatformSettings settings = new PlatformSettings();
        settings.setEnable(true);
        settings.setType(PlatformType.EHOME);
        settings.setIp("10.0.0.5");
        settings.setPort(7660);
        settings.setId("car1");
        settings.setStatus(StatusType.CONNECTED);
        ok(cb -> PlatformApi.sendPlatformConnSetting(settings, cb));
        PlatformConfig2 read = ok(cb -> PlatformApi.requestPlatformConnInfo(cb));
        assertTrue(read.isEnabled());
        assertEquals(PlatformType.EHOME, read.getType());
        assertEquals("10.0.0.5", read.getIp());
        assertEquals(7660, read.getPort());
    }

    @Test
    public void customCommandIsReadBack() {
        ArrayMap<String, String> values = new ArrayMap<>();
        values.put("switchMode", "1");
        ExtraParamRequest request = new ExtraParamRequest();
        request.setParams(values);
        ok(cb -> CustomCommands.setCustom(request, cb));
        ValueParam value = ok(cb -> CustomCommands.getCustom(cb));
        assertTrue(value.getValue(), value.getValue().contains("\"switchMode\":\"1\""));
    }
}
