/*
 * Builds and posts an image request. requestLogin picks one of three params classes, appends that
 * object's orderNo to the path as a Tag_orderNo pair, and enqueues a POST with ImageResult as the
 * reply type. Each params constructor copies the static RequestParams.orderNo at that moment, so
 * the value must be set before the call. ImageResult wraps ImageData, whose fields are all
 * strings.
 */
package app.face.request;

import common.model.BaseParams;
import common.model.BaseResponse;
import net.garrobex.Call2;
import net.garrobex.Http;
import net.garrobex.HttpRequest;

public class ImageRequest {
    /**
     * compareType must not be null. "none" always sends DefaultImageParams. Otherwise initialized
     * takes priority over the compareType value, and an unknown compareType returns without
     * calling back.
     */
    public static void requestLogin(String path, String compareType, boolean initialized, boolean idNoVerified, Call2.LegacyCallback<ImageResult> callback) {
        BaseParams s = null;
        String url = null;
        if(!compareType.equals("none")) {
            if(initialized) {
                SourceImageParams s01 = new SourceImageParams();
                s = s01;
                // The tag is joined with "&", so path is expected to carry a query string already:
                // path "/img?a=1" with orderNo "42" gives "/img?a=1&Tag_orderNo=42". A null
                // orderNo is appended as the text "null".
                url = new StringBuilder().append(path).append("&Tag_orderNo=").append(s01.orderNo).toString();
            }else if(compareType.equals("idCard")) {
                IdCardImageParams s2 = new IdCardImageParams();
                s = s2;
                url = new StringBuilder().append(path).append("&Tag_orderNo=").append(s2.orderNo).toString();
            }else if(compareType.equals("sourceImage")) {
                // In "sourceImage" mode, idNoVerified picks the full image set over the default one.
                if(idNoVerified) {
                    IdCardImageParams s3 = new IdCardImageParams();
                    s = s3;
                    url = new StringBuilder().append(path).append("&Tag_orderNo=").append(s3.orderNo).toString();
                }else {
                    DefaultImageParams s4 = new DefaultImageParams();
                    s = s4;
                    url = new StringBuilder().append(path).append("&Tag_orderNo=").append(s4.orderNo).toString();
                }
            }else {
                return;
            }
        }else {
            DefaultImageParams s5 = new DefaultImageParams();
            s = s5;
            url = new StringBuilder().append(path).append("&Tag_orderNo=").append(s5.orderNo).toString();
        }

        // Reached only with both s and url set, because the unknown-compareType branch returns
        // before this point.
        HttpRequest request = Http.post(url);
        request.setParams(s);
        request.enqueue(ImageResult.class, callback);
    }

    /**
     * Chosen whenever initialized is true and compareType is not "none", whatever the other flags
     * are.
     */
    public static class SourceImageParams extends BaseParams {
        public String orderNo;
        public SourceImageParams() {
            RequestParams.getDeviceInfo();
            RequestParams.getAppVersion();
            this.orderNo = RequestParams.getOrderNo();
            RequestParams.getScene();
            RequestParams.getSignature();
        }
    }
    /**
     * Chosen for "idCard" when initialized is false, and for "sourceImage" when idNoVerified is
     * true.
     */
    public static class IdCardImageParams extends BaseParams {
        public String orderNo;
        public IdCardImageParams() {
            RequestParams.getDeviceInfo();
            RequestParams.getAppVersion();
            this.orderNo = RequestParams.getOrderNo();
            RequestParams.getUserName();
            RequestParams.getBackImage();
            RequestParams.getIdNo();
            RequestParams.getEncryptedKey();
            RequestParams.getSignature();
        }
    }
    /**
     * Chosen for "none", and for "sourceImage" when idNoVerified is false.
     */
    public static class DefaultImageParams extends BaseParams {
        public String orderNo;
        public DefaultImageParams() {
            RequestParams.getDeviceInfo();
            RequestParams.getAppVersion();
            this.orderNo = RequestParams.getOrderNo();
            RequestParams.getSignature();
        }
    }

    public static class ImageResult extends BaseResponse<ImageData> {
    }

    /**
     * width, height and sizeBytes arrive as strings, so callers must parse them before doing
     * arithmetic.
     */
    public static class ImageData implements java.io.Serializable {
        public String imageId;
        public String url;
        public String width;
        public String height;
        public String sizeBytes;
        public String format;
    }
}
