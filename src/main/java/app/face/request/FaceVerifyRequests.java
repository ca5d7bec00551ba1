/*
 * Builds a GET request to the face server for a session's action types and hands the typed reply
 * to a callback. FaceVerifyParams supplies the order number, compare type and retry flag as query
 * parameters, and IdCardRequests reuses it for its own fetch. RequestCallback adapts the library's
 * integer error type to the Call2.ErrorType enum before calling the subclass's onFailed.
 */
package app.face.request;

import common.model.BaseResponse;
import net.garrobex.Call2;
import net.garrobex.Http;
import net.garrobex.HttpRequest;

import java.io.IOException;

/**
 * Fetches the session's action types (for example "0", "12") from the face server.
 */
public class FaceVerifyRequests {

    /**
     * The request is queued, so the method returns at once and the reply or failure arrives later
     * through the callback. Only compareType and retry are copied into the parameters.
     */
    public static void fetchActiveTypes(String url, String compareType, boolean isInitialized, boolean idNoVerified, String retry,
                                        RequestCallback<FaceVerifyResponse> callback) {
        FaceVerifyParams params = new FaceVerifyParams();
        params.compareType = compareType;
        params.retry = retry;
        HttpRequest request = Http.get(url);
        request.setParams(params);
        request.enqueue(FaceVerifyResponse.class, callback);
    }

    public static class FaceVerifyParams extends RequestParams {
        /**
         * The initializer runs each time a parameter object is built, so every request reads the
         * order number at that moment.
         */
        public String orderNo = getOrderNo();
        public String compareType;
        public String retry;
    }

    public static class FaceVerifyResponse extends BaseResponse<FaceVerifyData> {
    }

    public static class FaceVerifyData implements java.io.Serializable {
        /**
         * The reply's text payload, for example the action list "0", "12" that
         * VerifyModes.setActiveTypes parses.
         */
        public String content;
    }

    /**
     * A reply callback that hears failures with their ErrorType; start and finish are not needed.
     */
    public abstract static class RequestCallback<T> implements Call2.LegacyCallback<T> {
        /**
         * Receives the mapped enum, with statusCode passed through as errorCode and message as
         * errorMsg.
         */
        public abstract void onFailed(Call2 call, Call2.ErrorType errorType, int errorCode, String errorMsg, IOException exception);

        @Override
        public void onStart(Call2 request) {
        }

        @Override
        public void onError(Call2 request, int errorType, int statusCode, String message, IOException exception) {
            // LOCAL stays the result when no enum constant's code equals the incoming int.
            Call2.ErrorType type = Call2.ErrorType.LOCAL;
            // The loop does not stop at the first match, so if two constants shared a code the
            // later one would win.
            for (Call2.ErrorType value : Call2.ErrorType.values()) {
                if (value.code == errorType) {
                    type = value;
                }
            }
            onFailed(request, type, statusCode, message, exception);
        }

        @Override
        public void onFinish() {
        }
    }
}
