package com.hikvision.automobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobile.utils.PreferenceUtils;
import com.hikvision.automobileblack.R;

/**
 * General settings of the app itself, opened from the Me tab. It holds the playback buffer
 * ("play_buffer"), which HikPlayerFragment reads and ParamsListActivity saves for
 * TYPE_PLAY_BUFFER.
 */
public class GeneralActivity extends BaseActivity implements View.OnClickListener {

    private static final String[] PLAY_BUFFER_VALUES = {"play_buffer_0", "play_buffer_5", "play_buffer_10"};

    private TextView playBufferText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general);
        setTitle(getString(R.string.general));

        playBufferText = (TextView) findViewById(R.id.tv_play_buffer);
        findViewById(R.id.rl_play_buffer).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so the label follows a choice made in ParamsListActivity.
        playBufferText.setText(FormatUtils.localizeLabel(getPlayBuffer(), this));
    }

    private String getPlayBuffer() {
        return PreferenceUtils.getString(this, "play_buffer", "play_buffer_0");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_play_buffer:
                CharSequence[] labels = new CharSequence[PLAY_BUFFER_VALUES.length];
                for (int i = 0; i < PLAY_BUFFER_VALUES.length; i++) {
                    labels[i] = FormatUtils.localizeLabel(PLAY_BUFFER_VALUES[i], this);
                }
                Bundle bundle = new Bundle();
                bundle.putCharSequenceArray(ParamsListActivity.PARAM_OPTIONS_SHOW, labels);
                bundle.putCharSequenceArray(ParamsListActivity.PARAM_OPTIONS_REQUEST, PLAY_BUFFER_VALUES);
                bundle.putString(ParamsListActivity.PARAM_TITLE, getString(R.string.play_buffer));
                bundle.putString(ParamsListActivity.PARAM_PARAM, FormatUtils.localizeLabel(getPlayBuffer(), this));
                bundle.putString(ParamsListActivity.PARAM_TYPE, ParamsListActivity.TYPE_PLAY_BUFFER);
                Intent intent = new Intent(this, ParamsListActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
