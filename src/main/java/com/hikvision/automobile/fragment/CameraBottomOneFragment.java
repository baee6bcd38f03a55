/*
 * Offers four buttons that open the image album, video album, settings and device upgrade screens,
 * and shows a red dot based on the upgrade screen's result. The buttons are wired up only when
 * MainActivity.launched is true. Otherwise they are greyed out and inactive, and the red dot view
 * is never looked up.
 */
package com.hikvision.automobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hikvision.automobile.activity.AlbumImageActivity;
import com.hikvision.automobile.activity.AlbumVideoActivity;
import com.hikvision.automobile.activity.DeviceUpgradeActivity;
import com.hikvision.automobile.activity.MainActivity;
import com.hikvision.automobile.activity.SettingActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobileblack.R;

public class CameraBottomOneFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = CameraBottomOneFragment.class.getSimpleName();

    private ImageView redDot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, R.layout.fragment_camera_bottom_one);
    }

    @Override
    public void initViews(View view) {
        // Before launch the buttons are disabled and drawn at half opacity, and no click listener
        // is attached, so onClick never runs for them.
        if(!MainActivity.launched){
            view.findViewById(R.id.btn_album_image).setEnabled(false);
            view.findViewById(R.id.btn_album_image).setAlpha(0.5f);
            view.findViewById(R.id.btn_album_video).setEnabled(false);
            view.findViewById(R.id.btn_album_video).setAlpha(0.5f);
            view.findViewById(R.id.btn_camera_setting).setEnabled(false);
            view.findViewById(R.id.btn_camera_setting).setAlpha(0.5f);
            view.findViewById(R.id.btn_camera_upgrade).setEnabled(false);
            view.findViewById(R.id.btn_camera_upgrade).setAlpha(0.5f);
        } else {
            // redDot is set only in this branch, which is why setRedDotVisible checks for null.
            redDot = (ImageView) view.findViewById(R.id.iv_red_dot);
            view.findViewById(R.id.btn_album_image).setOnClickListener(this);
            view.findViewById(R.id.btn_album_video).setOnClickListener(this);
            view.findViewById(R.id.btn_camera_setting).setOnClickListener(this);
            view.findViewById(R.id.btn_camera_upgrade).setOnClickListener(this);
        }
    }

    @Override
    public void initData(View view) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Each case has its own braces so the local intent variables do not clash.
            case R.id.btn_album_image: {
                Intent intent = new Intent(activity, AlbumImageActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_album_video: {
                Intent intent = new Intent(activity, AlbumVideoActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_camera_setting: {
                Intent intent = new Intent(activity, SettingActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_camera_upgrade: {
                Intent intent = new Intent(activity, DeviceUpgradeActivity.class);
                // Only the upgrade screen is started for a result, and request code 1 is handled
                // in onActivityResult.
                startActivityForResult(intent, 1);
            }
            break;
        }
    }

    public void setRedDotVisible(boolean visible) {
        // When redDot was never looked up, the call does nothing.
        if (redDot != null) {
            // GONE rather than INVISIBLE, so the hidden dot takes up no space in the layout.
            redDot.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1: {
                // A null result intent leaves the dot unchanged. A result without
                // "param_new_version" hides it, because the default is false.
                if (data != null) {
                    boolean hasNew = data.getBooleanExtra("param_new_version", false);
                    setRedDotVisible(hasNew);
                }
            }
            break;
        }
    }
}
