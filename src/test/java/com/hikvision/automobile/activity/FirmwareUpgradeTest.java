package com.hikvision.automobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.calverel.library.DeviceTest;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.FirmwareUploadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobileblack.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.MakerServer;
import standin.StandIns;

/**
 * The camera card and the upgrade screen ask the server for newer firmware for the device's
 * model and language; the image is downloaded and checked, then posted to the dash-cam, whose
 * events the upload dialog follows.
 */
public class FirmwareUpgradeTest extends DeviceTest {
    /** Under the screen's 15 s refresh timeout, so a check that never answers fails here. */
    private static final long TIMEOUT_MS = 10000;
    private MakerServer server;

    @Before
    public void useTheServerStandIn() {
        server = StandIns.server();
        AppConfig2.SERVER_IP = MakerServer.HOST;
        AppConfig2.BASE_URL_8090 = "https://" + MakerServer.HOST + ":8090/";
    }

    @Test
    public void newerFirmwareIsDownloadedUploadedWithProgressAndFollowedToSuccess() throws Exception {
        byte[] image = image();
        DeviceUpgradeActivity activity = downloadNewerFirmware("DC-S1", image);

        final List<Integer> percents = new ArrayList<>();
        upgrade(activity, () -> {
            TextView value = uploadView(activity, R.id.tv_value);
            if (value != null && value.getTag() == null) {
                value.setTag(percents);
                value.addTextChangedListener(new PercentWatcher(percents));
            }
            return ShadowToast.getTextOfLatestToast() != null;
        });

        assertEquals(activity.getString(R.string.upgrade_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(image, dashCam.getUpgrade());
        assertEquals("V1.1.0", activity.getSharedPreferences("deviceInfo", 0).getString("firmVersion", ""));
        assertEquals(activity.getString(R.string.installFirm), uploadView(activity, R.id.tv_state).getText().toString());
        // the upload's own progress rises to 100 before the device reports its install at 100
        assertTrue(percents.toString(), percents.size() > 2 && percents.get(0) < 100);
        for (int i = 1; i < percents.size(); i++) {
            assertTrue(percents.toString(), percents.get(i - 1) <= percents.get(i) && percents.get(i) <= 100);
        }
    }

    @Test
    public void aC4TakesTheFirmwareByItsOwnFormAndIsRebooted() throws Exception {
        byte[] image = image();
        DeviceUpgradeActivity activity = downloadNewerFirmware("DC-C4", image);
        int reboots = dashCam.getRebootCount();

        upgrade(activity, () -> dashCam.getRebootCount() > reboots);

        assertArrayEquals(image, dashCam.getUpgrade());
    }

    @Test
    public void aC4WhoseImageIsGoneIsToldSoAndTheDialogCloses() throws Exception {
        DeviceUpgradeActivity activity = downloadNewerFirmware("DC-C4", image());
        assertTrue(new File(FirmwareUtil.getInstance(activity).buildFirmwarePath("DC-C4", "EN", "V1.1.0")).delete());

        upgrade(activity, () -> activity.getString(R.string.upgrade_fail).equals(ShadowToast.getTextOfLatestToast()));
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(FirmwareUploadingDialogFragment.TAG) == null);
    }

    @Test
    public void theCameraCardOffersNewerFirmwareAndDownloadsIt() throws Exception {
        byte[] image = image();
        server.addFirmware("DC-K1", "EN", "V1.1.0", image, "");
        DeviceInfoDBModel device = new DeviceInfoDBModel();
        device.setSsid("DashCam_K1");
        device.setModel("DC-K1");
        device.setLanguage("EN");
        device.setVersion("V1.0.0");
        device.setLast(System.currentTimeMillis());
        DbHelper.getDbManager().saveBindingId(device);
        try {
            MainActivity activity = Robolectric.setupActivity(MainActivity.class);
            View upgrade = activity.findViewById(R.id.tv_upgrade);
            until(() -> upgrade.getVisibility() == View.VISIBLE);
            upgrade.performClick();
            until(() -> activity.getSupportFragmentManager().findFragmentByTag(HikDialogFragment.TAG) != null);
            String path = FirmwareUtil.getInstance(activity).buildFirmwarePath("DC-K1", "EN", "V1.1.0");
            assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
        } finally {
            DbHelper.getDbManager().delete(device);
        }
    }

    @Test
    public void noNewerFirmwareShowsSo() {
        server.addFirmware("DC-N1", "EN", "V1.0.0", image(), "");
        for (String model : new String[]{"DC-N1", "DC-N2"}) {
            FirmwareUtil.getInstance(RuntimeEnvironment.getApplication()).setDeviceInfo(model, "V1.0.0", "EN", "");
            DeviceUpgradeActivity activity = Robolectric.setupActivity(DeviceUpgradeActivity.class);
            until(() -> activity.findViewById(R.id.tv_no_firmware).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.ll_new_firmware).getVisibility());
        }
    }

    /** Opens the screen for a device of this model at V1.0.0 while the server holds V1.1.0, and downloads it. */
    private DeviceUpgradeActivity downloadNewerFirmware(String model, byte[] image) throws Exception {
        server.addFirmware(model, "EN", "V1.1.0", image, "<b>Faster</b> start");
        FirmwareUtil firmware = FirmwareUtil.getInstance(RuntimeEnvironment.getApplication());
        firmware.setDeviceInfo(model, "V1.0.0", "EN", "2024-06-01");
        DeviceUpgradeActivity activity = Robolectric.setupActivity(DeviceUpgradeActivity.class);
        until(() -> activity.findViewById(R.id.ll_new_firmware).getVisibility() == View.VISIBLE);
        assertEquals("V1.1.0", text(activity, R.id.tv_update_version));
        assertEquals(activity.getString(R.string.download), text(activity, R.id.btn_download));

        activity.findViewById(R.id.btn_download).performClick();
        until(() -> activity.findViewById(R.id.tv_downloaded).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.firmware_download_success), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.upgrade), text(activity, R.id.btn_download));
        File file = new File(firmware.buildFirmwarePath(model, "EN", "V1.1.0"));
        assertArrayEquals(image, Files.readAllBytes(file.toPath()));
        ShadowToast.reset();
        return activity;
    }

    /** Taps Upgrade and confirms, then waits for done. */
    private static void upgrade(DeviceUpgradeActivity activity, Condition done) {
        activity.findViewById(R.id.btn_download).performClick();
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(HikDialogFragment.TAG) != null);
        DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(HikDialogFragment.TAG);
        confirm.getDialog().findViewById(R.id.dialog_confirm).performClick();
        until(done);
    }

    private static TextView uploadView(FragmentActivity activity, int id) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FirmwareUploadingDialogFragment.TAG);
        return dialog == null || dialog.getView() == null ? null : (TextView) dialog.getView().findViewById(id);
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** An image several upload buffers long. */
    private static byte[] image() {
        byte[] image = new byte[600 * 1024];
        new Random(20).nextBytes(image);
        return image;
    }

    private static void until(Condition condition) {
        PlayerHost.until(TIMEOUT_MS, () -> condition.met() ? condition : null);
    }

    private static class PercentWatcher implements TextWatcher {
        private final List<Integer> percents;

        PercentWatcher(List<Integer> percents) {
            this.percents = percents;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            percents.add(Integer.parseInt(s.toString().replaceAll("\\D", "")));
        }
    }
}
