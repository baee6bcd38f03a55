/*
 * Downloads a batch of media files from the URL lists in its arguments, one at a time, while a
 * dialog that cannot be dismissed shows progress. For each index, downloadNextFile skips a file
 * that already exists locally. Otherwise it starts downloadThumb, then downloadGps (MP4 only),
 * then downloadFile, and each step starts the next from its callback, so only one request runs at
 * once and downloadCallback refers to it. The main-file callbacks advance currentIndex, count
 * failures and append to logBuilder. After the last file they write the log and broadcast the
 * outcome through the host activity.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.automobile.config.AppConfig;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.utils.DeviceClient;
import com.hikvision.automobile.utils.DbHelper;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobileblack.R;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 下载
 */
public class FileDownloadingDialogFragment extends AbsDialogFragment {
	/**
	 * Also the key this fragment unregisters from DeviceClient in onDestroyView.
	 */
	public static final String TAG = FileDownloadingDialogFragment.class.getSimpleName();

	/**
	 * Argument keys: a boolean that hides the n/total counter in the title, then four string lists
	 * read by position, so entry i of each list describes the same media file.
	 */
	public static final String PARAM_ENTRANCE = "param_entrance";
	public static final String PARAM_URL_LIST = "param_url_list";
	public static final String PARAM_THUMB_URL_LIST = "param_thumb_url_list";
	public static final String PARAM_GPS_URL_LIST = "param_gps_url_list";
	public static final String PARAM_START_TIME_LIST = "param_start_time_list";

	//ui
	private TextView titleView, valueView;
	private ProgressBar progressBar;
	private TextView cancelView;

	//data
	private List<String> urlList;
	/**
	 * Parallel lists indexed by currentIndex. A list that is null or shorter than the index gives
	 * an empty string for that file.
	 */
	private List<String> thumbUrlList;
	private List<String> gpsUrlList;
	private List<String> startTimeList;

	/**
	 * Per-file values, cleared and refilled by downloadNextFile for the current index, then read
	 * by the three download steps and their callbacks.
	 */
	private String currentUrl = "";
	private String filePath = "";// for download to
	private String thumbUrl = "";
	private String thumbPath = "";// for download to
	private String gpsUrl = "";
	private String gpsPath = "";// for download to
	private String startTime = "";//for db
	private String statusText;
	private String fileName;

	/**
	 * totalCount is urlList's size. currentIndex is the position of the file in progress and also
	 * the number of files handled so far, including skipped and failed ones.
	 */
	private int totalCount;
	private int currentIndex;
	/**
	 * Set from the total length in each onLoading, not the bytes received, and used only for the
	 * MB figure in the log.
	 */
	private long downloadedBytes;
	private long startMillis;
	private long endMillis;

	/**
	 * When true, the title shows only the status text, without the n/total counter.
	 */
	private boolean fromEntrance;

	/**
	 * Set only by the cancel button. The no-space cancel clears it, so sendCancelBroadcast then
	 * sends nothing and only the no-space broadcast goes out.
	 */
	private boolean canceled;
	private StringBuilder logBuilder;
	/**
	 * Files whose main download erred or ended below 100%. It is subtracted from totalCount or
	 * currentIndex to report how many finished.
	 */
	private int failedCount;
	/**
	 * Last percentage shown for the main file. onSuccess treats anything below 100 as a failure,
	 * and the value is not reset between files.
	 */
	private int currentProgress;
	/**
	 * Holds the latest thumb, GPS or main-file request. The cancel button and the no-space check
	 * cancel through it.
	 */
	private Callback.Cancelable downloadCallback;

	@Override
	@Nullable
	public View createContentView(@Nullable View parent, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		logBuilder = new StringBuilder();
		// Outside taps are ignored and the key listener consumes BACK, so the dialog ends only by
		// finishing the batch or through the cancel button.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCancelable(false);
		getDialog().setCanceledOnTouchOutside(false);
		getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		View view = inflater.inflate(R.layout.dialog_download_with_cancel, null);

		titleView = (TextView) view.findViewById(R.id.tv_download_title);
		valueView = (TextView) view.findViewById(R.id.tv_download_value);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_download);

		cancelView = (TextView) view.findViewById(R.id.tv_download_cancel);
		// Marks the cancel as made by the user before cancelling the live request, so that
		// request's onCancelled sends the canceled broadcast. It then removes the current item's
		// partial files. The button stays disabled, so a second tap cannot repeat this.
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadCallback != null) {
					canceled = true;
					downloadCallback.cancel();
				}
				cancelView.setEnabled(false);
				cancelView.setText(getString(R.string.canceling));
				deleteTempFiles();
			}
		});
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With no arguments or an empty URL list, the dialog closes without starting anything.
		// Otherwise the chain begins at index 0.
		if (getArguments() == null) {
			dismiss();
		} else {
			fromEntrance = getArguments().getBoolean(PARAM_ENTRANCE);
			urlList = getArguments().getStringArrayList(PARAM_URL_LIST);
			thumbUrlList = getArguments().getStringArrayList(PARAM_THUMB_URL_LIST);
			gpsUrlList = getArguments().getStringArrayList(PARAM_GPS_URL_LIST);
			startTimeList = getArguments().getStringArrayList(PARAM_START_TIME_LIST);

			totalCount = urlList.size();
			progressBar.setMax(100);
			if (totalCount == 0) {
				dismiss();
			} else {
				downloadNextFile();
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null && dialog.getWindow() != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Dialog width is three quarters of the screen, e.g. 810 px on a display 1080 px wide.
			int width = (int) (dm.widthPixels * 0.75);
			dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DeviceClient.getInstance().unregisterListener(TAG);
	}

	/**
	 * Loads the entries at currentIndex and picks the video or photo status text from the URL. The
	 * local path is the root directory plus the URL's file name.
	 */
	private void downloadNextFile() {
		currentUrl = "";
		thumbUrl = "";
		gpsUrl = "";
		startTime = "";

		if (urlList != null && urlList.size() > currentIndex) currentUrl = urlList.get(currentIndex);
		if (thumbUrlList != null && thumbUrlList.size() > currentIndex) thumbUrl = thumbUrlList.get(currentIndex);
		if (gpsUrlList != null && gpsUrlList.size() > currentIndex) gpsUrl = gpsUrlList.get(currentIndex);
		if (startTimeList != null && startTimeList.size() > currentIndex) startTime = startTimeList.get(currentIndex);

		if (FileUtil.isMp4(currentUrl)) {
			statusText = getString(R.string.video_downloading);
		} else {
			statusText = getString(R.string.photo_downloading);
		}

		fileName = FileUtil.getFileName(currentUrl);
		filePath = AppConfig.ROOT_DIR + File.separator + fileName;
		// An existing local file counts as done and is not downloaded again. The method then
		// recurses for the next index, so a run of existing files is walked synchronously. If this
		// was the last file, the log is written and the outcome is broadcast, as in downloadFile's
		// onSuccess.
		if (FileUtil.fileExists(filePath)) {
			//file already exists
			currentIndex++;
			if (fromEntrance) {
				titleView.setText(statusText);
			} else {
				titleView.setText(statusText + " " + (currentIndex + 1) + "/" + totalCount);
			}
			if (currentIndex == totalCount) {
				writeLog();

				// Finished count example: 5 files with 2 failures reports 3. Skipped files count
				// as finished.
				if (failedCount != 0) {
					Intent broadcast = new Intent();
					broadcast.setAction("multi_download_failed");
					broadcast.putExtra("multi_download_finished_count", totalCount - failedCount);
					getActivity().sendBroadcast(broadcast);
				} else {
					Intent broadcast = new Intent();
					broadcast.setAction("multi_download_finished");
					broadcast.putExtra("multi_download_finished_count", currentIndex);
					getActivity().sendBroadcast(broadcast);
				}
			} else {
				currentUrl = urlList.get(currentIndex);
				thumbUrl = (thumbUrlList != null && thumbUrlList.size() > currentIndex) ? thumbUrlList.get(currentIndex) : "";
				downloadNextFile();
			}
		} else {
			downloadThumb();
		}
	}

	/**
	 * Fetches the thumbnail into the path FileUtil derives from the target file, without resume.
	 * Success or error both go on to downloadGps, so a missing thumbnail never stops the main
	 * download; only a cancel ends the chain here.
	 */
	private void downloadThumb() {
		thumbPath = FileUtil.getThumbPath(filePath);

		Logger.info("httpUtils", "downloadThumb " + thumbUrl);
		Logger.info("httpUtils", "downloadThumb into " + thumbPath);

		RequestParams params = new RequestParams(thumbUrl);
		params.setSaveFilePath(thumbPath);
		params.setAutoResume(false);
		downloadCallback = x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {
				Logger.info("httpUtils", "thumb onWaiting");
			}

			@Override
			public void onStarted() {
				Logger.info("httpUtils", "thumb onStarted");
				// UI updates check isAdded because the callback may arrive after the fragment is
				// detached. This resets the bar to 0% for the new file.
				if (isAdded()) {
					if (urlList != null) {
						if (fromEntrance) {
							titleView.setText(statusText);
						} else {
							titleView.setText(statusText + " " + (currentIndex + 1) + "/" + totalCount);
						}
					} else {
						titleView.setText(statusText);
					}
					valueView.setText("0%");
					progressBar.setProgress(0);
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				Logger.info("httpUtils", "thumb onLoading");
			}

			@Override
			public void onSuccess(File result) {
				Logger.info("httpUtils", "thumb onSuccess");
				downloadGps();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Logger.info("httpUtils", "thumb onError " + ex.getMessage());
				downloadGps();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Logger.info("httpUtils", "thumb onCancelled");
				sendCancelBroadcast();
			}

			@Override
			public void onFinished() {
				Logger.info("httpUtils", "thumb onFinished");
			}
		});
	}

	/**
	 * The GPS track is fetched only for MP4 URLs, into the path FileUtil.toTxtName gives for the
	 * file path; photos go straight to downloadFile. As with the thumbnail, an error still
	 * continues to the main file.
	 */
	private void downloadGps() {
		gpsPath = FileUtil.toTxtName(filePath);
		if (FileUtil.isMp4(currentUrl)) {
			Logger.info("httpUtils", "downloadGPS " + gpsUrl);
			Logger.info("httpUtils", "downloadGPS into " + gpsPath);

			RequestParams params = new RequestParams(gpsUrl);
			params.setSaveFilePath(gpsPath);
			params.setAutoResume(false);
			downloadCallback = x.http().get(params, new Callback.ProgressCallback<File>() {
				@Override
				public void onWaiting() {
					Logger.info("httpUtils", "gps onWaiting");
				}

				@Override
				public void onStarted() {
					Logger.info("httpUtils", "gps onStarted");
				}

				@Override
				public void onLoading(long total, long current, boolean isDownloading) {
					Logger.info("httpUtils", "gps onLoading");
				}

				@Override
				public void onSuccess(File result) {
					Logger.info("httpUtils", "gps onSuccess");
					downloadFile();
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Logger.info("httpUtils", "gps onError " + ex.getMessage());
					downloadFile();
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {
					Logger.info("httpUtils", "gps onCancelled");
					sendCancelBroadcast();
				}

				@Override
				public void onFinished() {
					Logger.info("httpUtils", "gps onFinished");
				}
			});
		} else {
			downloadFile();
		}
	}

	/**
	 * Downloads the media file itself and decides the outcome for the current index. Free space in
	 * the root directory is read once before the request and compared with the reported length in
	 * every onLoading.
	 */
	private void downloadFile() {
		Logger.info("httpUtils", "downloadFile " + currentUrl);
		Logger.info("httpUtils", "downloadFile into " + filePath);

		// Each log entry starts with index/total and the URL; the callbacks add the start and end
		// lines.
		logBuilder.append(currentIndex).append("/").append(totalCount).append("\n").append(currentUrl).append("\n");
		final long totalSpace = FileUtil.getAvailableSize(AppConfig.ROOT_DIR);
		Logger.debug("httpUtils", "total space = " + totalSpace);
		RequestParams params = new RequestParams(currentUrl);
		params.setSaveFilePath(filePath);
		params.setAutoResume(false);
		downloadCallback = x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {
				Logger.info("httpUtils", "file onWaiting");
			}

			@Override
			public void onStarted() {
				Logger.info("httpUtils", "file onStarted");
				if (isAdded()) {
					startMillis = System.currentTimeMillis();
					logBuilder.append(FileUtil.formatTime(startMillis, "yyyy-MM-dd HH:mm:ss")).append(" start").append("\n");
				}
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				if (isAdded()) {
					downloadedBytes = total;
					// If the reported length reaches the free space, the download is cancelled
					// with canceled cleared and the partial files are removed. A no-space
					// broadcast is sent instead of the canceled one. Example: 3,000,000 bytes
					// against 2,500,000 free triggers this on the first progress call.
					if (total >= totalSpace) {
						Logger.error("httpUtils", "total = " + total + " space = " + totalSpace);
						if (downloadCallback != null) {
							canceled = false;
							downloadCallback.cancel();
						}
						deleteTempFiles();

						Intent broadcast = new Intent();
						broadcast.setAction("multi_download_no_space");
						getActivity().sendBroadcast(broadcast);
					} else {
						// Percent is bytes received over total, truncated: 512 of 2048 gives 25.
						// An unknown or zero total shows 0.
						int progress = total > 0 ? (int) ((float) current / total * 100f) : 0;
						Logger.info("httpUtils", getString(R.string.progress_number_with_percent, progress));
						valueView.setText(getString(R.string.progress_number_with_percent, progress));
						progressBar.setProgress(progress);
						currentProgress = progress;
					}
				}
			}

			@Override
			public void onSuccess(File result) {
				Logger.info("httpUtils", "file onSuccess");
				if (isAdded()) {
					endMillis = System.currentTimeMillis();
					logBuilder.append(FileUtil.formatTime(endMillis, "yyyy-MM-dd HH:mm:ss")).append(" onSuccess").append("\n");
					logBuilder.append(FormatUtils.bytesToMb(downloadedBytes)).append("MB ").append((endMillis - startMillis) / 1000).append("s").append("\n");
					if (currentProgress < 100) {// progress below 100 counts as a failed download
						Logger.error("httpUtils", "onSuccess is failure = " + currentProgress);
						deleteTempFiles();
						currentIndex++;
						failedCount++;
						if (currentIndex == totalCount) {// finished and failed
							writeLog();

							Intent broadcast = new Intent();
							broadcast.setAction("multi_download_failed");
							broadcast.putExtra("multi_download_finished_count", totalCount - failedCount);
							getActivity().sendBroadcast(broadcast);
						} else {
							// downloadNextFile runs first so the title below uses the new file's
							// statusText. currentIndex is already advanced, so index+1 is the new
							// file's position counted from 1, e.g. 2/3 after the first file.
							downloadNextFile();
							if (fromEntrance) {
								titleView.setText(statusText);
							} else {
								titleView.setText(statusText + " " + (currentIndex + 1) + "/" + totalCount);
							}
						}
					} else {//normal
						// write the GPS data from the thumb file into the JPEG's EXIF
						if (FileUtil.isJpeg(filePath)) {
							// GPS values are read from the thumbnail path. They are written only
							// when exactly four come back, in the order longitude, its reference,
							// latitude, its reference. An IO error is only logged, and the file
							// still counts as a success.
							String[] gpsInfo = FileUtil.parseGpsInfo(thumbPath);
							if (gpsInfo != null) {
								try {
									if (gpsInfo.length == 4) {
										ExifInterface exifInterface = new ExifInterface(filePath);
										exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, gpsInfo[0]);
										exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, gpsInfo[1]);
										exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, gpsInfo[2]);
										exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, gpsInfo[3]);
										exifInterface.saveAttributes();
									}
								} catch (IOException e) {
									Logger.error("httpUtils", e.getMessage());
								}
							}
						}
						// The media scanner broadcast lets the gallery see the new file. A
						// database row then records the file, thumbnail and GPS paths and the
						// start time, with type 5 for MP4 URLs and 4 otherwise. A save failure is
						// only logged.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						intent.setData(Uri.fromFile(new File(filePath)));
						getActivity().sendBroadcast(intent);

						DbManager dbManager = DbHelper.getDbManager();
						MediaFileDBModel mediaFileDBModel = new MediaFileDBModel();
						mediaFileDBModel.setFilePath(filePath);
						mediaFileDBModel.setThumbPath(thumbPath);
						mediaFileDBModel.setGpsPath(gpsPath);
						mediaFileDBModel.setStartTime(startTime);
						if (FileUtil.isMp4(currentUrl)) {
							mediaFileDBModel.setType(5);
						} else {
							mediaFileDBModel.setType(4);
						}
						try {
							dbManager.save(mediaFileDBModel);
						} catch (DbException e) {
							Logger.error(TAG, "DbException :" + e.getMessage());
						}

						// The pre-increment moves to the next index and tests for the end in one
						// step. A batch with any earlier failure ends with the failed broadcast
						// even though this file succeeded.
						if (++currentIndex == totalCount) {// finished and success
							writeLog();

							if (failedCount != 0) {
								Intent broadcast = new Intent();
								broadcast.setAction("multi_download_failed");
								broadcast.putExtra("multi_download_finished_count", totalCount - failedCount);
								getActivity().sendBroadcast(broadcast);
							} else {
								Intent broadcast = new Intent();
								broadcast.setAction("multi_download_finished");
								broadcast.putExtra("multi_download_finished_count", currentIndex);
								getActivity().sendBroadcast(broadcast);
							}
						} else {
							downloadNextFile();
							if (fromEntrance) {
								titleView.setText(statusText);
							} else {
								titleView.setText(statusText + " " + (currentIndex + 1) + "/" + totalCount);
							}
						}
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Logger.error("httpUtils", "file onError " + ex.getMessage());
				// Follows the below-100 case, but the final failed broadcast also carries the
				// exception message as the reason.
				if (isAdded()) {
					endMillis = System.currentTimeMillis();
					logBuilder.append(FileUtil.formatTime(endMillis, "yyyy-MM-dd HH:mm:ss")).append(" onFailure").append("\n");
					logBuilder.append(FormatUtils.bytesToMb(downloadedBytes)).append(" ").append((endMillis - startMillis) / 1000).append(" s").append("\n");
					// error
					deleteTempFiles();

					currentIndex++;
					failedCount++;
					if (currentIndex == totalCount) {// finished and failed
						writeLog();

						Intent broadcast = new Intent();
						broadcast.setAction("multi_download_failed");
						broadcast.putExtra("multi_download_finished_count", totalCount - failedCount);
						broadcast.putExtra("download_failed_reason", ex.getMessage());
						getActivity().sendBroadcast(broadcast);
					} else {
						downloadNextFile();
						if (fromEntrance) {
							titleView.setText(statusText);
						} else {
							titleView.setText(statusText + " " + (currentIndex + 1) + "/" + totalCount);
						}
					}
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Logger.info("httpUtils", "file onCancelled");
				sendCancelBroadcast();
			}

			@Override
			public void onFinished() {
				Logger.info("httpUtils", "file onFinished");
			}
		});
	}

	//clear all exist files
	private void deleteTempFiles() {
		// Paths belong to the current index: the main file, its .tmp partial, the thumbnail and
		// the GPS file.
		FileUtil.deleteFileByPath(filePath);
		FileUtil.deleteFileByPath(filePath + ".tmp");
		FileUtil.deleteFileByPath(thumbPath);
		FileUtil.deleteFileByPath(gpsPath);
	}

	/**
	 * Broadcasts only for a user cancel. The count is files handled before the current one minus
	 * failures, e.g. index 3 with 1 failure reports 2. Every step's onCancelled calls this, so a
	 * cancel during the thumbnail, GPS or main download ends here.
	 */
	private void sendCancelBroadcast() {
		if (canceled) {
			if (failedCount != 0) {
				Intent broadcast = new Intent();
				broadcast.setAction("multi_download_canceled");
				broadcast.putExtra("multi_download_finished_count", currentIndex - failedCount);
				getActivity().sendBroadcast(broadcast);
			} else {
				Intent broadcast = new Intent();
				broadcast.setAction("multi_download_canceled");
				broadcast.putExtra("multi_download_finished_count", currentIndex);
				getActivity().sendBroadcast(broadcast);
			}
		}
	}

	/**
	 * Writes the log as UTF-8 into the root directory, under a name stamped with the current time.
	 * It runs when the last index is reached.
	 */
	private void writeLog() {
		FileUtil.writeFileToDir(logBuilder.toString().getBytes(Charset.forName("UTF-8")), AppConfig.ROOT_DIR, "log_" + FileUtil.formatTime(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".txt");
	}
}
