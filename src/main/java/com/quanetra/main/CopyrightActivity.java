package com.quanetra.main;

import app.ui.WebJsBridge;

import com.aliyun.svideo.base.CopyrightWebActivity;

public class CopyrightActivity extends CopyrightWebActivity {
    @Override
    public void initSetting(){
        super.initSetting();
        WebJsBridge jsInterface = new WebJsBridge(this, this, webView);
        // The "ykapp" suffix lets pages detect they run inside this app.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + "ykapp");
        webView.addJavascriptInterface(jsInterface, "ykAPP");
    }
}
