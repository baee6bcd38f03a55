/*
 * Lists the saved devices as pages of a ViewPager. Page 0 is a not-connected page, followed by one
 * CameraCardFragment per database row. When no rows exist, a single alternative page is shown
 * instead. reloadDevices moves old preference data into the database, rebuilds the pages, the
 * radio-button indicator and the selection. currentIndex is the selected page and is shared by the
 * page listener, the rename button and reloads. Cards call back into reloadDevices after a delete
 * and into uploadDeviceInfo after a firmware check. uploadDeviceInfo posts every device row to a
 * server once per AppConfig2.deviceInfoUploaded flag.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.adapter.FragmentStateTabAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.model.DeviceInfoDBModel;
import com.hikvision.automobile.model.DeviceInfoPO;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceUtils;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 车机管理列表。
 */

public class CameraCardListFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = CameraCardListFragment.class.getSimpleName();

    private ViewPager viewPager;
    private RadioGroup indicatorGroup;
    private ImageButton modifyNameButton;
    private ImageView topImage;

    /**
     * Index 0 always holds a page that is not a device card. The device in row i of the query sits
     * at page i + 1.
     */
    private List<Fragment> pages = new ArrayList<Fragment>();
    /**
     * The selected page. A fresh load sets it to 1 when devices exist and to 0 when none do, and
     * onPageSelected updates it on every swipe.
     */
    private int currentIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_camera_card_list);
    }

    @Override
    public void initViews(View parent) {
        viewPager = (ViewPager) parent.findViewById(R.id.vp_camera_card);
        indicatorGroup = (RadioGroup) parent.findViewById(R.id.rg_camera_card);
        modifyNameButton = (ImageButton) parent.findViewById(R.id.ib_modify_name);
        modifyNameButton.setOnClickListener(this);
        topImage = (ImageView) parent.findViewById(R.id.iv_top);
    }

    @Override
    public void initData(View parent) {
        // false, so the first load selects the first device card.
        reloadDevices(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        String currentWifi = NetworkUtils.getWifiSsid(activity);
        // Jumps to the matching card only when returningFromWifiSettings is set, the phone is on a device Wi-Fi, and
        // that SSID has saved info.
        if (AppConfig2.returningFromWifiSettings && NetworkUtils.isConnectedToDeviceWifi(activity) && NetworkUtils.hasDeviceInfoForSsid(activity, currentWifi)) {
            // 已连接到保存过的设备Wifi，自动跳转
            selectDeviceBySsid(currentWifi);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_modify_name:
                // Runs the same sorted query as reloadDevices, so page currentIndex matches row
                // currentIndex - 1 as long as the table has not changed since the last reload.
                DbManager dbUtils = DbHelper.getDbManager();
                List<DeviceInfoDBModel> deviceDBList = null;
                String serialNum = "";
                try {
                    deviceDBList = dbUtils.selector(DeviceInfoDBModel.class).orderBy("last", true).findAll();
                } catch (DbException e) {
                    Logger.error("dbUtils", e.getMessage());
                }

                if (deviceDBList != null && deviceDBList.size() > currentIndex - 1) {
                    DeviceInfoDBModel deviceInfo = deviceDBList.get(currentIndex - 1);
                    serialNum = deviceInfo.getSerialNum();
                }

                // Renaming starts only when the selected page is an attached device card. Taps on
                // the non-device page are ignored.
                Fragment fragment = pages.get(currentIndex);
                if (fragment != null && fragment.isAdded() && fragment instanceof CameraCardFragment) {
                    ((CameraCardFragment) fragment).startModifyName(serialNum);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 重新加载车机列表。
     */
    public void reloadDevices(boolean keepLastPosition) {

        // Devices still held in SharedPreferences are moved into the database before it is read.
        // The preference entry is removed once the move succeeds, so it happens only once.
        pages.clear();
        List<DeviceInfoPO> deviceList = (List<DeviceInfoPO>) PreferenceUtils.getObject(activity, "device_info");
        // A missing or empty preference list skips the move.
        if (deviceList != null && deviceList.size() > 0) {
            saveDevicesToDatabase(deviceList);
        }

        DbManager dbUtils = DbHelper.getDbManager();
        List<DeviceInfoDBModel> deviceDBList = null;
        try {
            // Rows are sorted on the last column with the descending flag set. Read errors are
            // logged and treated like an empty table.
            deviceDBList = dbUtils.selector(DeviceInfoDBModel.class).orderBy("last", true).findAll();
        } catch (DbException e) {
            Logger.info("dbUtils", e.getMessage());
        }

        if (deviceDBList != null && deviceDBList.size() > 0) {
            Logger.info("dbUtils", "deviceDBList not null " + deviceDBList.size());
            CameraNotConnectedFragment fragment = new CameraNotConnectedFragment();
            pages.add(fragment);
            for (int i = 0; i < deviceDBList.size(); i++) {
                DeviceInfoDBModel deviceInfo = deviceDBList.get(i);
                Bundle bundle = new Bundle();
                // The index is the card's page position. With 3 rows, the pages are
                // [not-connected, row0, row1, row2], and row2 gets index 3.
                bundle.putInt(CameraCardFragment.KEY_DEVICE_INDEX, i + 1);
                bundle.putString(CameraCardFragment.KEY_DEVICE_NAME, deviceInfo.getName());
                bundle.putString(CameraCardFragment.KEY_DEVICE_SSID, deviceInfo.getSsid());
                bundle.putString(CameraCardFragment.KEY_DEVICE_PASSWORD, deviceInfo.getPassword());
                bundle.putString(CameraCardFragment.KEY_DEVICE_MODEL, deviceInfo.getModel());
                bundle.putString(CameraCardFragment.KEY_DEVICE_LANGUAGE, deviceInfo.getLanguage());
                bundle.putString(CameraCardFragment.KEY_DEVICE_VERSION, deviceInfo.getVersion());
                bundle.putLong(CameraCardFragment.KEY_DEVICE_LAST, deviceInfo.getLast());

                CameraCardFragment cardFragment = new CameraCardFragment();
                cardFragment.setArguments(bundle);
                pages.add(cardFragment);

            }

            // A reload after a delete passes true and keeps the old index. A fresh load selects
            // the first card at 1.
            currentIndex = keepLastPosition ? currentIndex : 1;
            modifyNameButton.setVisibility(View.VISIBLE);

        } else {
            Logger.info("dbUtils", "deviceDBList is null");
            // With no devices there is one page and the rename button is hidden. updateIndicator
            // also hides the dots and the top image.
            CameraNotConnected2Fragment fragment = new CameraNotConnected2Fragment();
            pages.add(fragment);
            currentIndex = 0;
            modifyNameButton.setVisibility(View.GONE);
        }

        // The adapter is set first, then the indicator buttons, then the page, so that
        // check(currentIndex) finds a button with that id.
        setupPager();
        updateIndicator();
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * 把数据存储到数据库，同时移除SharedPreferences的数据。
     *
     * @param deviceList
     */
    private void saveDevicesToDatabase(List<DeviceInfoPO> deviceList) {
        // dropTable removes every existing row first, so the preference list replaces the table
        // instead of adding to it.
        DbManager dbUtils = DbHelper.getDbManager();
        try {
            dbUtils.dropTable(DeviceInfoDBModel.class);
            for (int i = 0, isize = deviceList.size(); i < isize; i++) {
                DeviceInfoPO device = deviceList.get(i);

                DeviceInfoDBModel deviceInfoDBModel = new DeviceInfoDBModel();
                deviceInfoDBModel.setSsid(device.getSsid());
                deviceInfoDBModel.setPassword(device.getPassword());
                deviceInfoDBModel.setName(device.getName());
                deviceInfoDBModel.setLast(device.getLast());
                deviceInfoDBModel.setModel(device.getModel());
                deviceInfoDBModel.setVersion(device.getVersion());
                deviceInfoDBModel.setLanguage(device.getLanguage());

                dbUtils.save(deviceInfoDBModel);
                Logger.info("dbUtils", "move to database " + i);
            }

        } catch (DbException e) {
            Logger.error("dbUtils", e.getMessage());
            // The preference list is kept, so the move is tried again at the next load.
            return;
        }

        // Reached only when every row was saved without a DbException.
        PreferenceUtils.removeFromPrefs(activity, "device_info", "device_info");
        Logger.info("dbUtils", "set SharedPreferences deviceList to null");
    }

    /**
     * 设置页面管理器，支持手指拖动页面切换。
     */
    private void setupPager() {
        // Each reload sets a fresh adapter over the rebuilt pages list.
        FragmentStateTabAdapter adapter = new FragmentStateTabAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentIndex and the dots in step with swipes. Button ids equal page
                // positions, so check(position) selects that page's dot.
                currentIndex = position;
                indicatorGroup.check(position);

                // The rename button is offered only on device cards.
                if (pages.get(position) != null && pages.get(position) instanceof CameraCardFragment) {
                    modifyNameButton.setVisibility(View.VISIBLE);
                } else {
                    modifyNameButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 更新页面指示。当只有一个页面时，不需要。
     */
    private void updateIndicator() {
        // A single page needs no indicator.
        if (pages.size() > 1) {
            indicatorGroup.removeAllViews();
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            int margin = FormatUtils.dpToPx(getActivity(), 5);
            layoutParams.setMargins(margin, margin, margin, margin);
            for (int i = 0, isize = pages.size(); i < isize; i++) {
                RadioButton button = new RadioButton(getActivity());
                // The id equals the page index, so check() can select by position. Buttons are
                // disabled, so only swiping changes pages.
                button.setId(i);
                button.setEnabled(false);
                button.setButtonDrawable(R.drawable.selector_preview_btn_page);
                indicatorGroup.addView(button, layoutParams);
            }
            Logger.info(TAG, "lastIndex = " + currentIndex);

            indicatorGroup.setVisibility(View.VISIBLE);
            indicatorGroup.check(0);
            indicatorGroup.check(currentIndex);
            topImage.setVisibility(View.VISIBLE);
        } else {
            indicatorGroup.setVisibility(View.GONE);
            topImage.setVisibility(View.GONE);
        }
    }

    /*
     * 按当前Wifi更新各车机卡片的显示。
     *
     */
    public void updateCardsForCurrentWifi() {
        String currentWifi = NetworkUtils.getWifiSsid(activity);
        // Starts at 1 to skip the non-device page. When devices exist, reloadDevices makes every
        // later page a card. With only one page the loop does not run.
        for (int i = 1, isize = pages.size(); i < isize; i++) {
            ((CameraCardFragment) pages.get(i)).updateWifiSsid(currentWifi);
        }
    }

    /**
     * 根据ssid跳转车机卡片页面。
     *
     * @param ssid 查找到的SSID
     */
    public void selectDeviceBySsid(String ssid) {
        // The helper's device index plus one gives the page position, in the same scheme as
        // KEY_DEVICE_INDEX. For example, device 0 maps to page 1.
        int index = NetworkUtils.findDeviceIndexBySsid(activity, ssid);
        index++;
        viewPager.setCurrentItem(index);
        indicatorGroup.check(0);
        indicatorGroup.check(index);
    }

    public void uploadDeviceInfo() {
        // The flag is set before the request, so the upload happens at most once while deviceInfoUploaded
        // stays true. This holds even if the request fails or the device table is empty.
        if (!AppConfig2.deviceInfoUploaded) {
            AppConfig2.deviceInfoUploaded = true;

            // The URL is BASE_URL_8090 plus the upload path. A custom SSL socket factory is used
            // when SslUtils can build one.
            RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/device/uploadDeviceInfo.go");

            SSLSocketFactory socketFactory = SslUtils.createSocketFactory(activity);
            if (socketFactory != null) {
                params.setSslSocketFactory(socketFactory);
            }

            DbManager dbUtils = DbHelper.getDbManager();
            List<DeviceInfoDBModel> deviceDBList = null;
            try {
                // Reads all rows without ordering. Nothing is posted when the table is empty.
                deviceDBList = dbUtils.selector(DeviceInfoDBModel.class).findAll();
                if (deviceDBList != null && deviceDBList.size() > 0) {
                    JSONArray mJSONArray = new JSONArray();
                    for (int i = 0; i < deviceDBList.size(); i++) {
                        JSONObject subJSONObject = new JSONObject();
                        // Each row becomes one JSON object holding its serial number, model,
                        // firmware version and language.
                        subJSONObject.put("deviceCode", deviceDBList.get(i).getSerialNum());
                        subJSONObject.put("deviceType", deviceDBList.get(i).getModel());
                        subJSONObject.put("firmwareVersion", deviceDBList.get(i).getVersion());
                        subJSONObject.put("language", deviceDBList.get(i).getLanguage());
                        mJSONArray.add(subJSONObject);
                    }

                    // Form fields are the push client id from preferences, the Android ID, the
                    // fixed phone type, and the device list as a JSON string.
                    params.addBodyParameter("gtId", PreferenceUtils.getString(activity, "getui_id"));
                    params.addBodyParameter("phoneId", DeviceUtils.getAndroidId(activity));
                    params.addBodyParameter("phoneType", "ANDROID");
                    params.addBodyParameter("deviceList", mJSONArray.toJSONString());

                    // The log call is wrapped so that a failure while writing the params as text
                    // cannot stop the post.
                    try {
                        Logger.info("httpUtils", "upload device to platform request: " + params.toJSONString());
                    } catch (Exception e) {
                        Logger.info("httpUtils", "upload device to platform request: " + e.getMessage());
                    }

                    // Asynchronous post. The result and any errors are only logged, and the flag
                    // stays set either way.
                    x.http().post(params,
                            new Callback.CommonCallback<String>() {

                                @Override
                                public void onSuccess(String result) {
                                    Logger.info("httpUtils", "upload device to platform result: " + result);
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    Logger.error("httpUtils", "upload device to platform ex: " + ex.getMessage());
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {
                                }

                                @Override
                                public void onFinished() {
                                }

                            });

                }

            } catch (DbException e) {
                Logger.info("dbUtils", "DbException : " + e.getMessage());
            }
        }
    }

}
