/*
 * Asks for the password of the network given in the intent and either sends it to the device or
 * joins that network from the phone. With wifiMode 1, the credentials go to DeviceClient, and
 * replies to ids 2, 1552 and 1537 come back through postMessage. In any other mode, the save
 * button starts a worker thread that turns Wi-Fi on and checks whether the phone is already
 * connected. If not, it adds and enables a configuration and sets awaitingConnect. The
 * BaseActivity callbacks onWifiConnected and onSupplicantError then end the attempt. A successful
 * connection stores the password encrypted under ssid + "_AES", and initViews reads it back on the
 * next visit.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.utils.AESUtil;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WifiHelper;
import com.hikvision.automobileblack.R;
import com.hikvision.secretkey.SecretKeyUtil;

import java.util.ArrayList;
import java.util.List;

public class WifiConnectActivity extends BaseActivity implements View.OnClickListener, MessageCallback {
    public static final String TAG = WifiConnectActivity.class.getSimpleName();
    /**
     * Intent extra keys. The cipher defaults to 0 and the mode to -1 when absent.
     */
    public static final String EXTRA_SSID = "param_ssid";
    public static final String EXTRA_CIPHER = "param_cipher";
    public static final String EXTRA_WIFI_MODE = "param_wifi_mode";

    private String ssid;
    private int cipher;
    /**
     * Only 1 selects the device route; every other value joins the network from the phone.
     */
    private int wifiMode = -1;
    private TextView hintView;
    private TextView hintView2;

    private EditText passwordInput;
    private ImageButton eyeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connect);
        setTitle(getResources().getString(R.string.wifi_connect));
        ssid = getIntent().getStringExtra(EXTRA_SSID);
        cipher = getIntent().getIntExtra(EXTRA_CIPHER, 0);
        wifiMode = getIntent().getIntExtra(EXTRA_WIFI_MODE, -1);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Device mode listens for device replies and hides the phone-side hints. Other modes
        // register the Wi-Fi receiver so the BaseActivity connection callbacks reach this screen.
        if (wifiMode == 1) {
            List<Integer> attentions = new ArrayList<>();
            attentions.add(2);
            attentions.add(1552);
            attentions.add(1537);
            DeviceClient.getInstance().registerListener(TAG, attentions, this);
            findViewById(R.id.iv_note).setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            hintView2.setVisibility(View.GONE);
        } else {
            registerWifiReceiver((String[]) null, (BroadcastReceiver) null);
            findViewById(R.id.iv_note).setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);
            hintView2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both are undone whatever the mode, since onResume registered only one of them.
        unregisterWifiReceiver();
        DeviceClient.getInstance().unregisterListener(TAG);
    }

    private void initViews() {
        hintView = findViewById(R.id.tv_wifi_hint);
        hintView.setText(getString(R.string.wifi_connect_hint, ssid));

        hintView2 = findViewById(R.id.tv_wifi_hint_2);

        passwordInput = findViewById(R.id.et_wifi_password);
        // An encrypted value under ssid + "_AES" takes priority and is decrypted with the
        // SecretKeyUtil key. Otherwise the plain value stored under the ssid is used, or empty
        // text if there is none.
        String aesKey = PreferenceUtils.getString(this, ssid + "_AES", "");
        String password;
        if (StringUtils.isEmpty(aesKey)) {
            password = PreferenceUtils.getString(this, ssid, "");
        } else {
            password = AESUtil.decrypt(SecretKeyUtil.getAESKey(), aesKey);
        }
        passwordInput.setText(password);

        findViewById(R.id.btn_save).setOnClickListener(this);
        eyeButton = findViewById(R.id.ib_password_eye);
        eyeButton.setOnClickListener(this);
    }

    /**
     * Set by the worker thread once it has submitted the network, and cleared by
     * onSupplicantError. Auth errors only change the UI while it is true.
     */
    private boolean awaitingConnect = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                if (wifiMode == 1) {
                    // No length check on this path. The device's answer arrives through
                    // postMessage.
                    sendWifiCredentials(ssid, passwordInput.getText().toString());
                } else {
                    // Only cipher 3 enforces the minimum of 8 characters. A shorter password stops
                    // here before Wi-Fi is touched.
                    if (cipher == 3 && passwordInput.getText().toString().length() < 8) {
                        showErrorToast(this, getString(R.string.wifi_password_too_short));
                        return;
                    }
                    // Cleared again only when the user chooses the system Wi-Fi settings in
                    // onSupplicantError.
                    AppConfig2.connectWifiFromApp = true;
                    showLoadingForWifi(getString(R.string.connect_to_device), 30000, false, ssid);
                    // Runs off the UI thread because it polls with sleep. Work that touches views
                    // goes back through runOnUiThread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (!wifiManager.isWifiEnabled()) {
                                wifiManager.setWifiEnabled(true);
                            }
                            // Polls every 100 ms until the adapter leaves the enabling state.
                            while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException ie) {
                                    ie.printStackTrace();
                                }
                            }
                            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                            // Records the network in use before the attempt; onWifiConnected
                            // re-enables it by this id.
                            networkId = connectionInfo.getNetworkId();
                            String connectedSSID = connectionInfo.getSSID();
                            Logger.debug(TAG, connectedSSID + "=====" + ssid);
                            // Android returns a UTF-8 SSID wrapped in double quotes, hence the
                            // quoted comparison. Already being connected with a completed
                            // handshake closes the screen without adding anything.
                            if (connectedSSID.equals("\"" + ssid + "\"")
                                    && connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoading();
                                        finish();
                                    }
                                });
                            } else {
                                String password = passwordInput.getText().toString();
                                // The typed password is also kept in AppConfig.wifiPassword.
                                AppConfig.wifiPassword = password;
                                WifiConfiguration wifiConfiguration = createWifiConfiguration(ssid, password, cipher);

                                if (wifiConfiguration != null) {
                                    int netId = wifiManager.addNetwork(wifiConfiguration);
                                    // Passing true makes this network the one the phone tries,
                                    // disabling the others. When no configuration is built,
                                    // nothing is added, but awaitingConnect is still set.
                                    boolean success = wifiManager.enableNetwork(netId, true);
                                    Logger.debug(TAG, "enable " + netId + " result is " + success);
                                }
                                awaitingConnect = true;
                            }
                        }
                    }).start();
                }
                break;
            case R.id.ib_password_eye:
                // The cursor goes back to the end after the transformation changes, and the eye
                // icon shows the current mode.
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                    eyeButton.setImageResource(R.drawable.login_btn_see_n);
                    passwordVisible = false;
                } else {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                    eyeButton.setImageResource(R.drawable.login_btn_see_p);
                    passwordVisible = true;
                }
                break;
            default:
                break;
        }
    }

    private boolean passwordVisible = false;
    /**
     * -1 means no network id has been recorded yet.
     */
    private int networkId = -1;


    @Override
    public void onSupplicantError() {
        super.onSupplicantError();
        Logger.debug(TAG, "wifi auth error");
        if (awaitingConnect) {
            // If the saved entry for ssid cannot be removed, the user may open the system Wi-Fi
            // settings, which also clears connectWifiFromApp. If it is removed, only a failure
            // toast is shown.
            if (!WifiHelper.getInstance().removeSavedNetwork(ssid)) {
                dismissLoading();
                showCustomConfirmDialog(getString(R.string.dialog_title_sure),
                        getString(R.string.dialog_content_connect_system_wifi),
                        getString(R.string.dialog_positive_ignore), getString(R.string.cancel),
                        new HikDialogFragment.ButtonClickCallback() {
                            @Override
                            public void onButtonClick(HikDialogFragment dialog, int id) {
                                switch (id) {
                                    case R.id.dialog_confirm:
                                        AppConfig2.connectWifiFromApp = false;
                                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                        startActivity(intent);
                                        dialog.dismiss();
                                        break;
                                    case R.id.dialog_cancel:
                                        dialog.dismiss();
                                    default:
                                        break;
                                }
                            }
                        });
            } else {
                dismissLoading();
                showErrorToast(this, getString(R.string.wifi_connect_failed));
            }
            // Reset so later auth errors are ignored until the next save.
            awaitingConnect = false;
        }

    }

    @Override
    public void onWifiDisconnected() {
        super.onWifiDisconnected();
        Logger.debug(TAG, "wifi disconnected");
    }

    @Override
    public void onWifiConnected() {
        super.onWifiConnected();
        Logger.debug(TAG, "wifi connected");
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        String connectedSSID = connectionInfo.getSSID();
        Logger.debug(TAG, connectedSSID + "=====" + ssid);
        // Only a completed connection to this ssid ends the attempt. Other connections leave the
        // loading state on.
        if (connectedSSID.equals("\"" + ssid + "\"")
                && connectionInfo.getSupplicantState() == SupplicantState.COMPLETED) {
            dismissLoading();
            if (networkId != -1) {
                // Passing false re-enables the earlier network without disabling others.
                boolean enable = wifiManager.enableNetwork(networkId, false);
                Logger.debug(TAG, "onWifiConnected " + networkId + " " + enable);
            }
            String pwd = passwordInput.getText().toString();
            // The password is stored encrypted, and the plain entry under the bare ssid is
            // removed. initViews then finds only the "_AES" form.
            String aesKey = AESUtil.encrypt(SecretKeyUtil.getAESKey(), pwd);
            PreferenceUtils.remove(this, ssid);
            PreferenceUtils.putString(this, ssid + "_AES", aesKey);
            finish();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void postMessage(int msgId, String msg) {
        // A nonzero result from any registered reply shows a failure toast. On success, the id
        // inside the JSON, not the msgId argument, picks the action, and 1537 falls to default.
        if (JsonParser.parseRval(msg) != 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    showErrorToast(WifiConnectActivity.this, getString(R.string.setting_failure));
                }
            });
        } else {
            switch (JsonParser.parseMsgId(msg)) {
                case 2:
                    // A successful id 2 reply closes the screen.
                    finish();
                    break;
                case 1552:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Posted to the UI thread because the dialog needs it.
                            showSwitchToStaDialog();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    private void sendWifiCredentials(String ssid, String password) {
        DeviceClient.getInstance().setWifiAp(ssid, password);
    }

    private void switchToStaMode() {
        DeviceClient.getInstance().setWifiMode("STA");
    }

    private void showSwitchToStaDialog() {
        showCustomConfirmDialog(getString(R.string.dialog_title_sure), getString(R.string.wifi_change_sta_hint),
                getString(R.string.dialog_positive_change_now), getString(R.string.cancel),
                new HikDialogFragment.ButtonClickCallback() {
                    @Override
                    public void onButtonClick(HikDialogFragment dialog, int id) {
                        switch (id) {
                            case R.id.dialog_cancel:
                                // Cancel leaves the device mode as it is and closes the screen.
                                // Confirm asks the device to switch to STA and keeps the screen
                                // open.
                                dialog.dismiss();
                                finish();
                                break;
                            case R.id.dialog_confirm:
                                dialog.dismiss();
                                switchToStaMode();
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

}
