/*
 * Shows a paged grid of image files under date headers, for either AlbumImageActivity (device
 * files) or AlbumImageLocalActivity (local files). The host passes the first DeviceFileModel as an
 * argument and later pages through applyDeviceFiles. That method appends to fileList, re-sorts it,
 * numbers its sections and refreshes the adapter, which holds the same list object. Pull gestures
 * hand work back to the host: pull-down resets the offset and asks AlbumImageActivity for index 0,
 * or tells the local activity to reload, and pull-up asks for the next 20. For the device album
 * each page is also saved to the database as type 1, and a page with index 0 first deletes that
 * type.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumImageLocalActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.adapter.AlbumGridAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MediaFileComparator;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobileblack.R;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.PullableStickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class AlbumImageFragment extends BaseFragment {

    public static final String PARAM_IMAGE_LIST = "param_image_list";

    public static final String TAG = AlbumImageFragment.class.getSimpleName();

    /**
     * Backing list shared by reference with the adapter, so any change here shows in the grid only
     * after notifyDataSetChanged.
     */
    protected List<MediaFileModel> fileList = new ArrayList<>();

    private AlbumGridAdapter adapter;

    /**
     * True while total exceeds loadOffset + 20, meaning another page of 20 exists; exitEditMode
     * also uses it to decide whether pull-up is allowed again.
     */
    protected boolean hasMore = false;

    /**
     * Start index of the last requested page, moved in steps of 20 and reset to 0 on refresh.
     */
    protected int loadOffset;

    private int sectionCounter = 1;

    /**
     * Maps each header label to its section number, starting at sectionCounter's initial 1.
     * Neither the map nor the counter is reset in this class, so a label keeps its number across
     * refreshes.
     */
    private Map<String, Integer> sectionIndexMap = new HashMap<>();

    protected PullableStickyGridHeadersGridView gridView;

    protected PullToRefreshLayout refreshLayout;

    /**
     * Total file count from the most recent model; onLoadMore compares it with loadOffset.
     */
    private int total;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_album_image);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clearing before the adapter is built makes a recreated view start from an empty list at
        // offset 0.
        fileList.clear();
        loadOffset = 0;
        adapter = new AlbumGridAdapter(activity, fileList);
        gridView.setAdapter(adapter);

        // A null model leaves the grid empty, because applyDeviceFiles ignores null.
        DeviceFileModel fileModel = (DeviceFileModel) getArguments().getSerializable(PARAM_IMAGE_LIST);
        applyDeviceFiles(fileModel);

    }

    @Override
    public void initViews(View view) {
        gridView = (PullableStickyGridHeadersGridView) view.findViewById(R.id.file_grid_view);

        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.file_refresh_layout);
        refreshLayout.setOnRefreshListener(new com.tonicartos.widget.stickygridheaders.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout view) {

                if (isActivityOfClass(activity, AlbumImageActivity.class)) {

                    // 刷新列表
                    loadOffset = 0;
                    // The list is emptied at once so stale items vanish while the activity fetches
                    // index 0 again; the local activity handles its own reload.
                    fileList.clear();
                    adapter.notifyDataSetChanged();
                    ((AlbumImageActivity) activity).setFileIndex(loadOffset);

                } else if (isActivityOfClass(activity, AlbumImageLocalActivity.class)) {

                    ((AlbumImageLocalActivity) activity).reloadContent();

                }

            }

            @Override
            public void onLoadMore(PullToRefreshLayout view) {

                if (isActivityOfClass(activity, AlbumImageActivity.class)) {
                    // Example with total 45: offset 0 becomes 20 (45 > 20), then 40 (45 > 40);
                    // next 45 > 60 fails, so nothing is requested and the pull animations are
                    // closed here.
                    if (total > loadOffset + 20) {
                        loadOffset += 20;
                        ((AlbumImageActivity) activity).setFileIndex(loadOffset);

                    } else {  // 没更多数据
                        refreshLayout.refreshFinish(0);
                        refreshLayout.loadmoreFinish(0);

                    }
                }
            }
        });

    }

    @Override
    public void initData(View view) {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In selection mode a tap only toggles that item; otherwise it opens the image
                // viewer.
                if (adapter.isSelectionMode()) {
                    adapter.toggleSelection(position);

                } else {

                    Intent intent = new Intent(activity, ImageViewActivity.class);
                    intent.putExtra("param_file_path", fileList.get(position).getPath());
                    if (activity instanceof AlbumImageActivity) {
                        // The viewer gets 1 from the device album and 4 from any other host.
                        intent.putExtra("param_type", 1);
                    } else {
                        intent.putExtra("param_type", 4);
                    }
                    // Started from the activity, so the result for request code 1 reaches the
                    // activity's onActivityResult, not this fragment's.
                    activity.startActivityForResult(intent, 1);

                }

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the device album redraws its grid when the fragment resumes.
        if (activity instanceof AlbumImageActivity) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DeviceClient.getInstance().unregisterListener(TAG);
    }

    /**
     * Merges one page of files into the grid. A model with currIndex 0 starts over: the list is
     * cleared, and for the device album the type 1 rows are deleted before this page is saved.
     * Null models are ignored.
     */
    public void applyDeviceFiles(DeviceFileModel fileModel) {
        if (null != fileModel) {
            if (fileModel.getCurrIndex() == 0) {
                fileList.clear();

                if (isActivityOfClass(activity, AlbumImageActivity.class)) {
                    // 删除全部
                    deleteDbByType(1);
                }
            }

            total = fileModel.getTotal();
            hasMore = fileModel.getTotal() > loadOffset + 20;

            // 本地图片列表不显示下拉刷新及上拉加载
            if (isActivityOfClass(activity, AlbumImageLocalActivity.class)) {
                gridView.setCanPullDown(false);
                gridView.setCanPullUp(false);
            } else {
                gridView.setCanPullDown(true);
                gridView.setCanPullUp(hasMore);

                // 不可请求下一页
                if (!hasMore) {
                    // 添加空数据
                    MediaFileModel mz = new MediaFileModel();
                    // With no further page, a dummy item with time -1 is added; assignSections
                    // gives it the no-more-data header, so it marks the end of the list.
                    mz.setTime(-1L);
                    fileList.add(mz);

                    int emptyWidth = ScreenUtils.getScreenWidth(activity) - FormatUtils.dpToPx(activity, 34.0F);
                    // 单个占位空间
                    int colWidth = emptyWidth / 4;

                    // 无更多网格
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Example: on a 1080 px wide screen where 34 dp and 22 dp come to 102 and 66
                    // px, emptyWidth is 978, colWidth 244 and the bottom margin 66 - 244 = -178.
                    rl.setMargins(0, 0, 0, 0 - colWidth + FormatUtils.dpToPx(activity, 22.0F));
                    gridView.setLayoutParams(rl);

                } else {
                    // 有更多
                    RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // A zero margin undoes the negative one set when an earlier load had no more
                    // pages.
                    rl.setMargins(0, 0, 0, 0);
                    gridView.setLayoutParams(rl);
                }

            }

            List<MediaFileModel> objs = fileModel.getFileList();

            // The page is appended and then the whole list is re-sorted, so item order follows
            // MediaFileComparator, not arrival order.
            fileList.addAll(objs);
            assignSections(fileList);
            adapter.notifyDataSetChanged();

            if (isActivityOfClass(activity, AlbumImageActivity.class)) {
                // Only this page's items are saved, since earlier pages were saved when they
                // arrived. saveFilesToDb also closes the pull animations, as the else branch does.
                saveFilesToDb(objs, 1);

            } else {
                refreshLayout.refreshFinish(0);
                refreshLayout.loadmoreFinish(0);
            }
        }
    }

    private void deleteDbByType(int type) {
        DbManager db = DbHelper.getDbManager();
        try {
            WhereBuilder wb = WhereBuilder.b("type", "=", String.valueOf(type));
            // A database error is only logged, and the list update goes on.
            db.delete(MediaFileDBModel.class, wb);
        } catch (DbException e) {
            Logger.error(TAG, "DbException :" + e.getMessage());
        }
    }

    /**
     * A failed save is logged and skipped, and the rest of the page is still saved.
     */
    private void saveFilesToDb(List<MediaFileModel> files, int type) {
        DbManager db = DbHelper.getDbManager();

        for (int i = 0; i < files.size(); i++) {
            MediaFileDBModel mfm = new MediaFileDBModel();
            mfm.setFilePath(files.get(i).getPath());
            mfm.setThumbPath(files.get(i).getThumbPath());
            mfm.setGpsPath(files.get(i).getGpsPath());
            mfm.setStartTime(files.get(i).getStartTime());
            mfm.setType(type);

            try {
                db.save(mfm);
            } catch (DbException e) {
                Logger.error(TAG, "DbException :" + e.getMessage());
            }
        }

        refreshLayout.refreshFinish(0);
        refreshLayout.loadmoreFinish(0);
    }

    /**
     * Sorts in place, then labels each item: time -1 gets the no-more-data text, 0 the unknown
     * text, and any other time its date formatted with date_format_en. An item whose label was
     * seen before reuses that label's section number.
     */
    private void assignSections(List<MediaFileModel> fileList) {
        Collections.sort(fileList, new MediaFileComparator());

        for (MediaFileModel m : fileList) {
            String key;
            if (m.getTime() == -1L) {
                key = getString(R.string.load_no_more_data);

            } else if(m.getTime() == 0L) {
                key = getString(R.string.unknown);
            } else {
                key = FileUtil.formatTime(m.getTime(), getString(R.string.date_format_en));
            }

            if (!sectionIndexMap.containsKey(key)) {
                m.setSection(sectionCounter);
                sectionIndexMap.put(key, sectionCounter);
                sectionCounter++;
            } else {
                m.setSection(sectionIndexMap.get(key));
            }
        }
    }

    public void enterEditMode() {
        gridView.setCanPullDown(false);
        gridView.setCanPullUp(false);
        adapter.setSelectionMode(true);
    }

    /**
     * Restores the pull rules from applyDeviceFiles: none for local files, otherwise pull-down
     * always and pull-up only when hasMore.
     */
    public void exitEditMode() {
        if (activity instanceof AlbumImageLocalActivity) {
            gridView.setCanPullDown(false);
            gridView.setCanPullUp(false);
        } else {
            gridView.setCanPullDown(true);
            gridView.setCanPullUp(hasMore);
        }
        adapter.setSelectionMode(false);
    }

    public void showCheckboxes() {
        // Selects every item through the adapter; hideCheckboxes clears every selection the same
        // way.
        adapter.selectAll(true);
    }

    public void hideCheckboxes() {
        adapter.selectAll(false);
    }

    public List<MediaFileModel> getFileList() {
        // Returns the live list, not a copy, so callers see and can change what the grid shows.
        return fileList;
    }

}
