package com.hikvision.automobile.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.hikvision.automobile.ServerTest;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.listener.TaskListener;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MakerServer;

public class FileUploaderTest extends ServerTest implements TaskListener {
    private List<String> images = new ArrayList<>();
    private List<String> videos = new ArrayList<>();
    private boolean failed;

    @Test
    public void pictureAndVideoUrlsReachTheListener() throws Exception {
        File picture = file("photo.jpg", new byte[] {(byte) 0xFF, (byte) 0xD8, 1});
        File video = file("clip.mp4", new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        upload(picture, video);
        await(() -> images.size() + videos.size() == 2 || failed);
        assertFalse(failed);
        assertEquals(1, images.size());
        assertUploaded(images.get(0), "https://127.0.0.1:" + MakerServer.MEDIA_PORT + "/", picture);
        assertUploaded(videos.get(0), "http://127.0.0.1:" + MakerServer.FILE_PORT + "/", video);
    }

    @Test
    public void aFailedUploadReachesTheFailureBranch() {
        // the file went away between picking and sending
        upload(new File(AppConfig.CACHE_DIR, "gone.jpg"));
        await(() -> failed);
    }

    private void upload(File... files) {
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getPath());
        }
        FileUploader.getInstance().setListener(this);
        FileUploader.getInstance().onListResult(paths);
    }

    private static File file(String name, byte[] content) throws Exception {
        File file = new File(AppConfig.CACHE_DIR, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    private static void assertUploaded(String url, String base, File file) throws Exception {
        assertEquals(base, url.substring(0, base.length()));
        for (MakerServer.Upload upload : server.getUploads()) {
            if (upload.url.equals(url)) {
                assertArrayEquals(Files.readAllBytes(file.toPath()), upload.content);
                return;
            }
        }
        throw new AssertionError("not kept: " + url);
    }

    @Override
    public void onUrlsCollected(List<String> imageUrls, List<String> videoUrls) {
        images = imageUrls;
        videos = videoUrls;
    }

    @Override
    public void onUploadFailed() {
        failed = true;
    }

    @Override
    public void onUploadStarted(int startedCount) {
    }

    @Override
    public void onUploadProgress(int percent) {
    }

    @Override
    public void onUploadCancelled() {
    }
}
