package com.hikvision.automobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.automobile.activity.ModifyDeviceNameActivity;
import com.hikvision.automobile.activity.ParamsMultiInputActivity;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobileblack.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.DashCam;
import standin.MakerServer;

/** Connect over the dash-cam's Wi-Fi, the saved device card, rename, delete, disconnect. */
public class CameraConnectTest extends CameraTest {

    @Test
    public void encryptedSessionSavesRegistersAndSyncsTheDevice() throws Exception {
        dashCam.setClockOffset(-10 * 60000L);
        CameraConnectedFragment connected = connect();
        TextView title = connected.getView().findViewById(R.id.tv_camera_title);
        assertEquals(SSID, title.getText().toString());

        DeviceInfoDBModel device = savedDevices().get(0);
        assertEquals(SSID, device.getSsid());
        assertEquals(DashCam.MODEL, device.getModel());
        assertTrue(System.currentTimeMillis() - device.getLast() < 60000L);
        String serial = device.getSerialNum();
        await("addDevice", () -> hasDevice(PHONE_ID, serial));
        await("clock sync", () -> Math.abs(dashCam.getClock() - System.currentTimeMillis()) < 60000L);

        // rename on the camera screen
        click(connected.getView().findViewById(R.id.ib_modify_name));
        finishModify(connected.getActivity(), "Family car", false);
        assertEquals("Family car", title.getText().toString());
        assertEquals("Family car", savedDevices().get(0).getName());

        // disconnect: the card shows the name, SSID and last time; the device list goes up
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-2");
        click(connected.getView().findViewById(R.id.btn_disconnect));
        await("card", () -> find(main, CameraCardFragment.class) != null);
        CameraCardFragment card = find(main, CameraCardFragment.class);
        assertEquals("Family car", ((TextView) card.getView().findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) card.getView().findViewById(R.id.tv_ssid)).getText().toString().contains(SSID));
        assertTrue(((TextView) card.getView().findViewById(R.id.tv_last)).length() > 0);
        await("uploadDeviceInfo", () -> hasDevice("phone-2", serial));

        // delete from the card list
        click(find(main, CameraCardListFragment.class).getView().findViewById(R.id.ib_modify_name));
        finishModify(main, null, true);
        assertTrue(savedDevices().isEmpty());
        await("deleteDevice", () -> !hasDevice("phone-2", serial));
        await("list without devices", () -> find(main, CameraNotConnected2Fragment.class) != null);
    }

    @Test
    public void plainDeviceGoesThroughDeviceClient() {
        dashCam.setKind(DashCam.Kind.PLAIN);
        dashCam.setClockOffset(-10 * 60000L);
        CameraConnectedFragment connected = connect();
        assertEquals(SSID, ((TextView) connected.getView().findViewById(R.id.tv_camera_title)).getText().toString());
        assertEquals("000123456789", savedDevices().get(0).getSerialNum());
        await("addDevice", () -> hasDevice(PHONE_ID, "000123456789"));
        await("clock sync by heartbeat", () -> Math.abs(dashCam.getClock() - System.currentTimeMillis()) < 60000L);
    }

    @Test
    public void deviceNotActivatedOpensTheWifiApScreen() {
        dashCam.setActivated(false);
        try {
            connect();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(ParamsMultiInputActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("set_wifi_ap", next.getStringExtra("param_type"));
        } finally {
            dashCam.setActivated(true);
        }
    }

    @Test
    public void failedReconnectShowsTheDisconnectHintAndItsRetryReconnects() {
        CameraConnectedFragment connected = connect();
        click(connected.getView().findViewById(R.id.btn_disconnect));
        await("card", () -> find(main, CameraCardFragment.class) != null);
        dashCam.setForeignKey(true);
        click(find(main, CameraCardFragment.class).getView().findViewById(R.id.btn_connect_wifi));
        await("hint", () -> find(main, DisconnectHintDialogFragment.class) != null);

        // retry: still on the dash-cam's Wi-Fi, so the app posts itself message 2 and reconnects
        dashCam.setForeignKey(false);
        click(find(main, DisconnectHintDialogFragment.class).getView().findViewById(R.id.dialog_confirm));
        awaitConnected();
    }

    /** Runs the rename screen the fragment started: types a name and saves, or deletes the device. */
    private void finishModify(Activity host, String name, boolean delete) {
        Intent request = shadowOf(host).getNextStartedActivityForResult().intent;
        ActivityController<ModifyDeviceNameActivity> controller = Robolectric.buildActivity(ModifyDeviceNameActivity.class, request).setup();
        ModifyDeviceNameActivity screen = controller.get();
        if (delete) {
            click(screen.findViewById(R.id.btn_delete_device));
            run(300);
            HikDialogFragment dialog = find(screen, HikDialogFragment.class);
            assertNotNull(dialog);
            click(dialog.getView().findViewById(R.id.dialog_confirm));
        } else {
            ((EditText) screen.findViewById(R.id.et_device_name)).setText(name);
            click(screen.findViewById(R.id.btn_save));
        }
        assertTrue(screen.isFinishing());
        shadowOf(host).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        run(300);
        controller.pause().stop().destroy();
    }

    private static List<DeviceInfoDBModel> savedDevices() {
        try {
            List<DeviceInfoDBModel> list = DbHelper.getDbManager().selector(DeviceInfoDBModel.class).findAll();
            return list == null ? new ArrayList<DeviceInfoDBModel>() : list;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean hasDevice(String phone, String serial) {
        for (MakerServer.Device device : server.getDevices(phone)) {
            if (serial.equals(device.deviceCode)) {
                return true;
            }
        }
        return false;
    }
}
