// Stand-in for the Aliyun short-video recorder module's AlivcSvideoRecordActivity (vendor demo screen, not on Maven Central): the record view under the page at infoUrl, which steers it through VideoJSData as ykAPP.
package com.aliyun.svideo.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.aliyun.svideo.recorder.bean.AlivcRecordInputParam;
import com.aliyun.svideo.recorder.bean.VideoJSData;
import com.aliyun.svideo.recorder.view.AliyunSVideoRecordView;

public class AlivcSvideoRecordActivity extends Activity {
    public static final String KEY_INFO_URL = "info_url";

    public interface RecordFinishActivityListener {
        void recordDidFinish(String path, Activity recordActivity, Activity hostActivity);
    }

    public static RecordFinishActivityListener sFinishListener;
    public AliyunSVideoRecordView recordView;
    public WebView webView;

    public static void startRecord(Context context, AlivcRecordInputParam param) {
        Intent intent = new Intent(context, AlivcSvideoRecordActivity.class);
        intent.putExtra(KEY_INFO_URL, param.getInfoUrl());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        recordView = new AliyunSVideoRecordView(this);
        webView = new WebView(this);
        root.addView(recordView);
        root.addView(webView);
        setContentView(root);
        recordView.setBackClickListener(this::finish);
        recordView.setOnFinishListener(path -> {
            if (sFinishListener != null) {
                sFinishListener.recordDidFinish(path, this, this);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new VideoJSData(recordView), "ykAPP");
        String url = getIntent().getStringExtra(KEY_INFO_URL);
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
