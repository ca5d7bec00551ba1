/*
 * Posts action-mode liveness material to the face server: the best photo, an optional video, the
 * action type and an extra string. Both public entry points build VideoCompareParams and share one
 * post that adds order number and CSRF token to the URL. readBase64 is the shared file reader for
 * this class and UploadRequests; it turns unreadable files into null instead of exceptions, so a
 * missing file yields an absent field.
 */
package app.face.request;

import android.util.Base64;

import app.liveness.detect.SystemUtils;
import common.log.Logger;
import common.model.BaseResponse;
import net.garrobex.Call2;
import net.garrobex.Http;
import net.garrobex.HttpRequest;

import java.io.IOException;

/**
 * Uploads the action-mode best photo, and the video unless nullVideo, for comparison by the face
 * server. The reply's result carries sign, retry flag, live rate and similarity.
 */
public class VideoCompareRequests {

    public static void uploadWithSourceImage(String url, boolean isInitialized, String srcPhotoType, String srcPhotoStr, boolean nullVideo, boolean idNoVerified,
                                             String videoPath, String bestImg, String activeType, String extra, Call2.LegacyCallback<VideoCompareResponse> callback) {
        // Compare type is fixed to "sourceImage", and the source photo fields are set after the
        // constructor has already read the files.
        VideoCompareParams params = new VideoCompareParams("sourceImage", nullVideo, videoPath, bestImg, activeType, extra);
        params.srcPhotoType = srcPhotoType;
        params.srcPhotoStr = srcPhotoStr;
        post(url, params, callback);
    }

    public static void upload(String url, String compareType, boolean isInitialized, boolean nullVideo, String videoPath, String bestImg,
                              String activeType, String extra, Call2.LegacyCallback<VideoCompareResponse> callback) {
        post(url, new VideoCompareParams(compareType, nullVideo, videoPath, bestImg, activeType, extra), callback);
    }

    private static void post(String url, VideoCompareParams params, Call2.LegacyCallback<VideoCompareResponse> callback) {
        // Order number from params and the CSRF token go in the query, the rest in the body; the
        // url must carry no query of its own.
        HttpRequest request = Http.post(url + "?Tag_orderNo=" + params.orderNo + "&csrfToken=" + RequestParams.getCsrfToken());
        request.setBody(params);
        request.enqueue(VideoCompareResponse.class, callback);
    }

    /**
     * Reads the whole file into memory and encodes it as one Base64 line. Three bytes become four
     * characters, and an empty file gives an empty string.
     */
    static String readBase64(String path) {
        try {
            // NO_WRAP keeps the output free of line breaks. A null path makes File throw a
            // RuntimeException, which is caught here too and logged, and the method returns null.
            return Base64.encodeToString(SystemUtils.readFileBytes(path), Base64.NO_WRAP);
        } catch (IOException | RuntimeException e) {
            Logger.warn("VideoCompareRequests", "not read: " + path + ", " + e);
            return null;
        }
    }

    public static class VideoCompareParams extends RequestParams {
        public String orderNo;
        public String compareType;
        public String activeType;
        public String liveImage;
        public String video;
        public String extra;
        public String srcPhotoType;
        public String srcPhotoStr;

        public VideoCompareParams(String compareType, boolean nullVideo, String videoPath, String bestImg, String activeType, String extra) {
            this.orderNo = getOrderNo();
            this.compareType = compareType;
            this.activeType = activeType;
            this.liveImage = readBase64(bestImg);
            // The video is skipped without touching the disk when nullVideo is true or no path is
            // given; otherwise a read failure also leaves it null.
            this.video = nullVideo || videoPath == null ? null : readBase64(videoPath);
            this.extra = extra;
        }
    }

    public static class VideoCompareResponse extends BaseResponse<VideoCompareData> {
    }

    public static class VideoCompareData implements java.io.Serializable {
        public String frontImage;
        public String backImage;
        public String videoFile;
        public String extraFile;
    }
}
