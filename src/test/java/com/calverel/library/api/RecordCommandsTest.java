package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calverel.library.CalverelClient;
import com.calverel.library.DeviceTest;
import com.calverel.library.enums.ProtocolType;
import com.calverel.library.enums.RecordType;
import com.calverel.library.enums.StreamType;
import com.calverel.library.enums.TakePhotoType;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.command.BaseCommand;
import com.calverel.library.model.command.PlaybackPathCommand;
import com.calverel.library.model.command.RecordTypeCommand;
import com.calverel.library.model.command.StreamCommand;
import com.calverel.library.model.command.TakePhotoRequest;
import com.calverel.library.model.param.ChannelHeaderParam;
import com.calverel.library.model.param.ChannelParam;
import com.calverel.library.model.param.HeaderSizeBO;

import java.util.List;

import org.junit.Test;

import standin.DashCam;

public class RecordCommandsTest extends DeviceTest {

    @Test
    public void recordPreviewAndPlaybackCommandsReachTheDevice() {
        RecordTypeCommand record = new RecordTypeCommand();
        record.setRecordType(RecordType.NORMAL_RECORD);
        ChannelParam started = ok(cb -> RecordCommands.startRecord(record, cb));
        assertEquals(1, started.getInstance());
        assertTrue(dashCam.isRecording());
        ChannelParam stopped = ok(cb -> RecordCommands.stopRecord(new BaseCommand(), cb));
        assertEquals(1, stopped.getInstance());
        assertFalse(dashCam.isRecording());

        StreamCommand preview = new StreamCommand();
        preview.setStreamType(StreamType.SUB_STREAM);
        preview.setProtocol(ProtocolType.TCP);
        ChannelHeaderParam header = ok(cb -> RecordCommands.startPreview(preview, cb));
        assertEquals(40, header.getMsgCounter());
        assertTrue(dashCam.isPreviewing());

        String video = dashCam.addFile(DashCam.NORMAL_VIDEO);
        PlaybackPathCommand playback = new PlaybackPathCommand();
        playback.setPath(dashCam.url(video));
        HeaderSizeBO size = ok(cb -> RecordCommands.startPlayback(playback, cb));
        assertEquals(40, size.getHeaderSize());
        assertEquals(video, dashCam.getPlaybackPath());
        ok(cb -> RecordCommands.stopPreviewRequest(cb));
        assertNull(dashCam.getPlaybackPath());
    }

    @Test
    public void photoTakenReachesTheEventListener() {
        final MediaFileList[] event = {null};
        int listener = CalverelClient.getInstance().addNotificationListener(files -> {
            if ("photoTaken".equals(files.getFolderPath())) {
                event[0] = files;
            }
        });
        TakePhotoRequest photo = new TakePhotoRequest();
        photo.setTakePhotoType(TakePhotoType.NORMAL_PHOTO);
        ChannelParam taken = ok(cb -> RecordCommands.takePhoto(photo, cb));
        assertEquals(1, taken.getInstance());
        await(() -> event[0] != null);
        CalverelClient.getInstance().removeNotificationListener(listener);
        List<String> photos = dashCam.getFiles(DashCam.PHOTO);
        assertEquals(dashCam.url(photos.get(photos.size() - 1)), event[0].getFiles().get(0).getPath());
    }
}
