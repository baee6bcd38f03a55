/*
 * Bottom dialog that shares an image path and/or text to one of five platforms through the Umeng
 * ShareAction API. onCreate reads the arguments and takes the host activity as the share callback.
 * Each button runs one share method and then closes the dialog. The share methods use shareText
 * equal to imagePath as a sign that only the image was supplied.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.AppUtils;
import com.hikvision.automobile.utils.StringUtils;
import com.hikvision.automobileblack.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 分享的Fragment
 */

public class ThirdPartyShareFragment extends AbsDialogFragment implements View.OnClickListener{

    public static final String TAG = ThirdPartyShareFragment.class.getSimpleName();

    public static final String shareImagePathKey = "param_share_image_path";

    public static final String shareTextKey = "param_share_text";

    private String imagePath = null;

    private String shareText = null;

    /**
     * Host activity captured in onCreate, used as the context for every share and for the error
     * toasts.
     */
    private Activity activity2;

    /**
     * Stays null unless the host activity implements UMShareListener.
     */
    private UMShareListener shareListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity2 = getActivity();
        // Share results go to the host only when it implements the listener.
        if (activity2 instanceof UMShareListener) {
            shareListener = (UMShareListener) activity2;
        }
        Bundle args = getArguments();
        if (args != null) {
            imagePath = args.getString(shareImagePathKey);
            shareText = args.getString(shareTextKey);
            // With no text, the path doubles as the text; for example, "/x/a.jpg" with no text
            // gives shareText "/x/a.jpg", and the share methods then treat the request as
            // image-only.
            if (StringUtils.isEmpty(shareText)) {
                shareText = imagePath;
            }
        }
    }

    @Nullable
    @Override
    public View createContentView(@Nullable View containerView, LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only when the base class passes no existing view.
        if (containerView == null) {
            containerView = inflater.inflate(R.layout.fragment_third_party_platform_share, container, false);
        }
        return containerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_wechat_friend).setOnClickListener(this);
        view.findViewById(R.id.btn_wechat_circle).setOnClickListener(this);
        view.findViewById(R.id.btn_qq_friend).setOnClickListener(this);
        view.findViewById(R.id.btn_qq_zone).setOnClickListener(this);
        view.findViewById(R.id.btn_sina).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here rather than in onViewCreated so the dialog and its window already exist.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(null);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full-width sheet docked at the bottom, with the background dimmed to 0.8 and the default
        // window background removed.
        params.dimAmount = 0.8f;
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    private void shareWeChatFriend() {
        // The toast-and-return path runs only when the host is a BaseActivity; other hosts go on
        // to share.
        if (!AppUtils.isWeChatInstalled(activity2) && activity2 instanceof BaseActivity) {
            ((BaseActivity) activity2).showErrorToast(activity2, getString(R.string.wechat_not_installed));
            return;
        }
        // An image-only request sends the file as media, with the same file as its thumbnail;
        // otherwise only the text is sent.
        if (shareText.equalsIgnoreCase(imagePath)) {
            UMImage image = new UMImage(activity2, new File(imagePath));
            image.setThumb(new UMImage(activity2, new File(imagePath)));
            new ShareAction(activity2).withText(shareText).withMedia(image)
                    .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
        } else {
            new ShareAction(activity2).withText(shareText)
                    .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
        }
    }

    private void shareWeChatCircle() {
        if (!AppUtils.isWeChatInstalled(activity2) && activity2 instanceof BaseActivity) {
            ((BaseActivity) activity2).showErrorToast(activity2, getString(R.string.wechat_not_installed));
            return;
        }
        if (shareText.equalsIgnoreCase(imagePath)) {
            UMImage image = new UMImage(activity2, new File(imagePath));
            image.setThumb(new UMImage(activity2, new File(imagePath)));
            new ShareAction(activity2).withText(shareText).withMedia(image)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
        } else {
            new ShareAction(activity2).withText(shareText)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
        }
    }

    private void shareQQFriend() {
        if (!AppUtils.isQQInstalled(activity2) && activity2 instanceof BaseActivity) {
            ((BaseActivity) activity2).showErrorToast(activity2, getString(R.string.qq_not_installed));
            return;
        }
        // Unlike the other targets, this always attaches the image file with the text, so
        // imagePath must name a file even for text shares.
        UMImage image = new UMImage(activity2, new File(imagePath));
        image.setThumb(new UMImage(activity2, new File(imagePath)));
        new ShareAction(activity2).withText(shareText).withMedia(image)
                .setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share();
    }

    private void shareQZone() {
        if (!AppUtils.isQQInstalled(activity2) && activity2 instanceof BaseActivity) {
            ((BaseActivity) activity2).showErrorToast(activity2, getString(R.string.qq_not_installed));
            return;
        }
        if (shareText.equalsIgnoreCase(imagePath)) {
            UMImage image = new UMImage(activity2, new File(imagePath));
            image.setThumb(new UMImage(activity2, new File(imagePath)));
            new ShareAction(activity2).withText(shareText).withMedia(image)
                    .setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).share();
        } else {
            new ShareAction(activity2).withText(shareText)
                    .setPlatform(SHARE_MEDIA.QZONE).setCallback(shareListener).share();
        }
    }

    private void shareWeibo() {
        if (!AppUtils.isWeiboInstalled(activity2) && activity2 instanceof BaseActivity) {
            ((BaseActivity) activity2).showErrorToast(activity2, getString(R.string.weibo_not_installed));
            return;
        }
        // The image is always attached here; the text is added only when it differs from the path,
        // so an image-only share carries no path as its caption.
        UMImage image = new UMImage(activity2, new File(imagePath));
        image.setThumb(new UMImage(activity2, new File(imagePath)));
        if (shareText.equalsIgnoreCase(imagePath)) {
            new ShareAction(activity2).withMedia(image).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener).share();
        } else {
            new ShareAction(activity2).withText(shareText).withMedia(image).setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener).share();
        }
    }

    @Override
    public void onClick(View v) {
        // Each share button dismisses right after its share call, including when the install check
        // showed a toast and returned.
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.btn_wechat_friend:
                shareWeChatFriend();
                dismiss();
                break;
            case R.id.btn_wechat_circle:
                shareWeChatCircle();
                dismiss();
                break;
            case R.id.btn_qq_friend:
                shareQQFriend();
                dismiss();
                break;
            case R.id.btn_qq_zone:
                shareQZone();
                dismiss();
                break;
            case R.id.btn_sina:
                shareWeibo();
                dismiss();
                break;
            default:
                break;
        }
    }
}
