/*
 * Shows a dialog that pages through hint fragments in a ViewPager, with a row of radio-button dots
 * as a page indicator and a confirm button that dismisses it. createContentView inflates the
 * layout, looks up the pager and the dot group, and then calls initFragments. initFragments fills
 * the page list and builds the pager adapter and then the dots, since both depend on that list.
 * onStart sizes the window to three quarters of the screen width.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.hikvision.automobile.adapter.FragmentStateTabAdapter;
import com.hikvision.automobile.utils.FormatUtils;
import com.hikvision.automobileblack.R;

import java.util.ArrayList;
import java.util.List;

public class HorizontalLineHintDialogFragment extends AbsDialogFragment {

    /**
     * Pages shown in the pager. The list is rebuilt on each view creation and currently holds a
     * single page.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private RadioGroup indicatorGroup;
    private ViewPager pager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View createContentView(@Nullable View view, LayoutInflater inflater,
                                  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_dialog_horizontal_line_hint, container);
        getDialog().requestWindowFeature(1);
        pager =(ViewPager) contentView.findViewById(R.id.vp_horizontal_line_hint);
        indicatorGroup = (RadioGroup) contentView.findViewById(R.id.rg_horizontal_line_hint);
        // Must run after pager and indicatorGroup are looked up, because setupPager and
        // setupIndicators use both.
        initFragments();


        Button btn = (Button) contentView.findViewById(R.id.btn_confirm);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return contentView;
    }



    @Override
    public void onStart() {
        super.onStart();
        //设置对话框宽度，注意，要在onStart中设置才会生效
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null)
        {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

            // For example, a display 1080 pixels wide gives an 810-pixel dialog; the height wraps
            // the content.
            int width = (int) (dm.widthPixels * 0.75); //设置宽度
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private void initFragments() {
        // Cleared first so that recreating the view does not append duplicate pages to the list
        // this instance keeps.
        fragments.clear();
         HorizontalLineHintOneFragment hintOneFragment=new HorizontalLineHintOneFragment();
        fragments.add(hintOneFragment);
        setupPager();
        setupIndicators();
    }

    private void setupPager() {
        // Pages are hosted by the child fragment manager, so they belong to this dialog rather
        // than to the activity.
        FragmentStateTabAdapter adapter1 = new FragmentStateTabAdapter(getChildFragmentManager(), fragments);
        pager.setAdapter(adapter1);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // This works because setupIndicators gives each dot an id equal to its page index,
                // so page 0 checks the dot with id 0.
                indicatorGroup.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupIndicators() {
        indicatorGroup.removeAllViews();
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = FormatUtils.dpToPx(getActivity(), 5f);
        params.setMargins(margin, margin, margin, margin);
        for (int i = 0; i < fragments.size(); i++) {
            RadioButton button = new RadioButton(getActivity());
            button.setId(i);
            // Dots are disabled so tapping them does nothing; they only follow the pager.
            button.setEnabled(false);
            button.setButtonDrawable(R.drawable.selector_preview_btn_page);
            indicatorGroup.addView(button, params);
        }
        indicatorGroup.setVisibility(View.VISIBLE);
        // Starts with the first dot checked, to match the pager's initial page.
        indicatorGroup.check(0);
    }
}
