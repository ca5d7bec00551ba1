/*
 * Posts order requests through two entry points. requestIdCard chooses its params class from the
 * check string and AisFaceLiveness, and requestLiveness chooses from the check and identity flags.
 * Each branch builds a RequestParams subclass, logs whether a video is present based on
 * Fexception, and forms the URL from path, "?Tag_orderNo=" and that object's orderNo. The params
 * object is attached with setBody to a POST typed as OrderResult. Because the constructors read
 * static shared state, RequestParams must be filled in before either method runs.
 */
package app.face.request;

import app.liveness.detect.FaceVerifyManager;
import common.log.Logger;
import common.model.BaseResponse;
import net.garrobex.Call2;
import net.garrobex.Http;
import net.garrobex.HttpRequest;

import java.io.File;

public class OrderRequest {
    /**
     * check must not be null. "idCard" with AisFaceLiveness uses IdCardOrderParams, "idCard"
     * without it uses FullOrderParams, and "none" uses PlainOrderParams. Any other value returns
     * before sending anything, so the callback is never invoked.
     */
    public static void requestIdCard(String path, String check, boolean AisFaceLiveness, boolean Fexception, String idCard, String OnLiveness, String identity, String livio, String extra, Call2.LegacyCallback<OrderResult> callback) {
        RequestParams p = null;
        String url = null;
        if(check.equals("idCard")) {
            if(AisFaceLiveness) {
                IdCardOrderParams i = new IdCardOrderParams();
                p = i;
                FaceVerifyManager.getInstance().isInGreyList();
                // When Fexception is false, OnLiveness is passed to new File, which throws
                // NullPointerException on a null path. That aborts the call before any request is
                // made.
                if(Fexception) {
                    Logger.info("livili", "null video");
                }else {
                    File ff = new File(OnLiveness);
                    Logger.info("livili", "has video");
                }

                // new File(idCard) runs in every sending branch, so a null idCard throws
                // NullPointerException and no request is sent.
                File file = new File(idCard);
                // Unlike ImageRequest, the tag is joined with "?", so path should have no query
                // string of its own: "/order" with orderNo "7" gives "/order?Tag_orderNo=7".
                url = new StringBuilder().append(path).append("?Tag_orderNo=").append(i.orderNo).toString();
            }else {
                FullOrderParams p11 = new FullOrderParams();
                p = p11;
                FaceVerifyManager.getInstance().isInGreyList();
                if(Fexception) {
                    Logger.info("livili", "null video");
                }else {
                    File ff = new File(OnLiveness);
                    Logger.info("livili", "has video");
                }

                File file = new File(idCard);
                url = new StringBuilder().append(path).append("?Tag_orderNo=").append(p11.orderNo).toString();
            }
        }else if(check.equals("none")) {
            PlainOrderParams p2 = new PlainOrderParams();
            p = p2;
            FaceVerifyManager.getInstance().isInGreyList();
            if(Fexception) {
                Logger.info("livili", "null video");
            }else {
                File ff = new File(OnLiveness);
                Logger.info("livili", "has video");
            }

            File file = new File(idCard);
            url = new StringBuilder().append(path).append("?Tag_orderNo=").append(p2.orderNo).toString();
        }else {
            return;
        }

        HttpRequest request = Http.post(url);
        request.setBody(p);
        request.enqueue(OrderResult.class, callback);
    }

    /**
     * Branch order matters. A true check always uses IdCardOrderParams whatever identity is,
     * identity alone uses ExtendedOrderParams, and neither gives BasicOrderParams. There is no
     * early return, so every call that gets past the File constructors sends a request.
     */
    public static void requestLiveness(String path, boolean check, String id, String AisFaceLiveness, boolean Fexception, boolean identity, String amp, String livio, String OnLiveness, String idCard, String extra, Call2.LegacyCallback<OrderResult> callback) {
        RequestParams p = null;
        String url = null;
        if(check) {
            IdCardOrderParams i = new IdCardOrderParams();
            p = i;
            FaceVerifyManager.getInstance().isInGreyList();
            // The video path here is livio and the File below is built from amp. A null amp throws
            // NullPointerException, and so does a null livio unless Fexception is true, in both
            // cases before the request is sent.
            if(Fexception) {
                Logger.info("livili", "null video");
            }else {
                File ff = new File(livio);
                Logger.info("livili", "has video");
            }

            File file = new File(amp);
            url = new StringBuilder().append(path).append("?Tag_orderNo=").append(i.orderNo).toString();
        }else if(identity) {
            ExtendedOrderParams p2 = new ExtendedOrderParams();
            p = p2;
            FaceVerifyManager.getInstance().isInGreyList();
            if(Fexception) {
                Logger.info("livili", "null video");
            }else {
                File ff = new File(livio);
                Logger.info("livili", "has video");
            }

            File file = new File(amp);
            url = new StringBuilder().append(path).append("?Tag_orderNo=").append(p2.orderNo).toString();
        }else {
            BasicOrderParams p3 = new BasicOrderParams();
            p = p3;
            FaceVerifyManager.getInstance().isInGreyList();
            if(Fexception) {
                Logger.info("livili", "null video");
            }else {
                File ff = new File(livio);
                Logger.info("livili", "has video");
            }

            File file = new File(amp);
            url = new StringBuilder().append(path).append("?Tag_orderNo=").append(p3.orderNo).toString();
        }

        HttpRequest request = Http.post(url);
        request.setBody(p);
        request.enqueue(OrderResult.class, callback);
    }

    /**
     * orderNo holds the static value copied at construction, so a later setOrderNo does not change
     * a params object already built.
     */
    public static class IdCardOrderParams extends RequestParams {
        public String orderNo;
        public IdCardOrderParams() {
            getCsrfToken();
            getDeviceInfo();
            getAppVersion();
            this.orderNo = getOrderNo();
            getScene();
            getVideoOrientation();
        }
    }
    /**
     * ExtendedOrderParams and FullOrderParams run the same constructor steps. They differ only in
     * which method and branch select them.
     */
    public static class ExtendedOrderParams extends RequestParams {
        public String orderNo;
        public ExtendedOrderParams() {
            getCsrfToken();
            getDeviceInfo();
            getAppVersion();
            this.orderNo = getOrderNo();
            getUserName();
            getBackImage();
            getIdNo();
            getEncryptedKey();
            getVideoOrientation();
        }
    }
    public static class BasicOrderParams extends RequestParams {
        public String orderNo;
        public BasicOrderParams() {
            getCsrfToken();
            getDeviceInfo();
            getAppVersion();
            this.orderNo = getOrderNo();
            getVideoOrientation();
        }
    }
    public static class FullOrderParams extends RequestParams {
        public String orderNo;
        public FullOrderParams() {
            getCsrfToken();
            getDeviceInfo();
            getAppVersion();
            this.orderNo = getOrderNo();
            getUserName();
            getBackImage();
            getIdNo();
            getEncryptedKey();
            getVideoOrientation();
        }
    }
    /**
     * Same steps as BasicOrderParams; PlainOrderParams is picked by requestIdCard for "none", and
     * BasicOrderParams by requestLiveness when neither flag is set.
     */
    public static class PlainOrderParams extends RequestParams {
        public String orderNo;
        public PlainOrderParams() {
            getCsrfToken();
            getDeviceInfo();
            getAppVersion();
            this.orderNo = getOrderNo();
            getVideoOrientation();
        }
    }

    public static class OrderResult extends BaseResponse<OrderData> {
    }

    public static class OrderData implements java.io.Serializable {
        public String portrait;
        public String name;
        public String idNumber;
        public String address;
    }
}
