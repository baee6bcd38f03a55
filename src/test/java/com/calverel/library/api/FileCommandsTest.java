package com.calverel.library.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calverel.library.DeviceTest;
import com.calverel.library.enums.ImageType;
import com.calverel.library.enums.VideoType;
import com.calverel.library.model.command.DeleteFileListRequest;
import com.calverel.library.model.command.FileDeleteRequest;
import com.calverel.library.model.command.FileListRequest;
import com.calverel.library.model.command.ImageQueryRequest;
import com.calverel.library.model.command.VideoQueryRequest;
import com.calverel.library.model.param.FileListing;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

import standin.DashCam;

public class FileCommandsTest extends DeviceTest {

    @Test
    public void videoListPagesNewestFirst() {
        dashCam.addFile(DashCam.NORMAL_VIDEO);
        String newest = dashCam.addFile(DashCam.EVENT_VIDEO);
        VideoQueryRequest query = new VideoQueryRequest();
        query.setVideoType(VideoType.ALL_VIDEO);
        query.setChanNo(1);
        query.setStartTime("1970-01-01 00:00:00");
        query.setStopTime("2037-12-30 00:00:00");
        query.setPageSize(2);
        FileListing page = ok(cb -> FileCommands.getVideoFileList(query, cb));
        int videos = dashCam.getFiles(DashCam.NORMAL_VIDEO).size() + dashCam.getFiles(DashCam.EVENT_VIDEO).size();
        assertEquals(videos, page.getTotalFileNum());
        assertEquals(2, page.getListing().size());
        assertEquals(dashCam.url(newest), page.getListing().get(0).getPath());
    }

    @Test
    public void imagesAreListedLockedAndDeleted() {
        String photo = dashCam.addFile(DashCam.PHOTO);
        String url = dashCam.url(photo);
        ImageQueryRequest query = new ImageQueryRequest();
        query.setImageType(ImageType.ALL_IMAGE);
        query.setChanNo(1);
        query.setPageSize(20);
        FileListing images = ok(cb -> FileCommands.getImageFileList(query, cb));
        assertEquals(url, images.getListing().get(0).getPath());

        List<String> names = Collections.singletonList(url);
        FileDeleteRequest lock = new FileDeleteRequest();
        lock.setFileNames(names);
        ok(cb -> FileCommands.lockMediaFile(lock, cb));
        assertTrue(dashCam.isLocked(photo));
        DeleteFileListRequest unlock = new DeleteFileListRequest();
        unlock.setFileNames(names);
        ok(cb -> FileCommands.unlockMediaFile(unlock, cb));
        assertFalse(dashCam.isLocked(photo));

        FileListRequest delete = new FileListRequest();
        delete.setFileNames(names);
        ok(cb -> FileCommands.deleteFile(delete, cb));
        assertFalse(dashCam.getFiles(DashCam.PHOTO).contains(photo));
    }
}
