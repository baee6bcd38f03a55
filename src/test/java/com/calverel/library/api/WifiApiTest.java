package com.calverel.library.api;

import static org.junit.Assert.assertEquals;

import com.calverel.library.DeviceTest;
import com.calverel.library.model.command.WifiConfigCommand;
import com.calverel.library.model.command.WifiSettingRequest;
import com.calverel.library.model.param.ApnParam;
import com.calverel.library.model.param.WifiConfigBO;
import com.calverel.library.model.param.WifiCredentialParam;

import org.junit.Test;

public class WifiApiTest extends DeviceTest {

    @Test
    public void accessPointAndStationAreReadBack() {
        WifiSettingRequest ap = new WifiSettingRequest();
        ap.setSsid("Car_AP");
        ap.setPasswd("secret123");
        ok(cb -> WifiApi.sendApSetting(ap, cb));
        WifiCredentialParam readAp = ok(cb -> WifiApi.requestApParam(cb));
        assertEquals("Car_AP", readAp.getInstance());
        assertEquals("secret123", readAp.getMsgCounter());

        WifiConfigCommand station = new WifiConfigCommand();
        station.setSsid("Home");
        station.setPasswd("homepass");
        ok(cb -> WifiApi.sendStaSetting(station, cb));
        WifiConfigBO readStation = ok(cb -> WifiApi.requestStaParam(cb));
        assertEquals("Home", readStation.getSsid());
        assertEquals("homepass", readStation.getPasswd());
    }

    @Test
    public void apnSettingsAreRead() {
        ApnParam apn = ok(cb -> WifiApi.requestApSettings(cb));
        assertEquals("*99#", apn.getResultCode());
    }
}
