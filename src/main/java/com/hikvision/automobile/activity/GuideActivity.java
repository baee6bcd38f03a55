package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.hikvision.automobile.adapter.TabFragmentAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.fragment.GuideFragment;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First-run guide opened by SplashActivity (which clears "isFirst"). Pages 1 to 3 are
 * GuideFragments; the enter button on the last page opens MainActivity and finishes this screen.
 */
public class GuideActivity extends BaseActivity {

    private static final int PAGE_COUNT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        List<Fragment> fragments = new ArrayList<>();
        for (int i = 1; i <= PAGE_COUNT; i++) {
            GuideFragment fragment = new GuideFragment();
            Bundle args = new Bundle();
            args.putInt(GuideFragment.KEY_INDEX, i);
            fragment.setArguments(args);
            fragments.add(fragment);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
        viewPager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), fragments));
    }
}
