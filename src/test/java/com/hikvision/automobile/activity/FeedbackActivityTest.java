package com.hikvision.automobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.hikvision.automobile.Phone;
import com.hikvision.automobile.ServerTest;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.fragment.FileUploadingDialogFragment;
import com.hikvision.automobile.fragment.ImagePickerNavigatorFragment;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.service.UploadFeedbackService;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;
import com.luck.picture.lib.PicturePreviewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import standin.MakerServer;

public class FeedbackActivityTest extends ServerTest {
    private Application app;

    @Before
    public void onMobileData() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // on a phone DCIM lies in the shared storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        setWifi(null);
        forgetStorageRoots();
    }

    @After
    public void forgetStorageRoots() throws Exception {
        Phone.forgetFileProviderRoots();
    }

    /**
     * The player's video starts a fresh report (an old draft is dropped); a picture from the camera
     * and one from the gallery join it; the phone number is checked; on mobile data the user sends
     * now: pictures go to 7008, the video to 18888, and report.go carries their URLs.
     */
    @Test
    public void picturesAndThePlayersVideoAreUploadedAndReported() throws Exception {
        PreferenceUtils.saveObject(app, new SuggestionModel(), "suggestion_model");
        File video = file(new File(AppConfig.NORMAL_DIR, "clip.mp4"), 0x20);
        File galleryPhoto = photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/IMG_1.jpg"));
        FeedbackActivity activity = open(video).get();
        assertNull(PreferenceUtils.getObject(app, "suggestion_model"));

        tapAddThen(activity, R.id.btn_image_picker_navigator_camera);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT).toString().replaceAll(".*/", ""));
        photo(shot);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        tapAddThen(activity, R.id.btn_image_picker_navigator_gallery);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        PicturePreviewActivity picker = Robolectric.buildActivity(PicturePreviewActivity.class, gallery.intent).setup().get();
        ListView found = find(picker.getWindow().getDecorView(), ListView.class);
        int index = indexOf(found, galleryPhoto.getName());
        found.performItemClick(found.getAdapter().getView(index, null, found), index, index);
        find(picker.getWindow().getDecorView(), Button.class).performClick();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(4, ((GridView) activity.findViewById(R.id.gridview_image_upload)).getAdapter().getCount());

        type(activity, "Picture freezes at night", "");
        assertEquals(activity.getString(R.string.suggestion_fragment_suggestion_hint_tag, 200 - 24),
                ((TextView) activity.findViewById(R.id.tv_suggestion_hint_tag)).getText().toString());
        assertFalse(activity.findViewById(R.id.feedback_submit).isEnabled());
        type(activity, "Picture freezes at night", "12345678901234567890123456789012345678901");
        activity.findViewById(R.id.feedback_submit).performClick();
        assertEquals(activity.getString(R.string.feedback_phone_length), ShadowToast.getTextOfLatestToast());
        type(activity, "Picture freezes at night", "13800000000");
        activity.findViewById(R.id.feedback_submit).performClick();
        hintButton(activity, R.id.btn_upload_4g).performClick();

        MakerServer.Report report = awaitReport("Picture freezes at night");
        assertEquals("13800000000", report.phoneNum);
        assertEquals(2, report.imgList.size());
        assertEquals(1, report.videoList.size());
        assertEquals("fms", kept(report.videoList.get(0)).service);
        assertEquals(Files.readAllBytes(video.toPath()).length, kept(report.videoList.get(0)).content.length);
        for (String url : report.imgList) {
            assertEquals("picture", kept(url).fields.get("type"));
            assertTrue(kept(url).fileName.startsWith("automobileblack_feedback_comp_"));
        }
    }

    /**
     * On mobile data a video may wait for Wi-Fi: the report is kept as a draft and shown again
     * when feedback is opened. On a home Wi-Fi the receiver starts UploadFeedbackService, whose
     * progress the open feedback screen shows until the report is sent.
     */
    @Test
    public void aVideoWaitingForWifiIsKeptAndSentOnHomeWifi() throws Exception {
        File video = file(new File(AppConfig.NORMAL_DIR, "wait.mp4"), 0x21);
        ActivityController<FeedbackActivity> first = open(video);
        type(first.get(), "Sound drops", "555");
        first.get().findViewById(R.id.feedback_submit).performClick();
        hintButton(first.get(), R.id.btn_upload_wifi).performClick();
        assertTrue(first.get().isFinishing());
        first.pause().stop().destroy();
        SuggestionModel draft = PreferenceUtils.getObject(app, "suggestion_model");
        assertEquals("Sound drops", draft.getMessage());
        assertEquals(new File(AppConfig.CACHE_DIR, "wait.mp4").getPath(), draft.getMediaList().get(0).getPath());

        FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertEquals("Sound drops", ((EditText) again.findViewById(R.id.feedback_msg)).getText().toString());
        setWifi("HomeNet");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(UploadFeedbackService.class.getName())) {
            service = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(UploadFeedbackService.class, service).create().startCommand(0, 1);
        final boolean[] progressShown = {false};
        await(() -> {
            progressShown[0] |= again.getSupportFragmentManager().findFragmentByTag(FileUploadingDialogFragment.TAG) != null;
            return again.isFinishing();
        });

        assertTrue(progressShown[0]);
        MakerServer.Report report = awaitReport("Sound drops");
        assertEquals(Collections.emptyList(), report.imgList);
        assertEquals(1, report.videoList.size());
        assertNull(PreferenceUtils.getObject(app, "suggestion_model"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.feedback_submit_success),
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText().toString());
    }

    /** A start with no draft leaves the service free for the next one, whose text-only draft is sent and reported sent. */
    @Test
    public void aTextOnlyDraftIsSentAfterAStartWithoutAny() {
        PreferenceUtils.removeFromPrefs(app, "suggestion_model", "suggestion_model");
        ServiceController<UploadFeedbackService> service = Robolectric.buildService(UploadFeedbackService.class).create();
        service.startCommand(0, 1);
        SuggestionModel draft = new SuggestionModel();
        draft.setMessage("Screen stays dark");
        draft.setContact("555");
        PreferenceUtils.saveObject(app, draft, "suggestion_model");
        service.startCommand(0, 2);

        awaitReport("Screen stays dark");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> notifications.getActiveNotifications().length > 0 && app.getString(R.string.feedback_submit_success).equals(
                shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText().toString()));
    }

    private ActivityController<FeedbackActivity> open(File video) {
        ArrayList<String> paths = new ArrayList<>(Collections.singletonList(video.getPath()));
        Intent intent = new Intent(app, FeedbackActivity.class).putStringArrayListExtra(FeedbackActivity.EXTRA_PATH_LIST, paths);
        return Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
    }

    private static void tapAddThen(FeedbackActivity activity, int choice) {
        GridView grid = activity.findViewById(R.id.gridview_image_upload);
        int add = grid.getAdapter().getCount() - 1;
        grid.getAdapter().getView(add, null, grid).findViewById(R.id.item_suggestion_feedback_image_uploader_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImagePickerNavigatorFragment picker = (ImagePickerNavigatorFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ImagePickerNavigatorFragment.TAG);
        picker.getView().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View hintButton(FeedbackActivity activity, int button) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("UploadHintDialogFragment").getView().findViewById(button);
    }

    private static void type(FeedbackActivity activity, String message, String phone) {
        ((EditText) activity.findViewById(R.id.feedback_msg)).setText(message);
        ((EditText) activity.findViewById(R.id.feedback_phone)).setText(phone);
    }

    private static MakerServer.Report awaitReport(String message) {
        final MakerServer.Report[] found = {null};
        await(() -> {
            for (MakerServer.Report report : server.getReports()) {
                if (report.feedbackMsg.equals(message)) {
                    found[0] = report;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static MakerServer.Upload kept(String url) {
        for (MakerServer.Upload upload : server.getUploads()) {
            if (upload.url.equals(url)) {
                return upload;
            }
        }
        throw new AssertionError("not uploaded: " + url);
    }

    private void setWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
                        : NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
        if (ssid != null) {
            shadowOf(info).setSSID("\"" + ssid + "\"");
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
            wifi.setExtraInfo("\"" + ssid + "\"");
        }
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        if (ssid != null) {
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, wifi));
        }
    }

    private static File file(File file, int marker) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) marker, 1, 2, 3});
        return file;
    }

    private static File photo(File file) throws Exception {
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static int indexOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (find(list.getAdapter().getView(i, null, list), TextView.class).getText().toString().equals(name)) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + name);
    }
}
