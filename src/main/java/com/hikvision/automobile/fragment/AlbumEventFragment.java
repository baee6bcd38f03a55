/*
 * Displays pages of event videos in a pull-to-refresh grid with sticky date headers, filled from a
 * DeviceFileModel given in the arguments and from later bindEventData calls made by the parent
 * container. Pulling down or up does not fetch by itself: it sets loadOffset and asks the parent
 * AlbumEventContainerFragment to query that offset, and the result comes back through
 * bindEventData. Items are sorted and given section numbers by date. Pages from the remote album
 * are also saved as database rows of type 2, and tapping an item either toggles its selection in
 * edit mode or opens playback.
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
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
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

public class AlbumEventFragment extends BaseFragment {

	public static final String TAG = AlbumEventFragment.class.getSimpleName();
	
	public static final String EXTRA_EVENT_LIST = "param_event_list";
	
	private PullToRefreshLayout refreshLayout;
	private PullableStickyGridHeadersGridView gridView;
	private AlbumVideoAdapter adapter;
	
	private List<MediaFileModel> mediaList = new ArrayList<>();
	
	/**
	 * Total file count reported by the device, used to decide whether a further page of 20 exists.
	 */
	private int totalCount;
	/**
	 * Offset of the last requested page; it moves in steps of 20 and returns to 0 on refresh or
	 * when a new view is created.
	 */
	private int loadOffset;
	
	/**
	 * True when total > loadOffset + 20, which also enables pull-up.
	 */
	private boolean hasMore = false;
	/**
	 * Next number to give to a new date section; along with sectionMap it keeps its value across
	 * binds and refreshes, so a date keeps its section number.
	 */
	private int nextSection = 1;
	private Map<String, Integer> sectionMap = new HashMap<>();
	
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
		// A new view starts again from the first page, because the adapter is built on this same
		// list instance.
		mediaList.clear();
		loadOffset = 0;
		adapter = new AlbumVideoAdapter(activity, mediaList);
		gridView.setAdapter(adapter);
		bindEventData((DeviceFileModel) getArguments().getSerializable(EXTRA_EVENT_LIST));
	}
	
	@Override
	public void initViews(View view) {
		gridView = (PullableStickyGridHeadersGridView) view.findViewById(R.id.file_grid_view);
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.file_refresh_layout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout refreshView) {
				if (isVideoActivity()) {
					loadOffset = 0;
					mediaList.clear();
					adapter.notifyDataSetChanged();
					// Clearing eventShown before setPosition makes the parent's loadPage send a
					// query instead of returning early.
					if (isAliveFragmentOfClass(getParentFragment(), AlbumEventContainerFragment.class)) {
						((AlbumEventContainerFragment) getParentFragment()).setEventShown(false);
						((AlbumEventContainerFragment) getParentFragment()).setPosition(loadOffset);
					}
				} else {
					if (isActivityOfClass(activity, AlbumVideoLocalActivity.class)) {
						((AlbumVideoLocalActivity) activity).reload();
					}
				}
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout refreshView) {
				if (activity instanceof AlbumVideoActivity) {
					// Example: total 45 and offset 0 gives 45 > 20, so the offset becomes 20; at
					// offset 40, 45 > 60 fails and the spinners are stopped.
					if (totalCount > loadOffset + 20) {
						loadOffset = loadOffset + 20;
						if (isAliveFragmentOfClass(getParentFragment(), AlbumEventContainerFragment.class)) {
							((AlbumEventContainerFragment) getParentFragment()).setEventShown(false);
							((AlbumEventContainerFragment) getParentFragment()).setPosition(loadOffset);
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
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (adapter.isEditMode()) {
					adapter.toggleSelection(position);
				} else {
					Intent intent = new Intent(activity, HikPlayActivity.class);
					intent.putExtra("param_file_path", mediaList.get(position).getPath());
					if (activity instanceof AlbumVideoActivity) {
						// Started through the parent fragment so that the container's
						// onActivityResult gets request code 1 and can reload.
						intent.putExtra("param_type", 2);
						getParentFragment().startActivityForResult(intent, 1);
					} else {
						intent.putExtra("param_type", 5);
						activity.startActivityForResult(intent, 1);
					}
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isVideoActivity()) {
			// Redraws the grid so that any change to the shared list made while paused appears.
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	public void bindEventData(DeviceFileModel fileModel) {
		if (null != fileModel) {
			// Index 0 means a first page, so the old items and the cached rows of type 2 are
			// removed before the new page is added.
			if (fileModel.getCurrIndex() == 0) {
				mediaList.clear();
				if (isActivityOfClass(activity, AlbumVideoActivity.class)) {
					deleteCacheByType(2);
				}
			}
			totalCount = fileModel.getTotal();
			// Uses the offset set before the request, e.g. total 30 at offset 0 gives 30 > 20, so
			// pull-up stays on.
			hasMore = fileModel.getTotal() > loadOffset + 20;
			if (isActivityOfClass(activity, AlbumVideoLocalActivity.class)) {
				gridView.setCanPullDown(false);
				gridView.setCanPullUp(false);
			} else {
				gridView.setCanPullDown(true);
				gridView.setCanPullUp(hasMore);
				if (!hasMore){
					// On the last page a model with time -1 is added to the list, and the grid is
					// pulled down by one item height through a negative bottom margin.
					MediaFileModel model = new MediaFileModel();
					model.setTime(-1);
					mediaList.add(model);
					int distance = FormatUtils.dpToPx(activity, 22);
					int itemWidth = (ScreenUtils.getScreenWidth(activity) - distance) / 2;
					// Example: a 1080 px screen and 66 px for the 22 dp gap gives (1080-66)/2 =
					// 507 px wide and 507*9/16 = 285 px high (16:9).
					int itemHeight = itemWidth * 9 / 16;
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 0, 0, 0 - itemHeight);
					gridView.setLayoutParams(params);
				} else {
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 0, 0, 0);
					gridView.setLayoutParams(params);
				}
			}
			List<MediaFileModel> video = fileModel.getFileList();
			mediaList.addAll(video);
			// The whole list is sorted and given sections again, so appended items join the right
			// date groups.
			assignSections(mediaList);
			adapter.notifyDataSetChanged();
			if (isActivityOfClass(activity, AlbumVideoActivity.class)) {
				// The refresh spinners for this branch are stopped at the end of saveToDatabase.
				saveToDatabase(video, 2);
			} else {
				refreshLayout.refreshFinish(0);
				refreshLayout.loadmoreFinish(0);
			}
		}
	}
	
	private void deleteCacheByType(int type) {
		DbManager dbManager = DbHelper.getDbManager();
		try {
			// Removes every cached row whose type column equals the given type; a database error
			// is only logged.
			dbManager.delete(MediaFileDBModel.class, WhereBuilder.b("type", "=", String.valueOf(type)));
		} catch (DbException e) {
			Logger.error(TAG, "DbException :" + e.getMessage());
		}
	}
	
	private void saveToDatabase(List<MediaFileModel> videos, int type) {
		DbManager dbManager = DbHelper.getDbManager();
		for (int i = 0; i < videos.size(); i++) {
			MediaFileDBModel cache = new MediaFileDBModel();
			cache.setFilePath(videos.get(i).getPath());
			cache.setThumbPath(videos.get(i).getThumbPath());
			cache.setGpsPath(videos.get(i).getGpsPath());
			cache.setStartTime(videos.get(i).getStartTime());
			cache.setType(type);
			try {
				// Each row is saved by itself, so one failure is logged and the other rows are
				// still saved.
				dbManager.save(cache);
			} catch (DbException e) {
				Logger.error(TAG, "DbException :" + e.getMessage());
			}
		}
		refreshLayout.refreshFinish(0);
		refreshLayout.loadmoreFinish(0);
	}

	// Sorts the list and groups the items into date sections
	private void assignSections(List<MediaFileModel> mediaList) {
		Collections.sort(mediaList, new MediaFileComparator());

		for (MediaFileModel model : mediaList) {
			// A time of 0 is grouped under the "unknown" label; otherwise the formatted date
			// string is the key. Two files from one day share one number, and the next new date
			// gets the next number.
			String date = model.getTime() == 0 ? getString(R.string.unknown) : FileUtil.formatTime(model.getTime(), getString(R.string.date_format_en));
			if (!sectionMap.containsKey(date)) {
				model.setSection(nextSection);
				sectionMap.put(date, nextSection);
				nextSection ++;
			} else {
				model.setSection(sectionMap.get(date));
			}
		}
	}

	/**
	 * @desc 1.编辑模式下 禁用刷新
	 */
	public void lockRefresh() {
		gridView.setCanPullDown(false);
		gridView.setCanPullUp(false);
		adapter.setEditMode(true);
	}
	
	/**
	 * @desc 1.退出编辑
	 *       2.启动刷新
	 */
	public void enableRefresh() {
		if (isActivityOfClass(activity, AlbumVideoLocalActivity.class)) {
			gridView.setCanPullDown(false);
			gridView.setCanPullUp(false);
		} else {
			gridView.setCanPullDown(true);
			gridView.setCanPullUp(hasMore);
		}
		adapter.setEditMode(false);
	}
	
	/**
	 * @desc 全选
	 */
	public void enterEditMode() {
		adapter.selectAll(true);
	}
	
	/**
	 * @desc 取消全选
	 */
	public void exitEditMode() {
		adapter.selectAll(false);
	}
	
	public List<MediaFileModel> getMediaList() {
		return mediaList;
	}
	
	private boolean isVideoActivity() {
		return isActivityOfClass(activity, AlbumVideoActivity.class);
	}
	
}
