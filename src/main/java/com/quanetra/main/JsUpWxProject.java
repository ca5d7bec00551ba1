/*
 * Shows a single WebView screen that loads homeUrl with JavaScript and DOM storage enabled. It
 * also registers a CallUpAndroidBridge object so that page scripts can reach it as
 * window.callUpAndroid.
 */
package com.quanetra.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class JsUpWxProject extends Activity {

    public WebView webView;

    public String homeUrl = "http://mobile.webapp.example/ce2";



    @SuppressLint("JavascriptInterface")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_select_area);

        webView = findViewById(R.id.jsBrage_wv);



        WebSettings webSettings = webView.getSettings();
        // Pins text zoom at 100 percent, so the page's font size does not follow the system
        // font-scale setting.
        webSettings.setTextZoom(100);
        //设置WebView支持JavaScript
        webSettings.setJavaScriptEnabled(true);



        webView.getSettings().setDomStorageEnabled(true);

        webView.addJavascriptInterface(new CallUpAndroidBridge(),"callUpAndroid");

        webView.loadUrl(homeUrl);

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());






    }
    public class CallUpAndroidBridge {

    }
}
