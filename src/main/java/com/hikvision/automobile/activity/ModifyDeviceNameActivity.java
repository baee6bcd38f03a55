/*
 * Edits or deletes one saved device, identified by the ssid and serial passed in the intent. The
 * name is saved from the save button, the back arrow and the back key alike. The name must not
 * belong to a device with another ssid; it is written to the name column of the matching
 * DeviceInfoDBModel row and returned as the result. After a confirm dialog, deleting clears the
 * database row and the ssid-keyed preferences and returns a delete flag. The server-side delete
 * waits for the onInternetNetworkReady callback that bringUpCellularNetwork leads to.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;

import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * <p/>
 * Description :设备管理界面
 */
public class ModifyDeviceNameActivity extends BaseActivity implements View.OnClickListener, ActionListener {
    public static final String TAG = ModifyDeviceNameActivity.class.getSimpleName();
    /**
     * Carries the current name in, and carries the edited name back out in the result.
     */
    public static final String PARAM_DEVICE_NAME = "param_device_name";
    /**
     * Result extra, set to true only when the device was deleted.
     */
    public static final String PARAM_DEVICE_DELETE = "param_device_delete";
    /**
     * Wi-Fi name of the device: the fallback database key, the preference key, and the text shown
     * in the name note.
     */
    public static final String PARAM_DEVICE_SSID = "param_device_ssid";
    /**
     * Preferred database key and the deviceCode sent to the server; may be absent.
     */
    public static final String PARAM_DEVICE_SERIAL = "param_device_serial";

    private EditText nameEdit;
    private String ssid;
    private String serial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_device_name);

        setTitle(getString(R.string.device_manager));
        findViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.btn_delete_device).setOnClickListener(this);
        nameEdit = (EditText) findViewById(R.id.et_device_name);
        nameEdit.setText(getIntent().getStringExtra(PARAM_DEVICE_NAME));
        TextView tvDeviceNameNote = (TextView) findViewById(R.id.tv_device_name_note);
        ssid = getIntent().getStringExtra(PARAM_DEVICE_SSID);
        serial = getIntent().getStringExtra(PARAM_DEVICE_SERIAL);
        tvDeviceNameNote.setText(getString(R.string.device_name_note0, ssid));
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow falls through to save, so leaving this way always tries to keep the
            // typed name.
            case R.id.ib_back:
            case R.id.btn_save: {
                saveDeviceName();
                break;
            }
            case R.id.btn_delete_device: {
                // Only the confirm button deletes; cancel just closes the dialog.
                showCustomConfirmDialog(getString(R.string.dialog_title_delete_device), getString(R.string.dialog_content_delete_device),
                        getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(final HikDialogFragment dialog, int buttonId) {
                        switch (buttonId) {
                            case R.id.dialog_confirm: {
                                dialog.dismiss();
                                deleteDevice();
                                break;
                            }
                            case R.id.dialog_cancel: {
                                dialog.dismiss();
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                    }
                });
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Does not call super, so the key never closes the screen by itself; saveDeviceName finishes
     * it, or keeps it open when the name is a duplicate.
     */
    @Override
    public void onBackPressed() {
        saveDeviceName();
    }

    /**
     * 保存修改后的设备名称并返回结果，名称重复时提示
     */
    private void saveDeviceName() {

        // An empty name skips the duplicate check and is still stored and returned.
        String calverelName = nameEdit.getText().toString();

        final DbManager manager = DbHelper.getDbManager();
        try {
            // Any row with this name but another ssid counts as a duplicate. Example: rows A named
            // "Car" and B named "Van". Renaming B to "Car" matches A and is refused, while saving
            // "Car" on A matches nothing because A's own ssid is excluded.
            if (!StringUtils.isEmpty(calverelName)
                    && manager.selector(DeviceInfoDBModel.class).where("name", "=", calverelName).and("ssid", "!=", ssid).findAll().size() > 0) {
                showErrorToast(this, getString(R.string.device_name_duplicate));
                return;
            }
            List<DeviceInfoDBModel> search;
            // Looks up by serial when it is non-empty, else by ssid; only the first match is
            // renamed.
            if (!TextUtils.isEmpty(serial)) {
                search = manager.selector(DeviceInfoDBModel.class).where("serial_num", "=", serial).findAll();
            } else {
                search = manager.selector(DeviceInfoDBModel.class).where("ssid", "=", ssid).findAll();
            }
            if (search != null && search.size() > 0) {
                DeviceInfoDBModel deviceInfo = search.get(0);
                deviceInfo.setName(calverelName);
                // Writes only the name column of that row.
                manager.update(deviceInfo, "name");
            }
        } catch (DbException e) {
            Logger.error("dbUtils", "DbException : " + e.getMessage());
        }

        Intent intent = new Intent();
        intent.putExtra(PARAM_DEVICE_NAME, calverelName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Removes the device locally and returns at once. ssid must be non-null, or equalsIgnoreCase
     * throws. The platform-side delete runs from onInternetNetworkReady, this activity's ActionListener callback
     * passed to bringUpCellularNetwork.
     */
    private void deleteDevice() {
        AppConfig2.flagDm = false;
        // Starts the network request now; the platform delete runs later from the callback, apart
        // from the local steps below.
        NetworkUtils.bringUpCellularNetwork(this, this);
        DbHelper.deleteDevice(serial, ssid);
        // Drops the preferences stored under this ssid and under its "_AES" companion key.
        PreferenceUtils.remove(this, ssid);
        PreferenceUtils.remove(this, ssid + "_AES");
        // If the deleted device is the remembered last Wi-Fi (compared ignoring case), that entry
        // and its "_AES" key are removed too.
        String currentDevice = PreferenceUtils.getString(this, "last_wifi");
        if (ssid.equalsIgnoreCase(currentDevice)) {
            PreferenceUtils.remove(this, "last_wifi");
            PreferenceUtils.remove(this, "last_wifi_AES");
        }

        Intent intent = new Intent();
        intent.putExtra(PARAM_DEVICE_DELETE, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Nothing to do here; only internet readiness triggers work.
     */
    @Override
    public void onHttpNetworkReady() {

    }

    @Override
    public void onInternetNetworkReady() {
        deleteDeviceFromPlatform();
    }

    /**
     * Posts the delete to the platform. It names the phone by its stored push id and Android ID,
     * and the device by its serial, or an empty string when there is none.
     */
    private void deleteDeviceFromPlatform() {
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/device/deleteDevice.go");
        SSLSocketFactory factory = SslUtils.createSocketFactory(this);
        // Without a custom factory, the request uses the default SSL setup.
        if (factory != null) {
            params.setSslSocketFactory(factory);
        }
        params.addBodyParameter("gtId", PreferenceUtils.getString(this, "getui_id"));
        params.addBodyParameter("phoneId", DeviceUtils.getAndroidId(this));
        params.addBodyParameter("deviceCode", serial == null ? "" : serial);
        Logger.info("httpUtils", "delete device from platform request: " + params.toString());
        // The reply is only logged; no result or UI depends on it.
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Logger.info("httpUtils", "delete device from platform result: "+result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error("httpUtils", ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
