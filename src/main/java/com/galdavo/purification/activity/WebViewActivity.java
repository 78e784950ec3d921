/*
 * Shows a web page whose address comes in the "url" intent extra, inside a WebView with script,
 * DOM storage, database and geolocation turned on. onCreate builds the toolbar, configures the
 * WebView settings, and attaches two clients before loading the page. The WebViewClient keeps
 * every navigation in this view and closes the activity with RESULT_OK once a finished page's
 * address contains the service prefix. The WebChromeClient logs page dialogs and asks the user
 * before granting location. Both clients are set before loadUrl so the first page's events already
 * reach them.
 */
package com.galdavo.purification.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galdavo.purification.PurificationBaseActivity;
import com.galdavo.purification.R;

public class WebViewActivity extends PurificationBaseActivity {

    private WebView webView;//声明WebView对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        //toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.widget_toolbar);
        // The title goes into a custom TextView because the action bar's own title is hidden just
        // below.
        TextView title = (TextView) findViewById(R.id.widget_toolbar_title);
        title.setText(getResources().getString(R.string.device_parameter_68));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.mipmap.icon_device_4));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow behaves like the hardware back key and finishes without calling
                // setResult, so the caller receives the default RESULT_CANCELED.
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.web_view);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        //设置为true表示支持使用js打开新的窗口
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置默认编码
        mWebSettings.setDefaultTextEncodingName("utf-8");

        mWebSettings.setDomStorageEnabled(true);
        //支持file协议
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDatabaseEnabled(true);
        // The geolocation database lives in an app-private directory named "database", which
        // getDir creates if it does not exist yet.
        mWebSettings.setGeolocationDatabasePath(getApplicationContext()
                .getDir("database", MODE_PRIVATE).getPath());
        // 获取要打开的网页
        String url = getIntent().getStringExtra("url");

        webView.setWebViewClient(new WebViewClient() {
            // Once the page redirects back to the service, report success and close
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("tag", "url finish: " + url);
                // This is a substring match, so any page under the prefix, with any path or query,
                // ends the activity. The prefix starts with plain http, so an https address for
                // the same path does not contain it.
                if (url.contains("http://iot.waterco.example/cloudiot/")) {
                    // The result is set before finish so that the caller's onActivityResult sees
                    // RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every clicked link inside this
                // WebView instead of passing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            // The page's dialogs are left to the WebView, which shows them and answers the script.
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                Log.e("tag", "alert----------------" + message);
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, JsResult result) {
                Log.e("tag", "confirm----------------" + message);
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue,
                                      JsPromptResult result) {
                Log.e("tag", "prompt----------------" + message);
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, JsResult result) {
                Log.e("tag", "unload----------------" + message);
                return false;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin,
                                                           final GeolocationPermissions.Callback callback) {
                // The dialog cannot be cancelled, so the user must pick OK, which grants access,
                // or Cancel, which denies it. The third invoke argument is false, so the choice is
                // not retained and the page's next location request prompts again.
                new AlertDialog.Builder(WebViewActivity.this)
                        .setMessage(origin + " 请求获取您的位置信息")
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webView.loadUrl(url);
    }
}
