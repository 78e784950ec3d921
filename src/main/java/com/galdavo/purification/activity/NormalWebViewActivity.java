/*
 * Shows a web page whose address and toolbar title come from the "url" and "title" intent extras.
 * JavaScript and DOM storage are on, and links are followed inside the same WebView.
 */
package com.galdavo.purification.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;

/**
 * 一般网页
 */

public class NormalWebViewActivity extends PurificationBaseActivity {

    private WebView webView;
    private String url, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // getStringExtra gives null for a missing extra, so either value can be null here.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");

        //设置标题栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        TextView toolTitle = (TextView) findViewById(R.id.widget_toolbar_title);
        toolTitle.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.web_view);
        WebSettings settings = webView.getSettings();
        // Scripts run and may open windows without a user gesture; DOM storage is also enabled.
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setDomStorageEnabled(true);
        // setMixedContentMode exists only from API 21 onward, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //A secure page loads no content over plain HTTP
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        //设置WebViewClient来帮助WebView处理各种通知,请求事件的。webViewClient决定是否在WebView中打开url
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is loaded in this view and true is returned, so links stay here
                // instead of opening another app or browser.
                view.loadUrl(url);
                return true;
            }
        });

        //WebChromeClient 是用于辅助WebView处理Javascript 的对话框，网站图标，网站title，加载进度等等的回调，也可以通过setWebChromeClient设置
        webView.setWebChromeClient(new WebChromeClient() {

        });
        webView.loadUrl(url);
    }
}
