// Stand-in for PictureSelector's PictureSelectionModel (v2 API, JitPack only): the selection's settings; forResult opens the picker screen.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

public class PictureSelectionModel {
    static OnResultCallbackListener<LocalMedia> listener;
    static ImageEngine imageEngine;
    private final Activity activity;
    private final int chooseMode;
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity, int chooseMode) {
        this.activity = activity;
        this.chooseMode = chooseMode;
    }

    public PictureSelectionModel maxSelectNum(int max) {
        maxSelectNum = max;
        return this;
    }

    public PictureSelectionModel imageEngine(ImageEngine engine) {
        // The engine is only kept here. PictureSelector itself draws its album through it.
        imageEngine = engine;
        return this;
    }

    public void forResult(OnResultCallbackListener<LocalMedia> callback) {
        listener = callback;
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.EXTRA_CHOOSE_MODE, chooseMode);
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX, maxSelectNum);
        activity.startActivity(intent);
    }
}
