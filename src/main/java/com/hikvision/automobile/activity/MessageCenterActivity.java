/*
 * Loads a page of broadcast messages from the server by POST through xUtils and shows one of three
 * fragments in fl_container: an empty page, an error page or MessageListFragment.
 * onInternetNetworkReady starts the first load with lastId 0 and pageSize 20. loadBroadcasts is
 * public, and each result is either passed to the MessageListFragment already shown or used to
 * create a new one. currentFragment is the shared state that makes this choice. request holds the
 * latest call so that onDestroy can cancel it.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.callback.ActionListener;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.MessageListFragment;
import com.hikvision.automobile.model.BroadcastBO;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.NetworkUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobile.utils.SslUtils;
import com.hikvision.automobileblack.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class MessageCenterActivity extends BaseActivity implements ActionListener {

    private static final String TAG = MessageCenterActivity.class.getSimpleName();

    /**
     * Holds the latest call; each loadBroadcasts overwrites it, so onDestroy cancels only the most
     * recent request.
     */
    private Callback.Cancelable request;

    /**
     * The fragment now in fl_container. Each show method replaces it, and onSuccess checks it to
     * decide between updating the list and replacing the container.
     */
    private Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        setTitle(getString(R.string.message_center));
        NetworkUtils.bringUpCellularNetwork(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            // Cancels the pending call; onSuccess and the failure callbacks also check isFinishing
            // before touching fragments.
            request.cancel();
        }
    }

    /**
     * Network request broadcast info
     */
    public void loadBroadcasts(int lastId, int pageSize) {
        RequestParams params = new RequestParams(AppConfig2.BASE_URL_8090 + "app/broadcast/getBroadcastList.go");
        // A custom SSL socket factory is applied when SslUtils can build one; otherwise the
        // client's default is used.
        SSLSocketFactory sslSocketFactory = SslUtils.createSocketFactory(this);
        if (sslSocketFactory != null) {
            params.setSslSocketFactory(sslSocketFactory);
        }
        // Stored push id and MAC address go in the body, with an empty string when either
        // preference is missing. lastId and pageSize are sent as decimal strings.
        params.addBodyParameter("gtId", PreferenceUtils.getString(this, "getui_id", ""));
        params.addBodyParameter("mac", PreferenceUtils.getString(this, "mac_address", ""));
        params.addBodyParameter("lastId", String.valueOf(lastId));
        params.addBodyParameter("pageSize", String.valueOf(pageSize));
        Logger.info("httpUtils", AppConfig2.BASE_URL_8090 + "app/broadcast/getBroadcastList.go");
        Logger.info("httpUtils", params.toString());
        request = org.xutils.x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Logger.info("httpUtils", response);
                if (isFinishing()) {
                    return;
                }


                // Expected shape: {"result":{"data":{"total":N,"list":[...]}}}; total is the
                // server-side count, not the length of this page.
                JSONObject object = JSON.parseObject(response);
                JSONObject result = object.getJSONObject("result");
                JSONObject data = result.getJSONObject("data");
                int total = data.getInteger("total");
                // For a total of 0 or less, the empty page replaces the container and list is not
                // read.
                if (total <= 0) {
                    showEmptyPage();
                } else {
                    JSONArray broadcasts = data.getJSONArray("list");
                    List<BroadcastBO> broadcastBOs = new ArrayList<>(broadcasts.size());
                    for (int i = 0; i < broadcasts.size(); i++) {
                        JSONObject object2 = broadcasts.getJSONObject(i);
                        // Null entries are skipped, so the list can be shorter than the array.
                        // Note that the constructor takes longitude before latitude.
                        if (object2 != null) {
                            BroadcastBO broadcastBO = new BroadcastBO(object2.getInteger("messageId"), object2.getInteger("messageType"),
                                    object2.getDouble("longitude"), object2.getDouble("latitude"),
                                    object2.getString("location"), object2.getString("createTime"),
                                    object2.getString("title"), object2.getString("content"));
                            broadcastBOs.add(broadcastBO);
                        }
                    }
                    // Update
                    if (currentFragment instanceof MessageListFragment && currentFragment.isAdded()) {
                        ((MessageListFragment) currentFragment).onBroadcastsLoaded(broadcastBOs, total);
                    } else { // initial loading
                        showMessageList(broadcastBOs, total);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Logger.error("httpUtils", "onError " + ex.getMessage());
                if (!isFinishing()) {
                    // A failed request replaces the container with the error page unless the
                    // activity is finishing.
                    showErrorPage();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                Logger.info("httpUtils", "onCancelled");
                if (!isFinishing()) {
                    // A cancelled request also shows the error page unless the activity is
                    // finishing.
                    showErrorPage();
                }
            }

            @Override
            public void onFinished() {
                Logger.info("httpUtils", "onFinished");
            }
        });
    }

    /**
     * Shows the empty page when there are no messages
     */
    private void showEmptyPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumEmptyFragment.TYPE_MESSAGE);
        currentFragment = new AlbumEmptyFragment();
        currentFragment.setArguments(bundle);
        // commitAllowingStateLoss lets the replace succeed when the response arrives after the
        // state is saved, where commit would throw IllegalStateException.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, currentFragment, currentFragment.getClass()
                .getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * Shows the error page when the request failed or was cancelled
     */
    private void showErrorPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumErrorFragment.TYPE_MESSAGE);
        currentFragment = new AlbumErrorFragment();
        currentFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showMessageList(List<BroadcastBO> list, int total) {
        currentFragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        // The list built in onSuccess is an ArrayList, which is Serializable, so the cast holds
        // for that caller.
        bundle.putSerializable("param_message_list", (Serializable) list);
        bundle.putInt("param_message_total", total);
        currentFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void onHttpNetworkReady() {

    }

    @Override
    public void onInternetNetworkReady() {
        // Loads the first page, with lastId 0 and 20 items, once internet access is reported
        // ready.
        loadBroadcasts(0, 20);
    }
}
