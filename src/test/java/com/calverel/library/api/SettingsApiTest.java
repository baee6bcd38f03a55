package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calverel.library.DeviceTest;
import com.calverel.library.enums.DeviceCapability.LanguageType;
import com.calverel.library.model.command.ChannelParamCommand;
import com.calverel.library.model.command.PromptSettings;
import com.calverel.library.model.command.TypeRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.ChannelTypeBO;
import com.calverel.library.model.param.ChannelValueBO;
import com.calverel.library.model.param.DeviceInfo;
import com.calverel.library.model.param.PromptConfig;

import org.json.JSONObject;
import org.junit.Test;

public class SettingsApiTest extends DeviceTest {

    @Test
    public void settingSetIsReadBack() {
        ChannelParamCommand set = new ChannelParamCommand();
        set.setType("plateNumber");
        set.setValue("A12345");
        ChannelTypeBO written = ok(cb -> SettingsApi.requestSetSetting(set, cb));
        assertEquals("plateNumber", written.getType());

        TypeRequest get = new TypeRequest();
        get.setType("plateNumber");
        ChannelValueBO value = ok(cb -> SettingsApi.requestGetSetting(get, cb));
        assertEquals("A12345", value.getValue());
    }

    @Test
    public void settingGroupSetIsReadBack() {
        PromptSettings prompts = new PromptSettings();
        prompts.setMotionDetect(true);
        BaseBO written = ok(cb -> SettingsApi.requestSetPromptSetting(prompts, cb));
        assertEquals(0, written.getResult());

        PromptConfig config = ok(cb -> SettingsApi.requestGetPromptSetting(cb));
        assertTrue(config.isMotionDetect());
        assertFalse(config.isLightOnPrompt());
    }

    @Test
    public void deviceInfoWrittenBackKeepsItsLanguage() throws Exception {
        dashCam.setSetting("language", 1);
        try {
            DeviceInfo info = ok(cb -> SettingsApi.requestGetDeviceInfo(cb));
            DeviceInfo again = new DeviceInfo();
            again.resolve(new JSONObject(info.toJSONString()));
            assertEquals(LanguageType.LANGUAGE_CN, again.getLanguage());
        } finally {
            dashCam.setSetting("language", 0);
        }
    }
}
