// Stand-in for the Aliyun short-video base module's CopyrightWebActivity (vendor demo module, not on Maven Central): a WebView page with the title and url from its extras.
package com.aliyun.svideo.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class CopyrightWebActivity extends AppCompatActivity {
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        initSetting();
        String url = getIntent().getStringExtra("loadUrl");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    public void initSetting() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
