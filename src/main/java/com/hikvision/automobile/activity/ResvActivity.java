/*
 * Lets the user view and edit sixteen device parameters, each shown as a row with a title and a
 * value. onCreate fills each row from its cached string in AppConfig2 through bindRow, registers
 * with DeviceClient for message types 2 and 7, and then attaches the row click listener. A click
 * opens an edit dialog. Confirm sends type 2 with the trimmed text and the row's parameter name.
 * The reply comes back through postMessage and the WeakHandler into onMessage, which updates the
 * row and rewrites the matching AppConfig2 cache from the text still held in the dialog's input
 * field.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.JsonParser;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

public class ResvActivity extends BaseActivity implements View.OnClickListener, MessageCallback,
        WeakHandler.HandlerCallback {

    /**
     * Key under which this activity registers and unregisters with DeviceClient, so onCreate and
     * onDestroy must use the same value.
     */
    private final String TAG = ResvActivity.class.getSimpleName();
    /**
     * Row containers, value texts and title texts come in sixteen numbered triples. Triple 1 is
     * bound to AppConfig2.resvParam and triple N to resvParam(N-1) for the rest. In onClick, row 1
     * maps to parameter name "resv" and row N to "resv(N-1)".
     */
    private RelativeLayout resvRow1;
    private TextView resvValue1;
    private RelativeLayout resvRow2;
    private TextView resvValue2;
    private RelativeLayout resvRow3;
    private TextView resvValue3;
    private RelativeLayout resvRow4;
    private TextView resvValue4;
    private RelativeLayout resvRow5;
    private TextView resvValue5;
    private RelativeLayout resvRow6;
    private TextView resvValue6;
    private RelativeLayout resvRow7;
    private TextView resvValue7;
    private RelativeLayout resvRow8;
    private TextView resvValue8;
    private RelativeLayout resvRow9;
    private TextView resvValue9;
    private RelativeLayout resvRow10;
    private TextView resvValue10;
    private RelativeLayout resvRow11;
    private TextView resvValue11;
    private RelativeLayout resvRow12;
    private TextView resvValue12;
    private RelativeLayout resvRow13;
    private TextView resvValue13;
    private RelativeLayout resvRow14;
    private TextView resvValue14;
    private RelativeLayout resvRow15;
    private TextView resvValue15;
    private RelativeLayout resvRow16;
    private TextView resvValue16;
    //dialog
    private EditText contentInput;
    /**
     * Carries replies from postMessage to onMessage and is created in the field initializer with
     * this activity as its target.
     */
    private WeakHandler<ResvActivity> handler = new WeakHandler<>(this);
    /**
     * Title views. bindRow overwrites a title only when its cached string has the name:/param:
     * form, and buildRowValue reads the title back when saving.
     */
    private TextView resvTitle5;
    private TextView resvTitle6;
    private TextView resvTitle7;
    private TextView resvTitle8;
    private TextView resvTitle9;
    private TextView resvTitle10;
    private TextView resvTitle11;
    private TextView resvTitle12;
    private TextView resvTitle13;
    private TextView resvTitle14;
    private TextView resvTitle15;
    private TextView resvTitle16;
    private TextView resvTitle1;
    private TextView resvTitle2;
    private TextView resvTitle3;
    private TextView resvTitle4;


    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resv);
        setTitle(getString(R.string.resv));
        // initViews must run before initListeners, because the listeners are attached to the row
        // fields that initViews assigns.
        initViews();
        // Only server messages 2 and 7 reach this activity. onMessage has a case only for 2, so a
        // type 7 reply only goes through the empty-body and non-zero rval checks.
        List<Integer> serverMsgList = new ArrayList<>();
        serverMsgList.add(2);
        serverMsgList.add(7);
        DeviceClient.getInstance().registerListener(TAG, serverMsgList, this);
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the registration made in onCreate, under the same TAG.
        DeviceClient.getInstance().unregisterListener(TAG);
    }

    /**
     * 控件初始化
     */
    private void initViews() {
        resvRow1 = (RelativeLayout) findViewById(R.id.rl_resv_1);
        resvValue1 = (TextView) findViewById(R.id.tv_resv_1);
        resvRow2 = (RelativeLayout) findViewById(R.id.rl_resv_2);
        resvValue2 = (TextView) findViewById(R.id.tv_resv_2);
        resvRow3 = (RelativeLayout) findViewById(R.id.rl_resv_3);
        resvValue3 = (TextView) findViewById(R.id.tv_resv_3);
        resvRow4 = (RelativeLayout) findViewById(R.id.rl_resv_4);
        resvValue4 = (TextView) findViewById(R.id.tv_resv_4);
        resvRow5 = (RelativeLayout) findViewById(R.id.rl_resv_5);
        resvValue5 = (TextView) findViewById(R.id.tv_resv_5);
        resvRow6 = (RelativeLayout) findViewById(R.id.rl_resv_6);
        resvValue6 = (TextView) findViewById(R.id.tv_resv_6);
        resvRow7 = (RelativeLayout) findViewById(R.id.rl_resv_7);
        resvValue7 = (TextView) findViewById(R.id.tv_resv_7);
        resvRow8 = (RelativeLayout) findViewById(R.id.rl_resv_8);
        resvValue8 = (TextView) findViewById(R.id.tv_resv_8);
        resvRow9 = (RelativeLayout) findViewById(R.id.rl_resv_9);
        resvValue9 = (TextView) findViewById(R.id.tv_resv_9);
        resvRow10 = (RelativeLayout) findViewById(R.id.rl_resv_10);
        resvValue10 = (TextView) findViewById(R.id.tv_resv_10);
        resvRow11 = (RelativeLayout) findViewById(R.id.rl_resv_11);
        resvValue11 = (TextView) findViewById(R.id.tv_resv_11);
        resvRow12 = (RelativeLayout) findViewById(R.id.rl_resv_12);
        resvValue12 = (TextView) findViewById(R.id.tv_resv_12);
        resvRow13 = (RelativeLayout) findViewById(R.id.rl_resv_13);
        resvValue13 = (TextView) findViewById(R.id.tv_resv_13);
        resvRow14 = (RelativeLayout) findViewById(R.id.rl_resv_14);
        resvValue14 = (TextView) findViewById(R.id.tv_resv_14);
        resvRow15 = (RelativeLayout) findViewById(R.id.rl_resv_15);
        resvValue15 = (TextView) findViewById(R.id.tv_resv_15);
        resvRow16 = (RelativeLayout) findViewById(R.id.rl_resv_16);
        resvValue16 = (TextView) findViewById(R.id.tv_resv_16);

        resvTitle1 = (TextView) findViewById(R.id.tv_resv_title_1);
        resvTitle2 = (TextView) findViewById(R.id.tv_resv_title_2);
        resvTitle3 = (TextView) findViewById(R.id.tv_resv_title_3);
        resvTitle4 = (TextView) findViewById(R.id.tv_resv_title_4);
        resvTitle5 = (TextView) findViewById(R.id.tv_resv_title_5);
        resvTitle6 = (TextView) findViewById(R.id.tv_resv_title_6);
        resvTitle7 = (TextView) findViewById(R.id.tv_resv_title_7);
        resvTitle8 = (TextView) findViewById(R.id.tv_resv_title_8);
        resvTitle9 = (TextView) findViewById(R.id.tv_resv_title_9);
        resvTitle10 = (TextView) findViewById(R.id.tv_resv_title_10);
        resvTitle11 = (TextView) findViewById(R.id.tv_resv_title_11);
        resvTitle12 = (TextView) findViewById(R.id.tv_resv_title_12);
        resvTitle13 = (TextView) findViewById(R.id.tv_resv_title_13);
        resvTitle14 = (TextView) findViewById(R.id.tv_resv_title_14);
        resvTitle15 = (TextView) findViewById(R.id.tv_resv_title_15);
        resvTitle16 = (TextView) findViewById(R.id.tv_resv_title_16);

        // Each row is filled from its own cached AppConfig2 string. A row whose cache is empty is
        // set to GONE, so it is neither shown nor clickable.
        bindRow(resvRow1,resvTitle1,resvValue1, AppConfig2.resvParam);
        bindRow(resvRow2,resvTitle2,resvValue2, AppConfig2.resvParam1);
        bindRow(resvRow3,resvTitle3,resvValue3, AppConfig2.resvParam2);
        bindRow(resvRow4,resvTitle4,resvValue4, AppConfig2.resvParam3);
        bindRow(resvRow5,resvTitle5,resvValue5, AppConfig2.resvParam4);
        bindRow(resvRow6,resvTitle6,resvValue6, AppConfig2.resvParam5);
        bindRow(resvRow7,resvTitle7,resvValue7, AppConfig2.resvParam6);
        bindRow(resvRow8,resvTitle8,resvValue8, AppConfig2.resvParam7);
        bindRow(resvRow9,resvTitle9,resvValue9, AppConfig2.resvParam8);
        bindRow(resvRow10,resvTitle10,resvValue10, AppConfig2.resvParam9);
        bindRow(resvRow11,resvTitle11,resvValue11, AppConfig2.resvParam10);
        bindRow(resvRow12,resvTitle12,resvValue12, AppConfig2.resvParam11);
        bindRow(resvRow13,resvTitle13,resvValue13, AppConfig2.resvParam12);
        bindRow(resvRow14,resvTitle14,resvValue14, AppConfig2.resvParam13);
        bindRow(resvRow15,resvTitle15,resvValue15, AppConfig2.resvParam14);
        bindRow(resvRow16,resvTitle16,resvValue16, AppConfig2.resvParam15);
    }

    /**
     * Fills one row in one of three ways. The form "name:<title>,param:<value>" sets both texts:
     * "name:Speed,param:60" gives the title "Speed", taken from index 5 (just past "name:") up to
     * ",param:", and the value "60", taken from 7 characters past where ",param:" starts. Any
     * other non-empty string goes to the value only and leaves the layout's title. An empty string
     * hides the row. cachedResv must not be null, because startsWith is called before the
     * emptiness check.
     */
    private void bindRow(RelativeLayout row,TextView title,TextView value,String cachedResv){
        if (cachedResv.startsWith("name:") && cachedResv.contains(",param:")) {
            title.setText(cachedResv.substring(5,cachedResv.indexOf(",param:")));
            value.setText(cachedResv.substring(cachedResv.indexOf(",param:")+7,cachedResv.length()));
        } else if (!StringUtils.isEmpty(cachedResv)) {
            value.setText(cachedResv);
        }else {
            row.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the new cached string in the same form as the old one. A plain old value is replaced
     * by the plain new value, while the name:/param: form is rebuilt with the title now shown. Old
     * "name:Speed,param:60" with title "Speed" and value "80" gives "name:Speed,param:80". Old
     * "60" with value "80" gives "80".
     */
    private String buildRowValue(TextView title,String resv,String value){
        if (!resv.startsWith("name:") || !resv.contains(",param:")) {
            resv =  value;
        } else {
            resv = "name:" + title.getText().toString() + ",param:" + value;
        }
        return resv;
    }
    /**
     * 设置监听
     */
    private void initListeners() {
        // All sixteen rows share this activity as their listener, and onClick tells them apart by
        // view id.
        resvRow1.setOnClickListener(this);
        resvRow2.setOnClickListener(this);
        resvRow3.setOnClickListener(this);
        resvRow4.setOnClickListener(this);
        resvRow5.setOnClickListener(this);
        resvRow6.setOnClickListener(this);
        resvRow7.setOnClickListener(this);
        resvRow8.setOnClickListener(this);
        resvRow9.setOnClickListener(this);
        resvRow10.setOnClickListener(this);
        resvRow11.setOnClickListener(this);
        resvRow12.setOnClickListener(this);
        resvRow13.setOnClickListener(this);
        resvRow14.setOnClickListener(this);
        resvRow15.setOnClickListener(this);
        resvRow16.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parameter names here are matched again against the reply type in onMessage, so the
        // two switches must change together.
        switch (v.getId()) {
            case R.id.rl_resv_1:
                showEditDialog("resv",resvValue1);
                break;
            case R.id.rl_resv_2:
                showEditDialog("resv1",resvValue2);
                break;
            case R.id.rl_resv_3:
                showEditDialog("resv2",resvValue3);
                break;
            case R.id.rl_resv_4:
                showEditDialog("resv3",resvValue4);
                break;
            case R.id.rl_resv_5:
                showEditDialog("resv4",resvValue5);
                break;
            case R.id.rl_resv_6:
                showEditDialog("resv5",resvValue6);
                break;
            case R.id.rl_resv_7:
                showEditDialog("resv6",resvValue7);
                break;
            case R.id.rl_resv_8:
                showEditDialog("resv7",resvValue8);
                break;
            case R.id.rl_resv_9:
                showEditDialog("resv8",resvValue9);
                break;
            case R.id.rl_resv_10:
                showEditDialog("resv9",resvValue10);
                break;
            case R.id.rl_resv_11:
                showEditDialog("resv10",resvValue11);
                break;
            case R.id.rl_resv_12:
                showEditDialog("resv11",resvValue12);
                break;
            case R.id.rl_resv_13:
                showEditDialog("resv12",resvValue13);
                break;
            case R.id.rl_resv_14:
                showEditDialog("resv13",resvValue14);
                break;
            case R.id.rl_resv_15:
                showEditDialog("resv14",resvValue15);
                break;
            case R.id.rl_resv_16:
                showEditDialog("resv15",resvValue16);
                break;
            default:
                break;
        }

    }

    /**
     * 保存dialog
     */
    private void showEditDialog(final String paramName , final TextView resvValue) {
        // A fresh dialog view is inflated on each click, and its input replaces any earlier one in
        // contentInput. onMessage later reads the saved text from that field.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_chang_resv_alert, null);
        contentInput = (EditText) view.findViewById(R.id.resv_cotent);
        // The input starts out holding the row's current value text.
        contentInput.setText(resvValue.getText().toString());
        view.findViewById(R.id.dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only calls dismissLoading and sends nothing.
                        dismissLoading();
                    }
                });
        // Confirm does not call dismissLoading itself. onMessage does so when a type 2 reply
        // arrives.
        view.findViewById(R.id.dialog_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The limit applies to the trimmed text: 32 characters are sent, while 33
                        // show the too-long toast and send nothing.
                        if (contentInput.getText().toString().trim().length() > 32) {
                            showErrorToast(ResvActivity.this,
                                    getString(R.string.resv_toomuch));
                        }else { DeviceClient.getInstance().sendMessage(2,
                                contentInput.getText().toString().trim(),
                                paramName);
                        }
                    }
                });
        showCustomDialog(view, R.style.CustomDialog, null, null, null,
                true);
    }

    @Override
    public void postMessage(int msgType, String message) {
        // Message.obtain takes a Message from the pool. The type goes in what and the raw reply
        // text in obj, and onMessage reads both back.
        Message message1 = Message.obtain();
        message1.what = msgType;
        message1.obj = message;
        // Posting through the WeakHandler makes onMessage run from the handler's queue rather than
        // inside the DeviceClient callback.
        handler.sendMessage(message1);
    }
    @Override
    public void onMessage(@NonNull Message msg) {
        int type = msg.what;
        // A null obj becomes an empty string, which is then reported with the literal toast text
        // "null".
        String message = msg.obj == null ? "" : msg.obj.toString();
        if (StringUtils.isEmpty(message)) {
            dismissLoading();
            showErrorToast(this, "null");
            return;
        }
        // A non-zero rval in the reply ends handling with a toast from ErrorReasonUtils before the
        // type is looked at.
        int rval = JsonParser.parseRval(message);
        if (rval != 0) {
            dismissLoading();
            showErrorToast(this, ErrorReasonUtils.getErrorReasonByCode(rval, this));
            return;
        }
        switch (type) {
            case 2:
                showSuccessToast(this,getString(R.string.setting_success));
                dismissLoading();
                // The value written to the row and cache comes from contentInput, not from the
                // reply. The reply supplies only the parameter name, through parseType.
                String value = contentInput.getText().toString().trim();
                String resv = JsonParser.parseType(message);
                // A name with no matching case changes nothing on screen or in AppConfig2.
                switch (resv){
                    case "resv":
                        resvValue1.setText(value);
                        // Updating the shared AppConfig2 cache lets bindRow show the new value the
                        // next time this activity is created.
                        AppConfig2.resvParam = buildRowValue(resvTitle1,AppConfig2.resvParam,value);
                        break;
                    case "resv1":
                        resvValue2.setText(value);
                        AppConfig2.resvParam1 = buildRowValue(resvTitle2,AppConfig2.resvParam1,value);
                        break;
                    case "resv2":
                        resvValue3.setText(value);
                        AppConfig2.resvParam2 = buildRowValue(resvTitle3,AppConfig2.resvParam2,value);
                        break;
                    case "resv3":
                        resvValue4.setText(value);
                        AppConfig2.resvParam3 = buildRowValue(resvTitle4,AppConfig2.resvParam3,value);
                        break;
                    case "resv4":
                        resvValue5.setText(value);
                        AppConfig2.resvParam4 = buildRowValue(resvTitle5,AppConfig2.resvParam4,value);
                        break;
                    case "resv5":
                        resvValue6.setText(value);
                        AppConfig2.resvParam5 = buildRowValue(resvTitle6,AppConfig2.resvParam5,value);
                        break;
                    case "resv6":
                        resvValue7.setText(value);
                        AppConfig2.resvParam6 = buildRowValue(resvTitle7,AppConfig2.resvParam6,value);
                        break;
                    case "resv7":
                        resvValue8.setText(value);
                        AppConfig2.resvParam7 = buildRowValue(resvTitle8,AppConfig2.resvParam7,value);
                        break;
                    case "resv8":
                        resvValue9.setText(value);
                        AppConfig2.resvParam8 = buildRowValue(resvTitle9,AppConfig2.resvParam8,value);
                        break;
                    case "resv9":
                        resvValue10.setText(value);
                        AppConfig2.resvParam9 = buildRowValue(resvTitle10,AppConfig2.resvParam9,value);
                        break;
                    case "resv10":
                        resvValue11.setText(value);
                        AppConfig2.resvParam10 = buildRowValue(resvTitle11,AppConfig2.resvParam10,value);
                        break;
                    case "resv11":
                        resvValue12.setText(value);
                        AppConfig2.resvParam11 = buildRowValue(resvTitle12,AppConfig2.resvParam11,value);
                        break;
                    case "resv12":
                        resvValue13.setText(value);
                        AppConfig2.resvParam12 = buildRowValue(resvTitle13,AppConfig2.resvParam12,value);
                        break;
                    case "resv13":
                        resvValue14.setText(value);
                        AppConfig2.resvParam13 = buildRowValue(resvTitle14,AppConfig2.resvParam13,value);
                        break;
                    case "resv14":
                        resvValue15.setText(value);
                        AppConfig2.resvParam14 = buildRowValue(resvTitle15,AppConfig2.resvParam14,value);
                        break;
                    case "resv15":
                        resvValue16.setText(value);
                        AppConfig2.resvParam15 = buildRowValue(resvTitle16,AppConfig2.resvParam15,value);
                        break;
                }
                break;
        }
    }


    @Override
    public void onDisconnectShutdown() {
        super.onDisconnectShutdown();
        // When the device connection shuts down, this screen closes after the base class has
        // handled the event.
        finish();
    }

}
