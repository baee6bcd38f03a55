package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calverel.library.DeviceTest;
import com.calverel.library.enums.StreamType;
import com.calverel.library.model.command.LiveStreamRequest;
import com.calverel.library.model.param.FunctionSupportParam;
import com.calverel.library.model.param.GetImageWithStreamCapabilitiesBO;
import com.calverel.library.model.param.GetStorageCapabilitiesBO;

import org.junit.Test;

public class CapabilityCommandsTest extends DeviceTest {

    @Test
    public void capabilitiesAreRead() {
        FunctionSupportParam groups = ok(cb -> CapabilityCommands.getCapabilities(cb));
        assertTrue(groups.getInstance());
        GetStorageCapabilitiesBO storage = ok(cb -> CapabilityCommands.getStorageCapabilities(cb));
        assertTrue(storage.hasSDEncrypt());
        assertEquals(4, storage.getSDStatusList().size());
        LiveStreamRequest stream = new LiveStreamRequest();
        stream.setStreamType(StreamType.MAIN_STREAM);
        GetImageWithStreamCapabilitiesBO image = ok(cb -> CapabilityCommands.getImageWithStreamCapabilities(stream, cb));
        assertEquals(3, image.getResolutionList().size());
    }
}
