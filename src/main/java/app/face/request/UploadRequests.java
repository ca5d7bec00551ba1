/*
 * Posts a number-mode video for comparison, optionally with a source photo. Both public methods
 * build UploadParams and go through the same private post, which puts the order number and CSRF
 * token in the query string and the parameters in the body. The video is read and Base64-encoded
 * in the UploadParams constructor, so file reading happens on the calling thread before the
 * request is queued.
 */
package app.face.request;

import common.model.BaseResponse;
import net.garrobex.Call2;
import net.garrobex.Http;
import net.garrobex.HttpRequest;

/**
 * Uploads the number-mode video (and, for sourceImage, the source photo) for comparison. The
 * reply's data carries sign, retry flag, live rate and similarity.
 */
public class UploadRequests {

    public static void uploadWithSourceImage(String url, String srcPhotoType, String srcPhotoStr, boolean idNoVerified, String videoPath,
                                             Call2.LegacyCallback<ComparisonResponse> callback) {
        // The compare type is fixed to "sourceImage" here, and the photo type and Base64 photo are
        // added after construction.
        UploadParams params = new UploadParams("sourceImage", videoPath);
        params.srcPhotoType = srcPhotoType;
        params.srcPhotoStr = srcPhotoStr;
        post(url, params, callback);
    }

    public static void upload(String url, String compareType, String videoPath, boolean userInfoEncrypted,
                              Call2.LegacyCallback<ComparisonResponse> callback) {
        post(url, new UploadParams(compareType, videoPath), callback);
    }

    private static void post(String url, UploadParams params, Call2.LegacyCallback<ComparisonResponse> callback) {
        // The order number is read from params, so query and body carry the same value. The url
        // must not already contain a query, since "?" is appended directly.
        HttpRequest request = Http.post(url + "?Tag_orderNo=" + params.orderNo + "&csrfToken=" + RequestParams.getCsrfToken());
        request.setBody(params);
        request.enqueue(ComparisonResponse.class, callback);
    }

    public static class UploadParams extends RequestParams {
        /**
         * Set when the object is built, before the constructor body runs.
         */
        public String orderNo = getOrderNo();
        public String compareType;
        public String video;
        public String srcPhotoType;
        public String srcPhotoStr;

        public UploadParams(String compareType, String videoPath) {
            this.compareType = compareType;
            // readBase64 returns null if the file cannot be read, so the body may go out with no
            // video rather than the call throwing.
            this.video = VideoCompareRequests.readBase64(videoPath);
        }
    }

    public static class ComparisonResponse extends BaseResponse<ComparisonData> {
    }

    public static class ComparisonData extends VideoCompareRequests.VideoCompareData {
    }
}
