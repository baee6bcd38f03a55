/*
 * Base class for the app's fragments, giving them a shared lifecycle, overlay toasts and share
 * windows, a runtime-permission flow and guarded loading and dialog helpers. createView inflates a
 * layout and then runs the subclass hooks initViews and initData in that order. The hosting
 * BaseActivity is held in activity from onAttach until onDetach, and most helpers do nothing while
 * it is null or the fragment is not added. Request numbers in requestMsgNos are cancelled through
 * CalverelClient when the view is destroyed. Permission results come back through PermissionHelper
 * under request code 1 (location) or 3 (storage), and wifiListRequested picks what a location
 * grant does.
 */
package com.hikvision.automobile.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calverel.library.CalverelClient;
import com.hikvision.automobile.activity.HikPlayActivity;
import com.hikvision.automobile.activity.HikPlayClipActivity;
import com.hikvision.automobile.activity.ImageViewActivity;
import com.hikvision.automobile.activity.WifiListActivity;
import com.hikvision.automobile.config.AppConfig2;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.Startable;
import com.hikvision.automobile.utils.ErrorReasonUtils;
import com.hikvision.automobile.utils.Logger;
import com.hikvision.automobileblack.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import permission.PermissionHelper;
import uk.co.senab.photoview.utils.MyToast;
import uk.co.senab.photoview.utils.MyToast.Prompt;

/**
 * Subclasses must implement initViews and initData; the Startable device callbacks, onRefresh and
 * the permission hooks are empty defaults that subclasses override as needed.
 */
public abstract class BaseFragment extends Fragment
        implements Startable, PermissionHelper.PermissionResultListener {
    public static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Set by a cast in onAttach, so the host must be a BaseActivity or attaching throws
     * ClassCastException; it is null again after onDetach, which is why the helpers below check
     * it.
     */
    protected BaseActivity activity;
    /**
     * Subclasses add the message number of each CalverelClient request they start, so that
     * onDestroyView can cancel it.
     */
    protected List<Integer> requestMsgNos = new ArrayList<>();
    /**
     * Written just before each location request with code 1: true from openWifiSettings and false
     * from checkLocationPermission. onPermissionsGranted reads it to choose between opening
     * WifiListActivity and calling onLocationPermissionGranted.
     */
    private boolean wifiListRequested;

    /**
     * Inflates with attachToRoot false so the caller can return the root from onCreateView.
     * initViews runs before initData so data setup can use views already found.
     */
    public View createView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        View root = inflater.inflate(layoutId, container, false);
        initViews(root);
        initData(root);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // From here until onDetach, the guarded helpers can reach the host activity.
        activity = (BaseActivity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference makes showLoading, openImagePreview and similar helpers return
        // quietly after detach instead of touching a gone activity.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels each tracked request through CalverelClient as soon as this fragment's view goes
        // away.
        if (requestMsgNos != null && requestMsgNos.size() > 0) {
            for (int i = 0; i < requestMsgNos.size(); i++) {
                Logger.info(TAG, "cancel request with msgNo = " + requestMsgNos.get(i));
                // Each stored msgNo is logged and passed to cancelRequest in list order.
                CalverelClient.getInstance().cancelRequest(requestMsgNos.get(i));
            }
        }

    }

    /**
     * Receives the freshly inflated root from createView, before initData runs.
     */
    public abstract void initViews(View root);

    /**
     * Called right after initViews on the same root.
     */
    public abstract void initData(View root);

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Empty default for the Startable callback; subclasses override it to react to the device
     * link.
     */
    @Override
    public void onDeviceConnected() {

    }

    @Override
    public void onDeviceDisconnected() {

    }

    public void onRefresh() {

    }
//----------------------Toast&Progress Dialog&Popup dialog相关---------------------------

    protected void showSuccessToast(Context context, String msg) {
        // On API 24 or higher without draw-over-other-apps permission, a short system Toast shows
        // the text. Otherwise MyToast shows it for 3000 ms with the success prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MyToast.Builder.makeText(context, msg, 3000L).setPrompt(Prompt.SUCCESS).show();
        }
    }

    protected void showErrorToast(Context context, String msg) {
        // Same fallback rule as showSuccessToast, but with the error prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MyToast.Builder.makeText(context, msg, 3000L).setPrompt(Prompt.ERROR).show();
        }
    }

    protected void showWarningToast(Context context, String msg) {
        // Same fallback rule as showSuccessToast, but with the warning prompt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            MyToast.Builder.makeText(context, msg, 3000L).setPrompt(Prompt.WARNING).show();
        }
    }

    protected void showInfoToast(Context context, String msg) {
        // MyToast has no plain-information prompt, so a system Toast shows the message.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Without overlay permission on API 24 or higher, only the file name is toasted. Otherwise a
     * share card with the image thumbnail opens in its own overlay window. Tapping the card opens
     * the preview with isShare false, and the button opens it with isShare true.
     */
    protected void showShareDialog(Context context, String path, String fileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, fileName, Toast.LENGTH_SHORT).show();
        } else {
            // The parent is null because the view is placed in a separate ToastWindow, not in this
            // fragment's hierarchy.
            View share = LayoutInflater.from(context).inflate(R.layout.fragment_third_party_platform_top_share, null);
            RelativeLayout rlShare = (RelativeLayout) share.findViewById(R.id.rl_share);
            final TextView tvTitle = (TextView) share.findViewById(R.id.tv_title);
            final ImageView ivThumb = (ImageView) share.findViewById(R.id.iv_thumb);
            final Button btnShare = (Button) share.findViewById(R.id.btn_share);

            ivThumb.setImageURI(Uri.fromFile(new File(path)));
            tvTitle.setText(fileName);
            rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both controls are disabled on the first tap, so a second tap on either one
                    // cannot launch the preview again.
                    btnShare.setEnabled(false);
                    rlShare.setEnabled(false);
                    openImagePreview(path, false);

                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnShare.setEnabled(false);
                    rlShare.setEnabled(false);
                    openImagePreview(path, true);
                }
            });

            MyToast.ToastWindow toastWindow = new MyToast.ToastWindow(context, share);
            // The window params are adjusted before show().
            setupOverlayWindow(context, toastWindow.getLayoutParams());
            toastWindow.show();
        }
    }

    /**
     * Works like showShareDialog for a video. Glide loads the thumbnail, the card opens
     * HikPlayActivity, and the button opens HikPlayClipActivity with the clip start time.
     */
    protected void showVideoShareDialog(Context context, String path, String fileName, String startTime) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(context)) {
            Toast.makeText(context, fileName, Toast.LENGTH_SHORT).show();
        } else {
            View share = LayoutInflater.from(context).inflate(R.layout.fragment_third_party_platform_top_share, null);
            RelativeLayout rlShare = (RelativeLayout) share.findViewById(R.id.rl_share);
            final TextView tvTitle = (TextView) share.findViewById(R.id.tv_title);
            final ImageView ivThumb = (ImageView) share.findViewById(R.id.iv_thumb);
            final Button btnShare = (Button) share.findViewById(R.id.btn_share);

            RequestOptions options = new RequestOptions();
            // centerCrop fills the thumbnail view, and img_screenshot stands in both while loading
            // and when the frame cannot be decoded.
            options.centerCrop().placeholder(R.drawable.img_screenshot).error(R.drawable.img_screenshot);
            Glide.with(context).asDrawable().load(new File(path)).apply(options).into(ivThumb);

            tvTitle.setText(fileName);
            rlShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnShare.setEnabled(false);
                    rlShare.setEnabled(false);

                    openVideoPlayer(path);

                }
            });
            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    btnShare.setEnabled(false);
                    rlShare.setEnabled(false);
                    // The controls are disabled before this check, so if the fragment has detached
                    // they stay disabled and nothing opens.
                    if (activity == null || !isAdded()) {
                        return;
                    }

                    // The intent is built from the context passed to the method, while the launch
                    // goes through the fragment's startActivity.
                    Intent intent = new Intent(context, HikPlayClipActivity.class);
                    intent.putExtra("param_clip_path", path);
                    intent.putExtra("param_clip_start_time", startTime);
                    intent.putExtra("param_clip_type", 1);

                    startActivity(intent);
                }
            });

            MyToast.ToastWindow toastWindow = new MyToast.ToastWindow(context, share);
            setupOverlayWindow(context, toastWindow.getLayoutParams());
            toastWindow.show();
        }
    }

    /**
     * Does nothing when detached. Otherwise it starts ImageViewActivity with the path, the share
     * flag and type 4.
     */
    public void openImagePreview(String path, boolean isShare) {
        if (activity == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent(activity, ImageViewActivity.class);
        intent.putExtra("param_file_path", path);
        intent.putExtra("param_share", isShare);
        intent.putExtra("param_type", 4);//photo
        startActivity(intent);

    }

    /**
     * Does nothing when detached. Otherwise it starts HikPlayActivity with the path and type 5.
     */
    public void openVideoPlayer(String path) {
        if (activity == null || !isAdded()) {
            return;
        }
        Intent intent = new Intent(activity, HikPlayActivity.class);
        intent.putExtra("param_file_path", path);
        intent.putExtra("param_type", 5);//local video

        startActivity(intent);
    }

    /**
     * Makes the overlay full width with wrapped height at offset 0,0, transparent and using the
     * Animation style. NOT_FOCUSABLE leaves key input with the window underneath.
     */
    private void setupOverlayWindow(Context context, WindowManager.LayoutParams params) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // TYPE_PHONE draws over other apps and needs the overlay permission, which every
            // caller checks before reaching this point.
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.format = PixelFormat.TRANSPARENT;
        params.windowAnimations = R.style.Animation;
        params.x = 0;
        params.y = 0;
    }
//----------------------permission related---------------------------

    public void checkStoragePermission() {
        // Both storage permissions must be held. If they are, the grant hook runs at once; if not,
        // code 3 routes the result to the storage hooks.
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (PermissionHelper.hasPermissions(getActivity(), permissions)) {
            onStoragePermissionGranted();
        } else {
            PermissionHelper.requestPermissions(this, getString(R.string.permission_write_storage_denied), 3, permissions);
        }
    }

    protected void onStoragePermissionGranted() {

    }

    protected void onStoragePermissionDenied() {

    }

    public void checkLocationPermission() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (PermissionHelper.hasPermissions(getActivity(), permissions)) {
            onLocationPermissionGranted();
        } else {
            // Reset so that a later grant under code 1 calls onLocationPermissionGranted and does
            // not open the Wi-Fi list.
            wifiListRequested = false;
            PermissionHelper.requestPermissions(this, getString(R.string.permission_location_denied), 1, permissions);
        }
    }

    protected void onLocationPermissionGranted() {

    }

    protected void onLocationPermissionDeniedForever() {

    }

    public void openWifiSettings() {

        int version = Build.VERSION.SDK_INT;
        // API 26 and above opens the system Wi-Fi settings directly and clears AppConfig2.connectWifiFromApp.
        // Older versions need location permission before opening WifiListActivity.
        if (version >= 26) {
            Logger.info("wifi", "is Android 8.0 " + version);
            AppConfig2.connectWifiFromApp = false;
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (PermissionHelper.hasPermissions(getActivity(), permissions)) {
                openWifiList();
            } else {
                // Marks this code-1 request as coming from the Wi-Fi path, so a grant opens
                // WifiListActivity.
                wifiListRequested = true;
                PermissionHelper.requestPermissions(this, getString(R.string.permission_location_denied), 1, permissions);
            }
        }
    }

    private void openWifiList() {
        // Reached either directly when location is already held or from onPermissionsGranted after
        // a code-1 grant with wifiListRequested set.
        startActivity(new Intent(getActivity(), WifiListActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper sorts the results and calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 1: {
                // Code 1 is shared with checkLocationPermission, so the path that made the request
                // decides whether the Wi-Fi list opens or onLocationPermissionGranted runs.
                if (wifiListRequested) {
                    openWifiList();
                } else {
                    onLocationPermissionGranted();
                }
                break;
            }
            // Code 3 is used only by checkStoragePermission.
            case 3: {
                onStoragePermissionGranted();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial does not consult wifiListRequested, so a refusal after openWifiSettings also
        // calls onLocationPermissionDeniedForever. In each case a fresh list of both permissions
        // of the group, not perms, goes to the never-ask-again check, shown with sure and cancel
        // buttons.
        switch (requestCode) {
            case 1: {
                onLocationPermissionDeniedForever();
                List<String> temp = new ArrayList<>();
                temp.add(Manifest.permission.ACCESS_FINE_LOCATION);
                temp.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                PermissionHelper.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permission_location_denied_forever),
                        R.string.sure, R.string.cancel,
                        temp);
                break;
            }
            case 3: {
                onStoragePermissionDenied();
                List<String> temp = new ArrayList<>();
                temp.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                temp.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                PermissionHelper.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permission_write_storage_denied_forever),
                        R.string.sure, R.string.cancel,
                        temp);
                break;
            }
            default:
                break;
        }
    }
//----------------------其他相关---------------------------

    public void showLoading(String msg) {
        // This helper and the ones below forward to the host activity only while it is set and the
        // fragment is added, and otherwise they are silently ignored.
        if (activity != null && isAdded()) {
            activity.showLoadingWithDefaultTimeout(msg);
        }
    }

    public void showMessage(String msg, int timeout) {
        if (activity != null && isAdded()) {
            activity.showLoadingWithTimeout(msg, timeout);
        }
    }

    /**
     * canceledTouchOutside and activityName are handed unchanged to
     * BaseActivity.showLoadingForWifi.
     */
    public void showMessageWithOption(String msg, int timeout, boolean canceledTouchOutside, String activityName) {
        if (activity != null && isAdded()) {
            activity.showLoadingForWifi(msg, timeout, canceledTouchOutside, activityName);
        }
    }

    public void hideLoading() {
        if (activity != null && isAdded()) {
            activity.dismissLoading();
        }
    }

    /**
     * Shows a dialog with one custom positive button; positiveCallback is passed through as is.
     */
    public void showDialog(@Nullable CharSequence title, @Nullable CharSequence msg, @Nullable CharSequence positiveButtonText, @Nullable HikDialogFragment.ButtonClickCallback positiveCallback) {
        if (activity != null && isAdded()) {
            activity.showDialogWithCustomButtons(title, msg, positiveButtonText, positiveCallback);
        }
    }

    public void showDialogWithMessage(@Nullable CharSequence title, @Nullable CharSequence msg, @Nullable CharSequence positiveButtonText, CharSequence negativeButtontext, @Nullable HikDialogFragment.ButtonClickCallback positiveCallback) {
        if (activity != null && isAdded()) {
            activity.showCustomConfirmDialog(title, msg, positiveButtonText, negativeButtontext, positiveCallback);
        }
    }

    /**
     * 判断json字符串是否合法
     */
    protected boolean checkResponseSuccess(String jsonStr) {
        // Empty or null input hides loading, shows "Message is null!" and returns false. Otherwise
        // rval decides: {"rval":0} returns true, while {"rval":-5} hides loading, toasts the
        // ErrorReasonUtils text for -5 and returns false. JSON that fails to parse is not caught
        // here.
        boolean success = false;
        if (TextUtils.isEmpty(jsonStr)) {
            hideLoading();
            if (activity != null) {
                // The toast needs only a non-null activity, not isAdded.
                showErrorToast(activity, "Message is null!");
            }
        } else {
            JSONObject jsonObject = JSON.parseObject(jsonStr);
            // fastjson's getIntValue gives 0 when rval is absent, so a reply without rval counts
            // as success.
            int rValue = jsonObject.getIntValue("rval");
            if (rValue != 0) {
                hideLoading();
                if (activity != null) {
                    showErrorToast(activity, ErrorReasonUtils.getErrorReasonByCode(rValue, activity));
                }
            } else {
                success = true;
            }
        }
        return success;
    }

    protected boolean isActivityAlive() {
        boolean isAlive;
        // Activity.isDestroyed exists from API 17, so older devices can only be checked for
        // isFinishing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAlive = isAdded() && activity != null && !activity.isDestroyed() && !activity.isFinishing();
        } else {
            isAlive = isAdded() && activity != null && !activity.isFinishing();
        }
        return isAlive;
    }

    protected boolean isFragmentOfClass(Fragment fragment, Class clss) {
        // Compares exact classes, so a subclass of clss does not match.
        return fragment != null && fragment.getClass() == clss && fragment.isAdded();
    }

    protected boolean isAliveFragmentOfClass(Fragment fragment, Class clss) {
        // The BaseFragment check comes before the cast, so isActivityAlive is only called on
        // fragments that have it.
        return fragment != null
                && fragment.getClass() == clss
                && fragment instanceof BaseFragment
                && ((BaseFragment) fragment).isActivityAlive();
    }

    /**
     * The parameter hides the activity field, so this checks the activity passed in, not the host.
     */
    protected boolean isActivityOfClass(Activity activity, Class clss) {
        boolean isAlive;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isAlive = activity != null && !activity.isDestroyed() && !activity.isFinishing() && activity.getClass() == clss;
        } else {
            isAlive = activity != null && !activity.isFinishing() && activity.getClass() == clss;
        }
        return isAlive;
    }
}
