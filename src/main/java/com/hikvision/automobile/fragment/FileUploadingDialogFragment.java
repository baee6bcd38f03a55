/*
 * Shows an upload progress dialog that cannot be dismissed and only displays what its host tells
 * it. The first n/total title comes from the arguments; the host later calls updateFileCount and
 * updateProgress. The cancel view goes to the host activity when it is a click listener and
 * otherwise just closes the dialog.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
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

import com.hikvision.automobileblack.R;

public class FileUploadingDialogFragment extends AbsDialogFragment {
	public static final String TAG = FileUploadingDialogFragment.class.getSimpleName();

	public static final String PARAM_TOTAL = "param_total";
	public static final String PARAM_CURRENT = "param_current";

	//ui
	private TextView titleView, valueView;
	private ProgressBar progressBar;

	@Override
	@Nullable
	public View createContentView(@Nullable View parent, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
		// Arguments must be present. current defaults to 1 and total to 0 when absent, so an empty
		// bundle shows 1/0.
		int total = getArguments().getInt(PARAM_TOTAL);
		int current = getArguments().getInt(PARAM_CURRENT, 1);
		titleView.setText(getString(R.string.dialog_uploading_files) + " " + current + "/" + total);

		valueView = (TextView) view.findViewById(R.id.tv_download_value);
		progressBar = (ProgressBar) view.findViewById(R.id.pb_download);
		progressBar.setMax(100);
		// activity is the field inherited from AbsDialogFragment. When it handles clicks it
		// receives the cancel tap itself, and the dialog does not dismiss itself here.
		if (activity instanceof View.OnClickListener) {
			view.findViewById(R.id.tv_download_cancel).setOnClickListener(((View.OnClickListener) activity));
		} else {
			view.findViewById(R.id.tv_download_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null && dialog.getWindow() != null) {
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Width is three quarters of the screen width.
			int width = (int) (dm.widthPixels * 0.75);
			dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void updateFileCount(int current, int total) {
		titleView.setText(getString(R.string.dialog_uploading_files) + " " + current + "/" + total);
	}

	/**
	 * Expects a percent from 0 to 100, matching the bar's max set in createContentView. Both views
	 * must exist, so call this only after the view is created.
	 */
	public void updateProgress(int progress) {
		valueView.setText(getString(R.string.progress_number_with_percent, progress));
		progressBar.setProgress(progress);
	}
}
