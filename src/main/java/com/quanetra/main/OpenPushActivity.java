/*
 * A pass-through screen. It forwards a non-empty "url" extra to MainActivity as "defaultUrl" and
 * always finishes itself, so with no url it just closes.
 */
package com.quanetra.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a pushed url: MainActivity loads it as its defaultUrl.
 */
public class OpenPushActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("defaultUrl", url);
            startActivity(intent);
        }
        finish();
    }
}
