/*
 * Lets the user pick a time zone from a list built by TimeZoneUtils, sends the choice to the
 * device, and returns the chosen name to the caller. It takes one of two routes. With a valid
 * CalverelClient token it reads and writes the zone through TimeApi. Otherwise it talks to
 * DeviceClient with message ids 113 and 114. Replies come into postMessage, which queues them on a
 * WeakHandler for onMessage to apply to the list. The adapter's checked row and selectedIndex are
 * kept in step by list taps and by 113 replies, and finishWithResult reads selectedIndex.
 */
package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.calverel.library.CalverelClient;
import com.calverel.library.api.TimeApi;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.TimeZoneBO;
import com.calverel.library.model.command.TimeZoneCommand;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.TimeZoneUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 设置时区
 */
public class TimezoneActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        MessageCallback, WeakHandler.HandlerCallback {

    private static final String TAG = TimezoneActivity.class.getSimpleName();

    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_PARAM = "param_param";

    /**
     * The activity passes itself as the callback, so messages queued by postMessage are handled in
     * onMessage.
     */
    private final WeakHandler<TimezoneActivity> handler = new WeakHandler<>(this);

    private ListView listView;
    /**
     * Set by a list tap or by a device reply that checks a row. It chooses the name returned from
     * this screen.
     */
    private int selectedIndex;
    // cache
    private List<HashMap<String, Object>> timezoneList = new ArrayList<>();
    /**
     * Holds display names by row. getCount, getView and finishWithResult index it with the same
     * position used for timezoneList, so both lists must keep the same length and order.
     */
    private ArrayList<String> timezoneNames = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_zone);
        listView = findViewById(R.id.lv_timezone);
        setTitle(getString(R.string.timezone));
        // Both lists are replaced before the adapter is attached, so the adapter never sees the
        // empty initial lists.
        timezoneList = TimeZoneUtils.getTimeZoneList(this);
        timezoneNames = TimeZoneUtils.getTimeZoneNames(this);
        adapter = new TimezoneAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's row stays -1 until a tap or a 113 reply sets it. While no row is
                // checked, the button sends nothing.
                int selected = adapter.getSelected();
                if (selected < 0) {
                    return;
                }
                String timezoneStr = String.valueOf(timezoneList.get(selected).get("gmt"));
                // With a valid token, the zone goes through TimeApi and the screen closes on
                // success. Otherwise the device gets "gmt,index": row 5 with gmt value G becomes
                // "G,5".
                if (CalverelClient.getInstance().isTokenValid()) {
                    setTimezone(timezoneStr);
                } else {
                    String value = timezoneStr + "," + selected;
                    DeviceClient.getInstance().setTimeZone(value);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen. Without a token, the listener is registered before
        // 113 is sent with no payload, so the reply is not missed.
        if (CalverelClient.getInstance().isTokenValid()) {
            requestTimezone();
        } else {
            registerMessageListener();
            DeviceClient.getInstance().sendMessage(113, null, null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the listener that onResume may have registered; a missing one is ignored.
        DeviceClient.getInstance().unregisterListener(TAG);
    }

    private void registerMessageListener() {
        // Only ids 113 and 114 reach postMessage. TAG is also the key that onPause passes to
        // unregisterListener.
        List<Integer> attentions = new ArrayList<>();
        attentions.add(113);
        attentions.add(114);
        DeviceClient.getInstance().registerListener(TAG, attentions, this);
    }

    private void requestTimezone() {
        TimeApi.requestGetTimezone(new TypedCallback<TimeZoneBO>() {
            @Override
            public void onError(BaseBO result) {
                // Any request error is shown as a toast with the error message.
                showErrorToast(TimezoneActivity.this, result.getErrorMsg());
            }

            @Override
            public void onSuccess(TimeZoneBO result) {
            }
        });
    }

    private void setTimezone(final String timezone) {
        TimeZoneCommand command = new TimeZoneCommand();
        command.setTimeZone(timezone);
        // On success, finishWithResult returns the name at selectedIndex, not at the adapter's
        // row.
        TimeApi.requestSetTimezone(command, new TypedCallback<BaseBO>() {
            @Override
            public void onError(BaseBO result) {
                showErrorToast(TimezoneActivity.this, result.getErrorMsg());
            }

            @Override
            public void onSuccess(BaseBO result) {
                finishWithResult();
            }
        });
    }

    /**
     * Returns the chosen zone name and the "time_zone" type to the caller. It also keeps the index
     * as a string in AppConfig2.timeZoneIndex.
     */
    private void finishWithResult() {
        showSuccessToast(this, getString(R.string.setting_success));
        Intent intent = new Intent();
        // selectedIndex must be a valid row of timezoneNames. At its default of 0 it gives the
        // first name.
        intent.putExtra(PARAM_PARAM, timezoneNames.get(selectedIndex));
        intent.putExtra(PARAM_TYPE, "time_zone");
        AppConfig2.timeZoneIndex = String.valueOf(selectedIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    class TimezoneAdapter extends BaseAdapter {
        /**
         * -1 means no row is checked. getView shows the mark only on the row equal to this value.
         */
        int selected = -1;
        /**
         * Only the holder of the row bound most recently; each getView call overwrites it.
         */
        ViewHolder currentHolder;

        @Override
        public int getCount() {
            return timezoneNames.size();
        }

        @Override
        public Object getItem(int i) {
            // The list has no item objects or ids, because rows are read from timezoneNames by
            // position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        public void setSelected(int selected) {
            this.selected = selected;
        }

        public int getSelected() {
            return this.selected;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // The new holder is kept only when a row is inflated. A recycled row replaces it with
            // the holder saved in its tag.
            currentHolder = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(TimezoneActivity.this)
                        .inflate(R.layout.item_params_list, parent, false);
                currentHolder.nameView = (TextView) view.findViewById(R.id.tv_param);
                currentHolder.checkedView = (ImageView) view.findViewById(R.id.iv_checked);
                view.setTag(currentHolder);
            } else {
                currentHolder = (ViewHolder) view.getTag();
            }

            currentHolder.nameView.setText(timezoneNames.get(position));
            // Visibility is set in both branches because a recycled view may still show the mark
            // from an earlier position.
            if (position == selected) {
                currentHolder.checkedView.setVisibility(View.VISIBLE);
            } else {
                currentHolder.checkedView.setVisibility(View.GONE);
            }

            return view;
        }

        class ViewHolder {
            TextView nameView;
            ImageView checkedView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap checks and redraws the row and records selectedIndex. It also sends "gmt,position"
        // to the device at once, without waiting for the commit button.
        adapter.setSelected(position);
        adapter.notifyDataSetChanged();
        selectedIndex = position;
        String timezoneStr = String.valueOf(timezoneList.get(position).get("gmt"));
        String value = timezoneStr + "," + position;
        DeviceClient.getInstance().setTimeZone(value);
    }

    @Override
    public void postMessage(int id, String msg) {
        Message message = Message.obtain();
        message.what = id;
        message.obj = msg;
        handler.sendMessage(message);
    }

    @Override
    public void onMessage(@NonNull Message msg) {
        int msgId = msg.what;
        // A null payload becomes empty text. When handleResponse returns false, neither id is
        // acted on.
        String respStr = msg.obj == null ? "" : msg.obj.toString();
        if (!handleResponse(respStr)) {
            return;
        }
        switch (msgId) {
            case 113:
                // The field holds "gmt,index", and the part after the first comma is the row:
                // "G,5" checks row 5. A missing field, no comma or a non-number is caught and
                // logged, and the earlier selection stays.
                String value = JSON.parseObject(respStr).getString("time_zone");
                try {
                    String[] split = value.split(",");
                    int index = Integer.parseInt(split[1]);
                    adapter.setSelected(index);
                    adapter.notifyDataSetChanged();
                    selectedIndex = index;
                } catch (Exception e) {
                    Logger.error(TAG, e.getMessage());
                }
                break;
            case 114:
                // A 114 reply ends the screen with the current selectedIndex.
                finishWithResult();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        finish();
    }

    /**
     * Assigned in onCreate before any tap, button click or reply can use it.
     */
    private TimezoneAdapter adapter;

}
