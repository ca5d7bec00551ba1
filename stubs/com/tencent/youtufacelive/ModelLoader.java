// Stand-in for the YouTu face SDK's model loader; the stand-in detector needs no model files.
package com.tencent.youtufacelive;

import android.content.Context;

import java.io.File;

public class ModelLoader {
    /**
     * Loads the models from a folder the host app provides: true when it is there to read.
     */
    public static boolean loadFromPath(Context context, String path) {
        return new File(path).canRead();
    }

    public static boolean loadFromAssets(Context context) {
        return true;
    }
}
