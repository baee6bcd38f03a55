/*
 * Shows and edits a device's daylight-saving settings: an on/off switch, a start and an end rule
 * (month, week of month, weekday, hour, minute) and a bias in minutes. The transport depends on
 * CalverelClient.getInstance().isTokenValid(): with a valid token, TimeApi reads and writes the
 * settings through typed callbacks; otherwise DeviceClient exchanges numbered commands whose
 * replies reach onMessage through postMessage and the handler. Both read paths end in
 * applyDstSettings, which fills the shared fields and labels. The picker dialogs edit those same
 * fields, and the commit button sends them. A successful write returns the on/off label to the
 * caller through setResult and closes the screen.
 */
package com.hikvision.automobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverel.library.api.TimeApi;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.CalverelClient;
import com.calverel.library.model.command.DstSettingRequest;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.DstParam;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName SummerTimeActivity.java
 * @Description 夏令时/设置Activity
 */

public class SummerTimeActivity extends BaseActivity implements MessageCallback,
        WeakHandler.HandlerCallback {

    /**
     * Extra keys on the result intent built in onSettingSuccess: PARAM_PARAM carries the localized
     * on/off label and PARAM_TYPE the fixed type string daylight_DST.
     */
    public static final String PARAM_PARAM = "param_param";
    public static final String PARAM_TYPE = "param_type";
    /**
     * Also serves as the key under which this screen registers and unregisters its DeviceClient
     * listener.
     */
    private static final String TAG = SummerTimeActivity.class.getSimpleName();
    /**
     * 1 when daylight saving is on, 0 otherwise; set from the toggle only when commit is pressed,
     * or from a device read in applyDstSettings.
     */
    private int enabled;

    /**
     * Start rule as raw picker values: month 1-12, week 1-6, weekday 1-7 or 0-6 depending on the
     * token, hour 0-23, minute 0-59. A month or week of 0 means nothing has been loaded yet.
     */
    private int startWeek;
    private int startMonth;
    private int startWeekday;
    private int startHour;
    private int startMinute;

    /**
     * End rule, with the same ranges and meaning of 0 as the start fields.
     */
    private int endWeek;
    private int endMonth;
    private int endWeekday;
    private int endHour;
    private int endMinute;
    /**
     * Bias in minutes, stepped by 30; the picker value is bias / 30, e.g. 90 gives picker value 3
     * and label biasNames[2]. A bias of 0 has no picker entry and gets its own label.
     */
    private int bias;

    /**
     * Label arrays built in onCreate and indexed from zero by formatDstText and the bias dialog;
     * picker values are shifted down by one before indexing.
     */
    private String[] monthNames;
    private String[] weekNames;
    /**
     * The two orders match the two weekday numberings, so the same index names different days in
     * each array, e.g. index 0 is Sunday here and Monday in the next array.
     */
    private String[] weekdayNamesSundayFirst;
    private String[] weekdayNamesMondayFirst;

    private String[] biasNames;

    private ToggleButton enableToggle;
    private TextView startDateView;
    private TextView endDateView;
    private TextView biasView;

    /**
     * Strings sent on commit: dates in the form m<month>.<week>.<weekday>, e.g. m3.2.0, and times
     * as hour:minute without zero padding, e.g. 2:0. They remain null until a device read or a
     * dialog confirm sets them.
     */
    private String startDateValue;
    private String startTimeValue;
    private String endDateValue;
    private String endTimeValue;

    /**
     * postMessage sends each DeviceClient reply through this handler rather than processing it
     * directly; onMessage is the HandlerCallback that receives it.
     */
    private final WeakHandler<SummerTimeActivity> handler = new WeakHandler<>(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summer_time);

        setTitle(getString(R.string.dst));

        // Index 0 is January, so the month picker value 1-12 maps to index value - 1.
        monthNames = new String[]{
                getString(R.string.january),
                getString(R.string.february),
                getString(R.string.march),
                getString(R.string.april),
                getString(R.string.may),
                getString(R.string.june),
                getString(R.string.july),
                getString(R.string.august),
                getString(R.string.september),
                getString(R.string.october),
                getString(R.string.november),
                getString(R.string.december),
        };

        // Six entries back the week picker's range of 1 to 6.
        weekNames = new String[]{
                getString(R.string.first_week),
                getString(R.string.second_week),
                getString(R.string.third_week),
                getString(R.string.fourth_week),
                getString(R.string.fifth_week),
                getString(R.string.sixth_week),
        };

        weekdayNamesSundayFirst = new String[]{
                getString(R.string.sunday),
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday),
        };

        weekdayNamesMondayFirst = new String[]{
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday),
                getString(R.string.sunday),
        };

        // Entry i stands for (i + 1) * 30 minutes, so picker values 1-6 times 30 give 30 to 180
        // minutes.
        biasNames = new String[]{
                getString(R.string.minute_30),
                getString(R.string.minute_60),
                getString(R.string.minute_90),
                getString(R.string.minute_120),
                getString(R.string.minute_150),
                getString(R.string.minute_180),
        };

        enableToggle = (ToggleButton) findViewById(R.id.tb_summer_enable);
        startDateView = (TextView) findViewById(R.id.tv_start_date);
        endDateView = (TextView) findViewById(R.id.tv_end_date);
        biasView = (TextView) findViewById(R.id.tv_bias);

        // Opens a five-picker dialog seeded from the start fields. Confirm copies the picker
        // values into the fields and into the strings sent on commit; cancel only calls
        // dismissLoading and leaves everything unchanged.
        findViewById(R.id.rl_start_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = LayoutInflater.from(SummerTimeActivity.this).inflate(
                        R.layout.dialog_ok_cancel_with_number_picker_multi, null);
                showCustomDialog(dialogView, R.style.CustomDialog, null, null, null, true);
                final NumberPicker monthPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_1);
                final NumberPicker weekPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_2);
                final NumberPicker weekdayPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_3);
                final NumberPicker hourPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_4);
                final NumberPicker minutePicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_5);
                monthPicker.setDisplayedValues(monthNames);
                monthPicker.setMinValue(1);
                monthPicker.setMaxValue(monthNames.length);
                weekPicker.setDisplayedValues(weekNames);
                weekPicker.setMinValue(1);
                weekPicker.setMaxValue(6);
                // The two backends number weekdays differently. With a valid CalverelClient token
                // the picker runs 1 to 7 starting Monday, otherwise 0 to 6 starting Sunday. The
                // stored weekday keeps whichever numbering was in use, so formatDstText must be
                // called with the matching offset.
                if (CalverelClient.getInstance().isTokenValid()) {
                    weekdayPicker.setDisplayedValues(weekdayNamesMondayFirst);
                    weekdayPicker.setMinValue(1);
                    weekdayPicker.setMaxValue(7);
                } else {
                    weekdayPicker.setDisplayedValues(weekdayNamesSundayFirst);
                    weekdayPicker.setMinValue(0);
                    weekdayPicker.setMaxValue(6);
                }
                // Only the maximums are set; NumberPicker's minimum defaults to 0, giving 0-23
                // hours and 0-59 minutes.
                hourPicker.setMaxValue(23);
                minutePicker.setMaxValue(59);

                // A month or week still at its default of 0 would be below the picker minimum of
                // 1, so the dialog opens at 1 instead.
                monthPicker.setValue(startMonth == 0 ? 1 : startMonth);
                weekPicker.setValue(startWeek == 0 ? 1 : startWeek);
                weekdayPicker.setValue(startWeekday);
                hourPicker.setValue(startHour);
                minutePicker.setValue(startMinute);

                dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissLoading();
                    }
                });
                dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // E.g. March, second week, Sunday on the Sunday-first picker at 02:00
                        // gives m3.2.0 and 2:0.
                        startDateValue = "m" + monthPicker.getValue() + "." + weekPicker.getValue() + "." + weekdayPicker.getValue();
                        startTimeValue = hourPicker.getValue() + ":" + minutePicker.getValue();

                        startMonth = monthPicker.getValue();
                        startWeek = weekPicker.getValue();
                        startWeekday = weekdayPicker.getValue();
                        startHour = hourPicker.getValue();
                        startMinute = minutePicker.getValue();
                        // Month and week pickers start at 1 but the label arrays at 0, so one is
                        // subtracted. The Monday-first weekday (1-7) also drops by one, while the
                        // Sunday-first weekday (0-6) already matches its array.
                        if (CalverelClient.getInstance().isTokenValid()) {
                            startDateView.setText(formatDstText(startMonth - 1,  startWeek - 1, startWeekday - 1, startHour, startMinute));
                        } else {
                            startDateView.setText(formatDstText(startMonth - 1,  startWeek - 1, startWeekday, startHour, startMinute));
                        }
                        dismissLoading();
                    }
                });
            }
        });

        // 初始化结束日期
        findViewById(R.id.rl_end_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = LayoutInflater.from(SummerTimeActivity.this).inflate(
                        R.layout.dialog_ok_cancel_with_number_picker_multi, null);
                showCustomDialog(dialogView, R.style.CustomDialog, null, null, null, true);
                final NumberPicker monthPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_1);
                final NumberPicker weekPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_2);
                final NumberPicker weekdayPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_3);
                final NumberPicker hourPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_4);
                final NumberPicker minutePicker = (NumberPicker) dialogView.findViewById(R.id.number_picker_5);
                monthPicker.setDisplayedValues(monthNames);
                monthPicker.setMinValue(1);
                monthPicker.setMaxValue(monthNames.length);
                weekPicker.setDisplayedValues(weekNames);
                weekPicker.setMinValue(1);
                weekPicker.setMaxValue(6);
                if (CalverelClient.getInstance().isTokenValid()) {
                    weekdayPicker.setDisplayedValues(weekdayNamesMondayFirst);
                    weekdayPicker.setMinValue(1);
                    weekdayPicker.setMaxValue(7);
                } else {
                    weekdayPicker.setDisplayedValues(weekdayNamesSundayFirst);
                    weekdayPicker.setMinValue(0);
                    weekdayPicker.setMaxValue(6);
                }
                hourPicker.setMaxValue(23);
                minutePicker.setMaxValue(59);

                monthPicker.setValue(endMonth == 0 ? 1 : endMonth);
                weekPicker.setValue(endWeek == 0 ? 1 : endWeek);
                weekdayPicker.setValue(endWeekday);
                hourPicker.setValue(endHour);
                minutePicker.setValue(endMinute);

                dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissLoading();
                    }
                });
                dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endDateValue = "m" + monthPicker.getValue() + "." + weekPicker.getValue() + "." + weekdayPicker.getValue();
                        endTimeValue = hourPicker.getValue() + ":" + minutePicker.getValue();

                        endMonth = monthPicker.getValue();
                        endWeek = weekPicker.getValue();
                        endWeekday = weekdayPicker.getValue();
                        endHour = hourPicker.getValue();
                        endMinute = minutePicker.getValue();
                        if (CalverelClient.getInstance().isTokenValid()) {
                            endDateView.setText(formatDstText(endMonth - 1,  endWeek - 1, endWeekday - 1, endHour, endMinute));
                        } else {
                            endDateView.setText(formatDstText(endMonth - 1,  endWeek - 1, endWeekday, endHour, endMinute));
                        }
                        dismissLoading();
                    }
                });
            }
        });
        // Single-picker dialog for the bias; confirm stores minutes in bias and shows the matching
        // label.
        findViewById(R.id.rl_bias).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View dialogView = LayoutInflater.from(SummerTimeActivity.this).inflate(
                        R.layout.dialog_ok_cancel_with_number_picker, null);
                showCustomDialog(dialogView, R.style.CustomDialog, null, null, null, true);
                ((TextView)dialogView.findViewById(R.id.tv_title)).setText(getText(R.string.dst_bias));
                final NumberPicker biasPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker);
                biasPicker.setDisplayedValues(biasNames);
                biasPicker.setMinValue(1);
                biasPicker.setMaxValue(biasNames.length);

                // With no stored bias the dialog opens at 30 minutes; otherwise at bias / 30, e.g.
                // 120 opens at 4.
                if (bias == 0){
                    biasPicker.setValue(1);
                } else {
                    biasPicker.setValue(bias / 30);
                }

                dialogView.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissLoading();
                    }
                });
                dialogView.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picker value 3 becomes 90 minutes and shows biasNames[2].
                        bias = biasPicker.getValue() * 30;
                        biasView.setText(biasNames[biasPicker.getValue() - 1]);
                        dismissLoading();
                    }
                });
            }
        });

        // The toggle is read only here, so flipping it without committing changes nothing. With a
        // token, commitDaylightTime sends the request and handles its reply. Otherwise all values
        // go to DeviceClient as strings, and success is handled only when onMessage receives
        // command 112.
        findViewById(R.id.btn_commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enabled = enableToggle.isChecked() ? 1 : 0;

                if(CalverelClient.getInstance().isTokenValid()) {
                    commitDaylightTime();
                } else {
                    DeviceClient.getInstance().setDaylightSaving(
                            String.valueOf(enabled),
                            startDateValue, startTimeValue,
                            endDateValue, endTimeValue,
                            String.valueOf(bias));
                }
            }
        });
    }

    /**
     * Reloads the settings each time the screen comes to the foreground. Without a token,
     * listeners for commands 105 and 112 are registered before command 105 is sent, so its reply
     * has a receiver. With a token, TimeApi is used instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!CalverelClient.getInstance().isTokenValid()) {
            registerCommandListeners();
            DeviceClient.getInstance().sendMessage(105, null, null);
        }else{
            this.requestDaylightTime();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes the DeviceClient listener that onResume may have registered, keyed by TAG.
        DeviceClient.getInstance().unregisterListener(TAG);
    }

    /**
     * Subscribes this activity, keyed by TAG, to DeviceClient commands 105 and 112. It is passed
     * as the MessageCallback, whose postMessage forwards each message to the handler.
     */
    private void registerCommandListeners() {
        List<Integer> cmdList = new ArrayList<>();
        cmdList.add(105);
        cmdList.add(112);
        DeviceClient.getInstance().registerListener(TAG, cmdList, this);
    }

    /**
     * On success the result is cast to DstParam, and every m is stripped from the dates before
     * applyDstSettings splits them, e.g. m3.2.1 becomes 3.2.1. On error a toast shows the message
     * and the fields keep their values.
     */
    private void requestDaylightTime() {

        TimeApi.requestGetDaylightTime(new TypedCallback() {
            @Override
            public void onSuccess(BaseBO baseBO) {

               DstParam dstParam =  (DstParam)baseBO;

               handleDstParam(dstParam);
            }


            public void handleDstParam(DstParam dstParam) {

                applyDstSettings(dstParam.isDst(), dstParam.getDstBias(), dstParam.getStartDate().replace("m", ""),
                        dstParam.getStartTime(), dstParam.getEndDate().replace("m", ""), dstParam.getEndTime());

            }

            @Override
            public void onError(BaseBO baseBO) {
                showErrorToast(SummerTimeActivity.this, baseBO.getErrorMsg());
            }
        });

    }

    /**
     * Sends the current fields as a DstSettingRequest, with dates kept in their m-prefixed form.
     * Success runs onSettingSuccess, which closes the screen; an error only shows a toast, so the
     * user can retry.
     */
    private void commitDaylightTime() {

        DstSettingRequest dstSettingRequest = new DstSettingRequest();

        dstSettingRequest.setDst(enabled == 1);
        dstSettingRequest.setDstBias(bias);
        dstSettingRequest.setStartDate(startDateValue);
        dstSettingRequest.setStartTime(startTimeValue);

        dstSettingRequest.setEndDate(endDateValue);
        dstSettingRequest.setEndTime(endTimeValue);

        TimeApi.requestSetDaylightTime(dstSettingRequest, new TypedCallback<BaseBO>() {
            @Override
            public void onSuccess(BaseBO baseBO) {

                onSettingSuccess();
            }

            @Override
            public void onError(BaseBO baseBO) {

                showErrorToast(SummerTimeActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * Wraps the command code and text payload in a Message and queues it on the handler; the
     * actual handling happens in onMessage.
     */
    @Override
    public void postMessage(int cmd, String message) {
        Message msg = Message.obtain();
        msg.what = cmd;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Nothing is done unless handleResponse accepts the payload; a null payload is tested as an
     * empty string.
     */
    @Override
    public void onMessage(@NonNull Message msg) {
        int cmd = msg.what;
        String result = msg.obj == null ? "" : msg.obj.toString();

        if (handleResponse(result)) {
            switch (cmd) {
                // Device fields arrive as strings, and a daylight_saving value of 1 means on. Each
                // date and time has its m stripped before parsing. A missing key or a non-numeric
                // flag or bias throws before applyDstSettings runs, so the error is only logged
                // and no field changes.
                case 105:
                    JSONObject temp = JSON.parseObject(result);

                    try {
                        applyDstSettings(Integer.parseInt(temp.getString("daylight_saving")) == 1, Integer.parseInt(temp.getString("DST_Bias")),
                                temp.getString("start_date").replace("m", ""), temp.getString("start_time").replace("m", ""),
                                temp.getString("end_date").replace("m", ""), temp.getString("end_time").replace("m", ""));
                    } catch (Exception e) {
                        Logger.error(TAG, e.getMessage());
                    }
                    break;
                // Any accepted 112 reply is taken as a completed write.
                case 112:
                    onSettingSuccess();
                    break;
            }
        }
    }


    /**
     * Expects dates as month.week.weekday without the m, and times as hour:minute. Fields and
     * labels are set in order. If parsing fails it is logged, and values set before the failure
     * stay, e.g. a malformed end date still leaves the new start rule applied.
     */
    private void applyDstSettings(boolean enabled, int bias, String startDate, String startTime, String endDate, String endTime) {
        try {
            this.enabled = enabled ? 1 : 0;
            enableToggle.setChecked(enabled);
            this.bias = bias;
            Logger.info("test","bias = " + bias);
            // A bias of 60 shows biasNames[1]. A value outside 30-180 throws into the catch below,
            // so neither rule is then applied.
            if (bias != 0){
                biasView.setText(biasNames[bias / 30 - 1]);
            }else {
                biasView.setText(getString(R.string.minute_0));
            }

            //解析开始日期
            startMonth = Integer.parseInt(startDate.split("\\.")[0]);
            startWeek = Integer.parseInt(startDate.split("\\.")[1]);
            startWeekday = Integer.parseInt(startDate.split("\\.")[2]);
            //解析开始时间
            startHour = Integer.parseInt(startTime.split(":")[0]);
            startMinute = Integer.parseInt(startTime.split(":")[1]);
            //拼接开始
            startDateValue = "m" + startMonth + "." + startWeek + "." + startWeekday;
            startTimeValue = startHour + ":" + startMinute;
            if (CalverelClient.getInstance().isTokenValid()) {
                startDateView.setText(formatDstText(startMonth - 1, startWeek - 1, startWeekday - 1, startHour, startMinute));
            } else {
                startDateView.setText(formatDstText(startMonth - 1, startWeek - 1, startWeekday, startHour, startMinute));
            }

            //解析结束日期
            endMonth = Integer.parseInt(endDate.split("\\.")[0]);
            endWeek = Integer.parseInt(endDate.split("\\.")[1]);
            endWeekday = Integer.parseInt(endDate.split("\\.")[2]);
            //解析结束时间
            endHour = Integer.parseInt(endTime.split(":")[0]);
            endMinute = Integer.parseInt(endTime.split(":")[1]);
            //拼接结束数据
            endDateValue = "m" + endMonth + "." + endWeek + "." + endWeekday;
            endTimeValue = endHour + ":" + endMinute;
            if (CalverelClient.getInstance().isTokenValid()) {
                endDateView.setText(formatDstText(endMonth - 1, endWeek - 1, endWeekday - 1, endHour, endMinute));
            } else {
                endDateView.setText(formatDstText(endMonth - 1, endWeek - 1, endWeekday, endHour, endMinute));
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Takes zero-based indexes into the label arrays and joins the month, week and weekday labels
     * with a zero-padded HH:mm, e.g. hour 2 and minute 5 give 02:05. A -1 comes from a field still
     * at 0 after the caller subtracts one: month and week then fall back to the first entry, and
     * weekday to index 6, which is Sunday in the Monday-first array.
     */
    private String formatDstText(int month, int week, int weekday, int hour, int minute) {
        if (month == -1) {
            month = 0;
        }
        if (week == -1) {
            week = 0;
        }
        if (weekday == -1) {
            weekday = 6;
        }
        StringBuilder builder = new StringBuilder();
        // The array is chosen with the same token test the callers use when picking the weekday
        // offset, so index and array agree.
        if (CalverelClient.getInstance().isTokenValid()) {
            builder.append(monthNames[month]).append(" ")
                    .append(weekNames[week]).append(" ")
                    .append(weekdayNamesMondayFirst[weekday]).append(" ");
        } else {
            builder.append(monthNames[month]).append(" ")
                    .append(weekNames[week]).append(" ")
                    .append(weekdayNamesSundayFirst[weekday]).append(" ");
        }
        if (hour < 10) {
            builder.append("0");
        }
        builder.append(hour).append(":");
        if (minute < 10) {
            builder.append("0");
        }
        builder.append(minute);
        return builder.toString();
    }

    /**
     * Shows a toast, returns RESULT_OK with the on/off label for the enabled field and the type
     * daylight_DST, then closes the screen.
     */
    private void onSettingSuccess() {
        showSuccessToast(this, getString(R.string.setting_success));
        Intent intent = new Intent();
        intent.putExtra(PARAM_PARAM, enabled == 1 ? getString(R.string.on) : getString(R.string.off));
        intent.putExtra(PARAM_TYPE, "daylight_DST");
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * After the base class handles the lost device connection, this screen also closes.
     */
    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        finish();
    }
}
