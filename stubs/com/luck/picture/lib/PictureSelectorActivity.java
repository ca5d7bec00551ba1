// Stand-in for PictureSelector's PictureSelectorActivity (v2 API, JitPack only): picks through the system's document picker and hands at most the maximum number of files to the listener.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectorActivity extends Activity {
    public static final String EXTRA_CHOOSE_MODE = "choose_mode";
    public static final String EXTRA_MAX = "max_select_num";
    public static final int REQUEST_PICK = 188;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.setType(PictureMimeType.mimeTypeOf(getIntent().getIntExtra(EXTRA_CHOOSE_MODE, PictureMimeType.IMAGE)));
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(EXTRA_MAX, 1) > 1);
            startActivityForResult(pick, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnResultCallbackListener<LocalMedia> listener = PictureSelectionModel.listener;
        PictureSelectionModel.listener = null;
        List<LocalMedia> picked = new ArrayList<>();
        if (resultCode == RESULT_OK && data != null) {
            int max = getIntent().getIntExtra(EXTRA_MAX, 1);
            ClipData clip = data.getClipData();
            if (clip != null) {
                // The system picker sets no upper limit, so picks past the maximum are silently
                // dropped here; the library's own album screen instead stops the user from
                // selecting more than the maximum.
                for (int i = 0; i < clip.getItemCount() && picked.size() < max; i++) {
                    picked.add(media(clip.getItemAt(i).getUri()));
                }
            } else if (data.getData() != null) {
                picked.add(media(data.getData()));
            }
        }
        if (listener != null) {
            if (picked.isEmpty()) {
                listener.onCancel();
            } else {
                listener.onResult(picked);
            }
        }
        finish();
    }

    private static LocalMedia media(Uri uri) {
        return new LocalMedia(uri.toString(), "file".equals(uri.getScheme()) ? uri.getPath() : null);
    }
}
