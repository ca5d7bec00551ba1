/*
 * Fetches the digits for number mode with the same parameter object as FaceVerifyRequests, so
 * order number, compare type and retry travel the same way. IdCardData inherits the single content
 * field, so the digits arrive in data.content.
 */
package app.face.request;

import common.model.BaseResponse;
import net.garrobex.Call2;
import net.garrobex.Http;
import net.garrobex.HttpRequest;

/**
 * Fetches the four digits the user reads aloud in number mode (for example "5 2 8 1").
 */
public class IdCardRequests {

    public static void fetchLips(String url, String compareType, String retry, boolean userInfoEncrypted, boolean idNoVerified,
                                 Call2.LegacyCallback<IdCardResponse> callback) {
        FaceVerifyRequests.FaceVerifyParams params = new FaceVerifyRequests.FaceVerifyParams();
        params.compareType = compareType;
        params.retry = retry;
        HttpRequest request = Http.get(url);
        request.setParams(params);
        request.enqueue(IdCardResponse.class, callback);
    }

    public static class IdCardResponse extends BaseResponse<IdCardData> {
    }

    public static class IdCardData extends FaceVerifyRequests.FaceVerifyData {
    }
}
