/*
 * Loads a bundled help page into a WebView, choosing the Chinese asset when the configuration
 * locale's country is "CN" and the English asset otherwise.
 */
package com.hikvision.automobile.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobileblack.R;

/**
 * 帮助页面
 */
public class FAQActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setTitle(getResources().getString(R.string.faq));

        WebView help = (WebView) findViewById(R.id.faq_web);
        // Only the country code is tested, so zh_TW loads the English page while en_CN loads the
        // Chinese one.
        if (getResources().getConfiguration().locale.getCountry().equals("CN")) {
            help.loadUrl("file:///android_asset/help.html");
        } else {
            help.loadUrl("file:///android_asset/help_en.html");
        }
    }

}
