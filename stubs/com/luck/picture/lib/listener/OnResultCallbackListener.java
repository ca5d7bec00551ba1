// Stand-in for PictureSelector's OnResultCallbackListener (v2 API, JitPack only): the picked files or a cancel.
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
