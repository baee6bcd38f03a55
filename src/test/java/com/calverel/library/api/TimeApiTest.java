package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calverel.library.DeviceTest;
import com.calverel.library.model.command.DstSettingRequest;
import com.calverel.library.model.command.TimeZoneCommand;
import com.calverel.library.model.param.DstParam;
import com.calverel.library.model.param.TimeConfigBO;
import com.calverel.library.model.param.TimeZoneBO;

import org.json.JSONObject;
import org.junit.Test;

public class TimeApiTest extends DeviceTest {

    @Test
    public void timeZoneAndDaylightSavingAreReadBack() throws Exception {
        TimeZoneCommand zone = new TimeZoneCommand();
        zone.setTimeZone("GMT+01:00,DE");
        ok(cb -> TimeApi.requestSetTimezone(zone, cb));
        TimeZoneBO readZone = ok(cb -> TimeApi.requestGetTimezone(cb));
        assertEquals("GMT+01:00,DE", readZone.getTimeZone());

        DstSettingRequest dst = new DstSettingRequest();
        dst.setDst(true);
        dst.setStartDate("03-31");
        dst.setStartTime("02:00:00");
        dst.setEndDate("10-27");
        dst.setEndTime("03:00:00");
        dst.setDstBias(60);
        ok(cb -> TimeApi.requestSetDaylightTime(dst, cb));
        DstParam readDst = ok(cb -> TimeApi.requestGetDaylightTime(cb));
        assertTrue(readDst.isDst());
        assertEquals("03-31", readDst.getStartDate());

        TimeConfigBO time = ok(cb -> TimeApi.requestGetTimeSetting(cb));
        assertEquals("GMT+01:00,DE", time.getTimeZone());
        assertTrue(time.getDst());
        TimeConfigBO writtenBack = new TimeConfigBO();
        writtenBack.resolve(new JSONObject(time.toJSONString()));
        assertTrue(writtenBack.getDst());
    }
}
