/*
 * Shows a device's event videos by placing one child fragment in fl_container (loading, empty,
 * no-card, error or the event list) and replacing it as SD-card state and query results change.
 * Requests go through CalverelClient when its token is valid, and otherwise through DeviceClient
 * messages that come back via postMessage and the weak handler into onMessage. showLoadingFragment
 * starts each load by calling setPosition(0), and the storage-permission overrides either call
 * loadPage or show the empty view. Deletion sends batches of five names one after another, and
 * each success reply triggers the next batch.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calverel.library.CalverelClient;
import com.calverel.library.api.FileCommands;
import com.calverel.library.callback.EventCallback;
import com.calverel.library.callback.TypedCallback;
import com.calverel.library.enums.VideoType;
import com.calverel.library.model.MediaFileInfo;
import com.calverel.library.model.MediaFileList;
import com.calverel.library.model.param.BaseBO;
import com.calverel.library.model.param.FileListing;
import com.calverel.library.model.command.FileListRequest;
import com.calverel.library.model.command.VideoQueryRequest;
import com.hikvision.automobile.activity.AlbumVideoActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.listener.MessageCallback;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.WeakHandler;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts one child fragment in fl_container (loading, empty, no-card, error or event list) and
 * swaps it as device state and query results change. It talks to the device through CalverelClient
 * when the token is valid, otherwise through DeviceClient messages.
 */
public class AlbumEventContainerFragment extends BaseFragment implements EventCallback, MessageCallback, WeakHandler.HandlerCallback {

	public static final String TAG = AlbumEventContainerFragment.class. getSimpleName();

	private final WeakHandler<AlbumEventContainerFragment> handler = new WeakHandler<>(this);
	
	private Fragment currentFragment;
	private DeviceFileModel fileModel;
	
	/**
	 * Id returned by CalverelClient for the notification listener, used again to remove it in
	 * onDestroyView.
	 */
	private int listenerId;
	/**
	 * True when onViewCreated registered with CalverelClient, false when it registered with
	 * DeviceClient; it picks which registration onDestroyView undoes.
	 */
	private boolean clientListenerAdded = false;
	/**
	 * File index (offset) of the page requested next; the child list passes multiples of 20.
	 */
	private int position;
	/**
	 * True while the event list is on screen with data; loadPage then skips the query and only
	 * shows the select button.
	 */
	private boolean eventShown = false;
	
	private List<String> filesToDelete = new ArrayList<>();
	/**
	 * Batch counter for deleteNextBatch: batch n covers names (n-1)*5 to n*5-1.
	 */
	private int pageIndex;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.createView(inflater, container, R.layout.fragment_album_container);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The registration path chosen here is recorded and undone in onDestroyView.
		clientListenerAdded = CalverelClient.getInstance().isTokenValid();
		if (clientListenerAdded) {
			listenerId = CalverelClient.getInstance().addNotificationListener(this);
		} else {
			subscribeEvents();
		}
		showLoadingFragment();
	}
	
	@Override
	public void initViews(View view) {}
	
	@Override
	public void initData(View view) {}
	
	/**
	 * These message ids match the cases in onMessage: 1289 for the list reply, 2304 for the delete
	 * reply and 7 for notifications.
	 */
	private void subscribeEvents() {
		List<Integer> listener = new ArrayList<>();
		listener.add(1289);
		listener.add(2304);
		listener.add(7);

		DeviceClient.getInstance().registerListener(TAG, listener, this);
	}
	
	public void setPosition(int position) {
		this.position = position;
		// Loading continues from onStoragePermissionGranted or onStoragePermissionDenied, which
		// react to the permission result.
		checkStoragePermission();
	}
	
	@Override
	protected void onStoragePermissionGranted() {
		super.onStoragePermissionGranted();
		loadPage(position);
	}
	
	@Override
	protected void onStoragePermissionDenied() {
		super.onStoragePermissionDenied();
		showEmptyFragment();
	}
	
	public void setEventShown(boolean eventShown) {
		this.eventShown = eventShown;
	}
	
	private void loadPage(int position) {
		// When the list is already bound, nothing is fetched again; refresh and load-more clear
		// eventShown first so that a query is sent.
		if (eventShown && fileModel != null) {
			if (isInVideoActivity()) {
				((AlbumVideoActivity) activity).showSelectButton();
			}
		} else {
			if (isInVideoActivity()) {
				// Any SD status other than "normal" shows the no-card view, and no request is
				// sent.
				if ("normal".equalsIgnoreCase(AppConfig2.sdCardStatus)) {
					if (CalverelClient.getInstance().isTokenValid()) {
						queryEventFiles(position);
					} else {
						// The offset is sent as text, and the reply arrives as message 1289 in
						// onMessage.
						DeviceClient.getInstance().sendMessage(1289,
								String.valueOf(position), null);
					}
				} else {
					showNoCardFragment();
				}
			}
		}
	}

	private void queryEventFiles(int index) {
		VideoQueryRequest request = new VideoQueryRequest();
		request.setChanNo(1);
		request.setIndex(index);
		request.setVideoType(VideoType.EVENT_VIDEO);
		// The time window is fixed wide, so paging depends only on index and the page size of 20,
		// which matches the 20-item steps in AlbumEventFragment.
		request.setStartTime("1970-01-01 00:00:00");
		request.setStopTime("2037-12-30 00:00:00");
		request.setPageSize(20);
		request.setOrder(0);

		int msgNo = FileCommands.getVideoFileList(request, new TypedCallback() {
			@Override
			public void onSuccess(BaseBO response) {
				handleFileListing((FileListing)response);
			}
			@Override
			public void onError(BaseBO errorBO) {
				// The message number is dropped from requestMsgNos on both success and failure, so
				// the entry does not stay behind.
				requestMsgNos.remove(Integer.valueOf(errorBO.getMsgNo()));
				showErrorToast(activity, errorBO.getErrorMsg());
				showErrorFragment();
			}
		});

		// The number is recorded after the call returns; handleFileListing and onError remove it
		// again.
		requestMsgNos.add(msgNo);
	}

	private void handleFileListing(FileListing event) {
		requestMsgNos.remove(Integer.valueOf(event.getMsgNo()));
		fileModel = new DeviceFileModel();
		List<MediaFileModel> models = new ArrayList<>();
		// The total and current index go along with the page so the child can tell a first page
		// (index 0) from an appended one and work out whether more pages exist.
		fileModel.setTotal(event.getTotalFileNum());
		fileModel.setCurrIndex(event.getIndex());
		for (int i = 0; i < event.getListing().size(); i++) {
			MediaFileInfo info = event.getListing().get(i);
			MediaFileModel model = new MediaFileModel();
			model.setPath(info.getPath());
			model.setThumbPath(info.getFileName());
			model.setGpsPath(info.getDate());
			String fileName = FileUtil.getFileName(info.getPath());
			model.setFileName(fileName);
			// The display time is parsed from the file name taken from the path, not from the
			// listing's own date field.
			model.setTime(FileUtil.parseFileTime(fileName));
			model.setStartTime(info.getTime());
			models.add(model);
		}

		fileModel.setFileList(models);
		showEventList();
	}
	
	private void showEventList() {
		if (isActivityAlive()) {
			// A total of 0 clears fileModel through showEmptyFragment, so a later loadPage queries
			// again.
			if (fileModel.getTotal() == 0) {
				showEmptyFragment();
			} else {
				// An existing list fragment gets the page appended through bindEventData instead
				// of being replaced, which keeps loaded items and scroll state.
				if (isEventFragmentShown()) {
					eventShown = true;
					((AlbumEventFragment) currentFragment).bindEventData(fileModel);
				} else {
					showEventFragment(fileModel);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (clientListenerAdded) {
			CalverelClient.getInstance().removeNotificationListener(listenerId);
		} else {
			DeviceClient.getInstance().unregisterListener(TAG);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is what AlbumEventFragment uses when it starts playback through this
		// parent fragment; a RESULT_OK return reloads from offset 0.
		switch (requestCode) {
			case 1 :
				if (Activity.RESULT_OK == resultCode) {
					showLoadingFragment();
				}
				break;
			default:
				break;
		}
	}
	
	public void deleteFiles(List<String> files) {
		filesToDelete = files;
		// The progress message stays for 30000 ms at most and shows the delete-failed text if
		// nothing hides it first.
		showMessageWithOption(getString(R.string.file_deleting), 30000, false, getString(R.string.delete_failed));
		pageIndex = 1;
		deleteNextBatch();
	}

	// Deletes the files in batches of five; pageIndex 0 marks the last batch as sent
	private void deleteNextBatch() {
		List<String> names = new ArrayList<>();
		// Example with 12 names: batch 1 sends 0..4 (pageIndex becomes 2), batch 2 sends 5..9
		// (becomes 3), then 15 >= 12 sends 10..11 and sets pageIndex to 0.
		if (pageIndex * 5 >= filesToDelete.size()) {
			for (int i = (pageIndex - 1) * 5; i < filesToDelete.size(); i++) {
				names.add(filesToDelete.get(i));
			}
			if (CalverelClient.getInstance().isTokenValid()) {
				sendDeleteRequest(names);
			} else {
				DeviceClient.getInstance().deleteFiles(names);
			}
			// Reset before any reply arrives, so the completion handlers see 0 and finish instead
			// of starting another batch.
			pageIndex = 0;
		} else {
			for (int i = (pageIndex - 1) * 5; i < pageIndex * 5; i++) {
				names.add(filesToDelete.get(i));
			}
			if (CalverelClient.getInstance().isTokenValid()) {
				sendDeleteRequest(names);
			} else {
				DeviceClient.getInstance().deleteFiles(names);
			}
			pageIndex ++;
		}
	}

	private void sendDeleteRequest(List<String> names) {
		FileListRequest request = new FileListRequest();
		request.setFileNames(names);
		FileCommands.deleteFile(request, new TypedCallback<BaseBO>() {
			@Override
			public void onSuccess(BaseBO response) {
				// The next batch goes out only after this one succeeds; on error the chain stops
				// with only a toast.
				onDeleteBatchDone();
			}

			@Override
			public void onError(BaseBO errorBO) {
				showErrorToast(activity, errorBO.getErrorMsg());
			}
		});
	}

	private void onDeleteBatchDone() {
		if (pageIndex == 0) {
			hideLoading();
			if (isInVideoActivity()) {
				((AlbumVideoActivity) activity).exitEditMode();
			}
			// The success toast and reload happen only when this page is visible to the user.
			if (getUserVisibleHint()) {
				showSuccessToast(activity, getString(R.string.delete_video_success));
				showLoadingFragment();
			}
		} else {
			deleteNextBatch();
		}
	}

	private void showLoadingFragment() {
		// Cleared so that the loadPage reached from setPosition(0) sends a fresh query instead of
		// returning early.
		eventShown = false;
		currentFragment = new AlbumLoadingFragment();
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
				.commit();
		setPosition(0);
	}
	
	private void showEmptyFragment() {
		// Dropping the model means a later loadPage always queries again.
		fileModel = null;
		if (isInVideoActivity()) {
			((AlbumVideoActivity) activity).exitEditMode();
			((AlbumVideoActivity) activity).hideSelectButton();
		}
		Bundle args = new Bundle();
		args.putInt("param_type", AlbumEmptyFragment.TYPE_VIDEO);
		currentFragment = new AlbumEmptyFragment();
		currentFragment.setArguments(args);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
				.commit();
	}
	
	private void showNoCardFragment() {
		fileModel = null;
		if (isInVideoActivity()) {
			((AlbumVideoActivity) activity).exitEditMode();
			((AlbumVideoActivity) activity).hideSelectButton();
		}
		Bundle args = new Bundle();
		args.putInt("param_type", AlbumNoCardFragment.TYPE_VIDEO);
		currentFragment = new AlbumNoCardFragment();
		currentFragment.setArguments(args);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
				.commit();
	}
	
	private void showErrorFragment() {
		fileModel = null;
		if (isInVideoActivity()) {
			((AlbumVideoActivity) activity).exitEditMode();
			((AlbumVideoActivity) activity).hideSelectButton();
		}
		Bundle args = new Bundle();
		args.putInt("param_type", AlbumErrorFragment.TYPE_VIDEO);
		currentFragment = new AlbumErrorFragment();
		currentFragment.setArguments(args);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
				.commit();
	}

	private void showEventFragment(DeviceFileModel fileModel) {
		eventShown = true;
		if (isInVideoActivity()) {
			((AlbumVideoActivity) activity).showSelectButton();
		}
		currentFragment = new AlbumEventFragment();
		Bundle args = new Bundle();
		args.putSerializable(AlbumEventFragment.EXTRA_EVENT_LIST, fileModel);
		currentFragment.setArguments(args);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.fl_container, currentFragment, currentFragment.getClass().getSimpleName())
				.commit();
	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}
	
	@Override
	public void postMessage(int what, String json) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = json;
        handler.sendMessage(msg);
	}

	@Override
	public void onMessage(@NonNull Message msg) {
		int what = msg.what;
		// A null payload turns into an empty string before the success check.
		String json = null ==msg.obj ? "" : msg.obj.toString();
		boolean success = checkResponseSuccess(json);
		if (!success) {
			// Failed replies only change the view for list requests; failed delete replies and
			// notifications are ignored.
			if (1289 == what) {
				showErrorFragment();
			}
			return;
		}
		switch (what) {
			case 1289 :
				// The device's JSON list is parsed with the client's current event type and then
				// goes through the same showEventList path as CalverelClient results.
				fileModel = DeviceClient.getInstance().parseFileList(json, DeviceClient.getInstance().getEventType());
				showEventList();
				break;
			case 2304 :
				// Same completion logic as onDeleteBatchDone, but for the DeviceClient path.
				if (pageIndex == 0) {
					hideLoading();
					if (isInVideoActivity()) {
						((AlbumVideoActivity) activity).exitEditMode();
					}
					if (getUserVisibleHint()) {
						showSuccessToast(activity, getString(R.string.delete_video_success));
						showLoadingFragment();
					}
				} else {
					deleteNextBatch();
				}
				break;
			case 7 :
				NotificationJson notify = DeviceClient.parseNotification(json);
				// SD removal and SD errors show the no-card view, insertion reloads, and a
				// finished format shows the empty view.
				if ("SD_rm".equalsIgnoreCase(notify.getType())) {
					showNoCardFragment();
				} else if (DeviceClient.isSdError(notify.getType())) {
					showNoCardFragment();
				} else if ("SD_insert".equalsIgnoreCase(notify.getType())) {
					showLoadingFragment();
				} else if ("format_success".equalsIgnoreCase(notify.getType())) {
					showEmptyFragment();
				} else if ("format_error".equalsIgnoreCase(notify.getType())) {

				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onEvent(MediaFileList event) {
				// SD卡被移除
		if ("SDRemove".equalsIgnoreCase(event.getFolderPath())) {
					showNoCardFragment();
				} else if ("SDInsert".equalsIgnoreCase(event.getFolderPath())) {
					showLoadingFragment();
				} else if ("SDErr".equalsIgnoreCase(event.getFolderPath())) {
					showNoCardFragment();
				}
		// 格式化完成
		else if ("sdFormat".equalsIgnoreCase(event.getFolderPath())) {
					showLoadingFragment();
				}
	}
	
	private boolean isEventFragmentShown() {
		// Checks the child actually in fl_container, so showEventList can tell whether to append
		// or create a new list.
		return isFragmentOfClass(currentFragment, AlbumEventFragment.class);
	}
	
	private boolean isInVideoActivity() {
		return isActivityOfClass(activity, AlbumVideoActivity.class);
	}
}
