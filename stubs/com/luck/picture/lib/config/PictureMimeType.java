// Stand-in for PictureSelector's PictureMimeType (com.github.LuckSiege v2 API, JitPack only; the served v3 needs androidx lines newer than aapt here takes): the media kinds.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static final int IMAGE = 1;
    public static final int VIDEO = 2;

    public static int ofImage() {
        return IMAGE;
    }

    public static String mimeTypeOf(int chooseMode) {
        return chooseMode == IMAGE ? "image/*" : chooseMode == VIDEO ? "video/*" : "*/*";
    }
}
