/*
 * Shows a device's video files in a sticky-header grid grouped by day, filling it page by page
 * from DeviceFileModel results and copying each loaded page into the local database. The first
 * page arrives through the fragment arguments. Later pages are requested from the parent
 * AlbumNormalContainerFragment through loadPage(offset), and their results come back through
 * loadDeviceFiles. pageOffset, totalCount and hasMore are shared by the pull-to-refresh listener
 * and loadDeviceFiles, so pages move in steps of 20 and pull-up stays enabled only while files
 * remain. The parent also drives edit mode and selection through the public methods.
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

import com.hikvision.automobile.activity.AlbumVideoActivity;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.adapter.AlbumVideoAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobile.utils.MediaFileComparator;
import com.hikvision.automobile.utils.ScreenUtils;
import com.hikvision.automobileblack.R;
import com.tonicartos.widget.stickygridheaders.PullToRefreshLayout;
import com.tonicartos.widget.stickygridheaders.PullableStickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class AlbumNormalFragment extends BaseFragment{
    public static final String TAG = AlbumNormalFragment.class.getSimpleName();

    public static final String NORMAL_LIST_PARAM = "param_normal_list";

    private PullToRefreshLayout refreshLayout;
    private PullableStickyGridHeadersGridView gridView;

    /**
     * Offset of the last page asked for. It starts at 0, grows by 20 on each load-more, and is
     * reset to 0 on view creation and on pull-down refresh.
     */
    private int pageOffset;

    /**
     * This is the list handed to the adapter. It is cleared and filled in place and never
     * reassigned, so each change is followed only by notifyDataSetChanged.
     */
    private List<MediaFileModel> mediaList = new ArrayList<>();
    private AlbumVideoAdapter adapter;
    /**
     * Total file count reported by the last DeviceFileModel. It is compared with pageOffset + 20
     * to decide whether another page exists.
     */
    private int totalCount;
    private boolean hasMore = false;

    private int nextSectionId = 1;//表示的是要显示在GridView上的分类数量，即多少天（多少个section）
    /**
     * Maps a formatted day string, or the unknown label, to its section id. It is never cleared,
     * so a day keeps the same id across pages and refreshes.
     */
    private Map<String,Integer> sectionIds = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_album_video);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mediaList.clear();
        pageOffset = 0;
        // gridView must already have been set by initViews at this point, because it is used right
        // below.
        adapter = new AlbumVideoAdapter(activity, mediaList);
        gridView.setAdapter(adapter);
        //批量获取
        DeviceFileModel model = (DeviceFileModel) getArguments().getSerializable(NORMAL_LIST_PARAM);
        // If the arguments hold no model, loadDeviceFiles does nothing and the grid stays empty.
        loadDeviceFiles(model);
    }

    @Override
    public void initViews(View view) {
        gridView = (PullableStickyGridHeadersGridView) view.findViewById(R.id.file_grid_view);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.file_refresh_layout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down restarts from the first page. The list is emptied at once, and the
                // parent loads offset 0, whose result returns through loadDeviceFiles.
                if (isInAlbumVideoActivity()) {
                    pageOffset = 0;
                    mediaList.clear();
                    adapter.notifyDataSetChanged();
                    // The request goes through the parent, so without a live
                    // AlbumNormalContainerFragment nothing is loaded and the refresh indicator is
                    // not closed here.
                    if (isAliveFragmentOfClass(getParentFragment(), AlbumNormalContainerFragment.class)) {
                        ((AlbumNormalContainerFragment) getParentFragment()).setShowingList(false);
                        ((AlbumNormalContainerFragment) getParentFragment()).loadPage(pageOffset);
                    }
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (isInAlbumVideoActivity()) {
                    // This is the same test as hasMore. With totalCount 45 and offset 20, 45 > 40,
                    // so the offset becomes 40 and that page is requested. At offset 40, 45 > 60
                    // fails and the indicators are just closed.
                    if (totalCount > pageOffset + 20) {
                        pageOffset += 20;
                        if (isAliveFragmentOfClass(getParentFragment(), AlbumNormalContainerFragment.class)) {
                            ((AlbumNormalContainerFragment) getParentFragment()).setShowingList(false);
                            ((AlbumNormalContainerFragment) getParentFragment()).loadPage(pageOffset);
                        }
                    } else {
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In edit mode a tap toggles the item's selection instead of opening the player.
                if(adapter.isEditMode()){
                    adapter.toggleSelection(i);
                }else {
                    Intent intent = new Intent(activity, HikPlayActivity.class);
                    intent.putExtra("param_file_path", mediaList.get(i).getPath());
                    intent.putExtra("param_type", 3);
                    // Started from the parent fragment, so the result for request code 1 is
                    // delivered there rather than here.
                    getParentFragment().startActivityForResult(intent, 1);
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on resume only when the host is AlbumVideoActivity, the same check the refresh
        // listener uses.
        if(isInAlbumVideoActivity()){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     *  获取了第一页或者后面一页文件
     */
    public void loadDeviceFiles(DeviceFileModel model) {
        // Index 0 means a fresh first page. The list and the type-3 database rows are both
        // dropped, so from then on the table holds only what has been loaded. Later pages append
        // to both.
        if(model != null){
            if(0 == model.getCurrIndex()) {
                mediaList.clear();
                //清空数据库
                deleteFilesByType(3);
            }
            totalCount = model.getTotal();
            // hasMore uses the offset of the page just requested. When it is false, this is the
            // last page and pull-up is disabled.
            hasMore = model.getTotal() > pageOffset + 20;
            gridView.setCanPullUp(hasMore);
            if(!hasMore){
                // On the last page an extra item with time -1 is appended alongside the real
                // files.
                MediaFileModel mediaFile = new MediaFileModel();
                mediaFile.setTime(-1);
                mediaList.add(mediaFile);
                int topMargin = FormatUtils.dpToPx(activity, 22);
                // Worked example: a 1080 px wide screen at density 3 gives topMargin 66. Then
                // (1080 - 66) / 2 = 507, times 9 = 4563, and integer division by 16 gives 285, so
                // the grid gets a bottom margin of -285 px.
                int height = (ScreenUtils.getScreenWidth(activity) - topMargin) / 2 * 9 / 16;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0 - height);
                gridView.setLayoutParams(params);
            }else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                gridView.setLayoutParams(params);
            }
            List<MediaFileModel> fileList = model.getFileList();
            mediaList.addAll(fileList);
            // Runs over the whole accumulated list, so earlier pages are re-sorted together with
            // the new one.
            assignSections(mediaList);
            adapter.notifyDataSetChanged();
            // Both indicators are closed because this method answers both a pull-down refresh and
            // a pull-up load.
            refreshLayout.refreshFinish(0);
            refreshLayout.loadmoreFinish(0);

            //保存文件列表到数据库
            saveFilesToDb(fileList, 3);
        }
    }

    /**
     * Removes every MediaFileDBModel row whose type column equals the given value. A DbException
     * is logged and otherwise ignored.
     */
    private void deleteFilesByType(int type){
        DbManager manager = DbHelper.getDbManager();
        try {
            manager.delete(MediaFileDBModel.class, WhereBuilder.b("type", "=", String.valueOf(type)));
        } catch (DbException e) {
            Logger.error(TAG, "DbException :" + e.getMessage());
        }
    }

    /**
     * Writes one MediaFileDBModel row per file, copying path, thumbnail path, GPS path and start
     * time. Each save is tried on its own, so a failing row is logged and the remaining rows are
     * still saved.
     */
    private void saveFilesToDb(List<MediaFileModel> list, int type) {
        DbManager manager = DbHelper.getDbManager();
        for(int i=0; i<list.size(); i++){
            MediaFileDBModel dbFile = new MediaFileDBModel();
            dbFile.setFilePath(list.get(i).getPath());
            dbFile.setThumbPath(list.get(i).getThumbPath());
            dbFile.setGpsPath(list.get(i).getGpsPath());
            dbFile.setStartTime(list.get(i).getStartTime());
            dbFile.setType(type);
            try {
                manager.save(dbFile);
            } catch (DbException e) {
                Logger.error(TAG, "DbException :" + e.getMessage());
            }
        }
    }

    private void assignSections(List<MediaFileModel> mediaList){
        // The list is sorted with MediaFileComparator before numbering, so each new day gets its
        // id in the sorted order in which it is first met.
        Collections.sort(mediaList, new MediaFileComparator());
        for (MediaFileModel mediaFile : mediaList) {
            String candidate;
            // A time of 0 goes under the unknown label. Any other value, including the -1
            // placeholder, is formatted with the date pattern.
            if(mediaFile.getTime() == 0){
                candidate = getString(R.string.unknown);
            }else {
                candidate = FileUtil.formatTime(mediaFile.getTime(),
                        getString(R.string.date_format_en));
            }
            // Example: with no days known yet, three files from one day followed by one from
            // another day get sections 1, 1, 1, 2, and nextSectionId ends at 3.
            if (!sectionIds.containsKey(candidate)) {
                mediaFile.setSection(nextSectionId);
                sectionIds.put(candidate, nextSectionId);
                nextSectionId++;
            }else{
                mediaFile.setSection(sectionIds.get(candidate));
            }
        }
    }

    public void enterEditMode() {
        // Pulling is blocked in both directions while selecting, so no refresh or page load can be
        // started from the grid.
        gridView.setCanPullDown(false);
        gridView.setCanPullUp(false);
        adapter.setEditMode(true);
    }

    public void exitEditMode() {
        gridView.setCanPullDown(true);
        // Pull-up comes back only if more pages remain, matching what the last loadDeviceFiles
        // set.
        gridView.setCanPullUp(hasMore);
        adapter.setEditMode(false);
    }

    public void selectAll(){
        adapter.selectAll(true);
    }

    public void deselectAll(){
        adapter.selectAll(false);
    }

    /**
     * Returns the live field itself, including any placeholder item, so callers see later changes.
     */
    public List<MediaFileModel> getMediaList() {
        return mediaList;
    }

    private boolean isInAlbumVideoActivity(){
        return super.isActivityOfClass(activity, AlbumVideoActivity.class);
    }
}
