package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists the Wi-Fi networks the phone sees. A pick opens WifiConnectActivity for that SSID with its
 * cipher (1 open, 2 WEP, 3 WPA, as createWifiConfiguration takes them). The extra "wifiMode" is
 * passed on: 1 sends the network to the device for station mode, otherwise the phone joins it.
 */
public class WifiListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = WifiListActivity.class.getSimpleName();
    public static final String EXTRA_WIFI_MODE = "wifiMode";

    private int wifiMode;
    private final List<ScanResult> networks = new ArrayList<>();
    private final List<String> ssids = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                showScanResults();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        setTitle(getString(R.string.wifi_connect));
        wifiMode = getIntent().getIntExtra(EXTRA_WIFI_MODE, -1);

        ListView listView = (ListView) findViewById(R.id.lv_wifi);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ssids);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerWifiReceiver(new String[]{WifiManager.SCAN_RESULTS_AVAILABLE_ACTION}, scanReceiver);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // The last results show at once; the receiver refreshes them when the new scan ends.
        showScanResults();
        wifiManager.startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterWifiReceiver();
    }

    /**
     * Strongest first, one row per SSID; hidden networks (no SSID) are left out.
     */
    private void showScanResults() {
        networks.clear();
        ssids.clear();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            List<ScanResult> sorted = new ArrayList<>(results);
            Collections.sort(sorted, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult first, ScanResult second) {
                    return second.level - first.level;
                }
            });
            for (ScanResult result : sorted) {
                if (TextUtils.isEmpty(result.SSID) || ssids.contains(result.SSID)) {
                    continue;
                }
                networks.add(result);
                ssids.add(result.SSID);
            }
        }
        Logger.debug(TAG, "scan results " + ssids.size());
        adapter.notifyDataSetChanged();
    }

    private int getCipher(String capabilities) {
        if (capabilities == null) {
            return 1;
        }
        if (capabilities.contains("WPA") || capabilities.contains("RSN")) {
            return 3;
        }
        if (capabilities.contains("WEP")) {
            return 2;
        }
        return 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScanResult network = networks.get(position);
        Intent intent = new Intent(this, WifiConnectActivity.class);
        intent.putExtra(WifiConnectActivity.EXTRA_SSID, network.SSID);
        intent.putExtra(WifiConnectActivity.EXTRA_CIPHER, getCipher(network.capabilities));
        intent.putExtra(WifiConnectActivity.EXTRA_WIFI_MODE, wifiMode);
        startActivity(intent);
    }
}
