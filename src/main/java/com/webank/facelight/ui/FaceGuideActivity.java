/*
 * Shows a single full-screen button. Tapping it opens FaceVerifyActivity and closes this page, so
 * the guide is shown once per session.
 */
package com.webank.facelight.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.webank.facelight.R;

/**
 * The guide page some sessions open first; its button starts the verification.
 */
public class FaceGuideActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The button is the whole content view, so no layout file is needed.
        Button start = new Button(this);
        start.setText(R.string.wbcf_start_verify);
        start.setOnClickListener(this);
        setContentView(start);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(this, FaceVerifyActivity.class));
        // Finishing here removes the guide from the back stack, so leaving the verify screen does
        // not return to it.
        finish();
    }
}
