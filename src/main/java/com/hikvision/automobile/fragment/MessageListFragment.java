/*
 * Shows a paged list of broadcast messages with pull-to-refresh and load-more, handing every fetch
 * to the host activity. The first page and total come in through the arguments. Refresh and
 * load-more move offset in steps of 20 and ask MessageCenterActivity for that page. The activity
 * passes the page back to onBroadcastsLoaded, which either replaces or extends the list. Tapping a
 * row opens MapBroadcastActivity for that message.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hikvision.automobile.adapter.BroadcastListAdapter;
import com.hikvision.automobile.activity.MapBroadcastActivity;
import com.hikvision.automobile.activity.MessageCenterActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.model.BroadcastBO;
import com.hikvision.automobileblack.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends BaseFragment implements BroadcastListAdapter.OnItemClickListener {

    public static final String messageListKey = "param_message_list";

    public static final String messageTotalKey = "param_message_total";

    /**
     * Count of all messages as last reported, compared with offset + 20 to decide whether another
     * page exists.
     */
    private int total;

    private SmartRefreshLayout refreshLayout;

    private ClassicsHeader header;

    private ClassicsFooter footer;

    private RecyclerView recyclerView;

    private BroadcastListAdapter adapter;

    private List<BroadcastBO> broadcasts = new ArrayList<>();

    /**
     * Start index of the page most recently requested: 0 after a refresh, then 20, 40, and so on
     * with each load-more.
     */
    protected int offset;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must hold both keys; the list read here is the same object the adapter is
        // built over in initData.
        broadcasts = (List<BroadcastBO>) getArguments().getSerializable(messageListKey);
        total = getArguments().getInt(messageTotalKey, 0);
        return super.createView(inflater, container, R.layout.fragment_message_list);
    }

    @Override
    public void initViews(View currentView) {
        refreshLayout = (SmartRefreshLayout) currentView.findViewById(R.id.srl_broadcast);
        header = (ClassicsHeader) currentView.findViewById(R.id.srl_header);
        footer = (ClassicsFooter) currentView.findViewById(R.id.srl_footer);
        recyclerView = (RecyclerView) currentView.findViewById(R.id.rv_broadcast);
    }

    @Override
    public void initData(final View currentView) {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BroadcastListAdapter(activity, broadcasts);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        initRefreshHeader();
        initRefreshFooter();
        // With total 45 and offset 0, 45 > 20, so load-more starts enabled; with total 12 it
        // starts disabled.
        refreshLayout.setEnableLoadmore(total > offset + 20);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 0 before the request is what makes onBroadcastsLoaded clear the
                // list rather than append.
                offset = 0;
                ((MessageCenterActivity) activity).loadBroadcasts(offset, 20);
            }
        });
        refreshLayout.setOnLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                // The offset moves forward before the response arrives, so onBroadcastsLoaded
                // judges the page that was just requested.
                offset += 20;
                ((MessageCenterActivity) activity).loadBroadcasts(offset, 20);
            }
        });
    }

    private void initRefreshHeader() {
        // These are static fields, so the texts apply to every ClassicsHeader in the process, not
        // just this one.
        ClassicsHeader.REFRESH_HEADER_PULLDOWN = getString(R.string.pull_to_refresh);
        ClassicsHeader.REFRESH_HEADER_RELEASE = getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_FINISH = getString(R.string.refresh_succeed);
        ClassicsHeader.REFRESH_HEADER_FAILED = getString(R.string.refresh_fail);
        header.setEnableLastTime(false);
        header.setArrowResource(R.drawable.public_icon_loading);
        header.setProgressResource(R.drawable.public_icon_loading);
    }

    private void initRefreshFooter() {
        // Static like the header texts, so every ClassicsFooter shares these labels.
        ClassicsFooter.REFRESH_FOOTER_PULLUP = getString(R.string.pullup_to_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = getString(R.string.release_to_load);
        ClassicsFooter.REFRESH_FOOTER_LOADING = getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = getString(R.string.load_succeed);
        ClassicsFooter.REFRESH_FOOTER_FAILED = getString(R.string.load_fail);
        ClassicsFooter.REFRESH_FOOTER_ALLLOADED = getString(R.string.load_no_more_data);
        footer.setArrowResource(R.drawable.public_icon_loading);
        footer.setProgressResource(R.drawable.public_icon_loading);
    }

    /**
     * Takes one page of results and the current total, ends both refresh and load-more indicators,
     * then updates the shared list in place.
     */
    public void onBroadcastsLoaded(List<BroadcastBO> broadcastList, int total) {
        this.total = total;
        refreshLayout.finishRefresh(true);
        refreshLayout.finishLoadmore(true);
        // For example, with total 45 and offset 40, 45 > 60 fails, so the footer shows that
        // everything is loaded.
        if (this.total > offset + 20) {
            refreshLayout.setLoadmoreFinished(false);
        } else {
            refreshLayout.setLoadmoreFinished(true);
        }
        // A page at offset 0 replaces the list, so a refresh does not duplicate rows; later pages
        // are appended.
        if (offset == 0) {
            broadcasts.clear();
        }
        broadcasts.addAll(broadcastList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(View v, int position) {
        // The position indexes the same list the adapter shows, so the list must not change
        // between display and click.
        BroadcastBO broadcast = broadcasts.get(position);
        Intent intent = new Intent(activity, MapBroadcastActivity.class);
        intent.putExtra("param_broadcast", broadcast);
        startActivity(intent);
    }

}
