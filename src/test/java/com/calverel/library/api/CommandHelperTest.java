package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.CalverelConstantsEnum;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.rtsp.ErrorMessages;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandHelperTest {

    private static class Recorder implements TypedCallback<BaseBO> {
        BaseBO error;

        @Override
        public void onError(BaseBO info) {
            error = info;
        }

        @Override
        public void onSuccess(BaseBO info) {
        }
    }

    @Test
    public void replyWithNonZeroOrMissingRvalGoesToOnErrorWithItsText() throws Exception {
        Recorder recorder = new Recorder();
        BaseBO bo = new BaseBO();
        assertFalse(CommandHelper.parseResponse(new JSONObject("{\"msgId\":2205,\"rval\":3}"), bo,
                CalverelConstantsEnum.AE_GET_SETTING, recorder));
        assertSame(bo, recorder.error);
        assertEquals(3, bo.getResult());
        assertEquals(ErrorMessages.getDescription(3), bo.getErrorMsg());

        Recorder missing = new Recorder();
        assertFalse(CommandHelper.parseResponse(new JSONObject("{\"msgId\":2205}"), new BaseBO(),
                CalverelConstantsEnum.AE_GET_SETTING, missing));
        assertEquals(-1, missing.error.getResult());
    }

    @Test
    public void replyWithZeroRvalIsResolvedByTheCaller() throws Exception {
        Recorder recorder = new Recorder();
        assertTrue(CommandHelper.parseResponse(new JSONObject("{\"msgId\":2205,\"rval\":0}"), new BaseBO(),
                CalverelConstantsEnum.AE_GET_SETTING, recorder));
        assertNull(recorder.error);
    }
}
