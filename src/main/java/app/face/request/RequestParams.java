/*
 * Keeps request fields as process-wide static strings that setters fill and getters read. The
 * params classes in OrderRequest extend this class, and those in ImageRequest call its getters,
 * reading the values at construction. Because the state is static, a setter affects every params
 * object built after it, whichever request type builds it. appendDeviceInfo extends deviceInfo
 * with a suffix unless it already contains "liveImage".
 */
package app.face.request;

import common.log.Logger;
import common.model.BaseParams;

/**
 * Declared abstract with no abstract methods, so it cannot be instantiated itself. The
 * OrderRequest subclasses each add an instance orderNo.
 */
public abstract class RequestParams extends BaseParams {
    public static String orderNo;
    public static String deviceInfo;
    public static String appVersion;
    public static String userId;
    public static String userName;
    public static String backImage;
    public static String idNo;
    public static String encryptedKey;
    public static String appId;
    public static String videoOrientation;
    public static String csrfToken;
    public static String scene;
    public static String signature;
    public static String compareMode;
    public static String idType;
    public static String faceId;

    /**
     * deviceInfo must be set first, since contains on null throws NullPointerException. The guard
     * looks for "liveImage", not for Aliveno itself, so the suffix is added again on each call
     * unless Aliveno contains that text. For example, deviceInfo "d" with Aliveno "liveImage=1"
     * becomes "dliveImage=1" with no separator, and later calls leave it as is.
     */
    public static String appendDeviceInfo(String Aliveno) {
        if(deviceInfo.contains("liveImage")) {
            Logger.info("Param", "already has liveImage info!No need to add!");
            Logger.debug("Param", new StringBuilder().append("deviceInfo=").append(deviceInfo).toString());
        }else {
            String dv = getDeviceInfo();
            Logger.debug("Param", new StringBuilder().append("before deviceInfo=").append(dv).toString());
            Logger.debug("Param", "add liveImage info");
            deviceInfo = new StringBuilder().append(dv).append(Aliveno).toString();
            Logger.debug("Param", new StringBuilder().append("after deviceInfo=").append(deviceInfo).toString());
        }

        return deviceInfo;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getSignature() {
        return signature;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static String getEncryptedKey() {
        return encryptedKey;
    }

    public static String getScene() {
        return scene;
    }

    public static String getIdNo() {
        return idNo;
    }

    public static String getBackImage() {
        return backImage;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static String getVideoOrientation() {
        return videoOrientation;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppId(String appId) {
        RequestParams.appId = appId;
    }

    public static void setSignature(String signature) {
        RequestParams.signature = signature;
    }

    public static void setCsrfToken(String csrfToken) {
        RequestParams.csrfToken = csrfToken;
    }

    /**
     * This replaces deviceInfo wholesale, dropping any suffix from appendDeviceInfo, so the next
     * appendDeviceInfo call adds the suffix again.
     */
    public static void setDeviceInfo(String deviceInfo) {
        RequestParams.deviceInfo = deviceInfo;
    }

    public static void setEncryptedKey(String encryptedKey) {
        RequestParams.encryptedKey = encryptedKey;
    }

    public static void setScene(String scene) {
        RequestParams.scene = scene;
    }

    public static void setIdNo(String idNo) {
        RequestParams.idNo = idNo;
    }

    public static void setBackImage(String backImage) {
        RequestParams.backImage = backImage;
    }

    public static void setUserName(String userName) {
        RequestParams.userName = userName;
    }

    /**
     * Params objects copy orderNo when they are constructed. A new value therefore reaches only
     * requests built after this call.
     */
    public static void setOrderNo(String orderNo) {
        RequestParams.orderNo = orderNo;
    }

    public static void setVideoOrientation(String videoOrientation) {
        RequestParams.videoOrientation = videoOrientation;
    }

    public static void setUserId(String userId) {
        RequestParams.userId = userId;
    }

    public static void setAppVersion(String appVersion) {
        RequestParams.appVersion = appVersion;
    }

    public static String getCsrfToken() {
        return csrfToken;
    }

    public static void setCompareMode(String compareMode) {
        RequestParams.compareMode = compareMode;
    }

    public static void setIdType(String idType) {
        RequestParams.idType = idType;
    }

    public static void setFaceId(String faceId) {
        RequestParams.faceId = faceId;
    }
}
