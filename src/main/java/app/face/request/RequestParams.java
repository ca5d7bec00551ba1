package app.face.request;

import common.log.Logger;
import common.model.BaseParams;

/**
 * All state is static, so every request in the process shares one set of values and the last
 * setter wins. Subclasses copy orderNo when they are constructed.
 */
public abstract class RequestParams extends BaseParams {
    public static String orderNo;
    public static String deviceInfo;
    public static String platform;
    public static String mobile;
    public static String frontImage;
    public static String backImage;
    public static String faceImage;
    public static String liveImage;
    public static String sessionId;
    public static String version;
    public static String channel;
    public static String scene;
    public static String signature;
    public static String compareMode;
    public static String idType;
    public static String faceId;

    /**
     * Appends Aliveno to deviceInfo at most once, using "liveImage" as the marker already present
     * in the string. Throws if deviceInfo is null.
     */
    public static String appendDeviceInfo(String Aliveno) {
        // If Aliveno does not contain "liveImage", a later call sees no marker and appends it
        // again.
        if(deviceInfo.contains("liveImage")) {
            Logger.info("Param", "already has liveImage info!No need to add!");
            Logger.debug("Param", new StringBuilder().append("deviceInfo=").append(deviceInfo).toString());
        }else {
            String dv = getDeviceInfo();
            Logger.debug("Param", new StringBuilder().append("before deviceInfo=").append(dv).toString());
            Logger.debug("Param", "add liveImage info");
            // For example, "dev1" plus "|liveImage=x" gives "dev1|liveImage=x". A second call then
            // leaves it unchanged.
            deviceInfo = new StringBuilder().append(dv).append(Aliveno).toString();
            Logger.debug("Param", new StringBuilder().append("after deviceInfo=").append(deviceInfo).toString());
        }

        return deviceInfo;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static String getSignature() {
        return signature;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getDeviceInfo() {
        return deviceInfo;
    }

    public static String getLiveImage() {
        return liveImage;
    }

    public static String getScene() {
        return scene;
    }

    public static String getFaceImage() {
        return faceImage;
    }

    public static String getBackImage() {
        return backImage;
    }

    public static String getFrontImage() {
        return frontImage;
    }

    public static String getOrderNo() {
        return orderNo;
    }

    public static String getVersion() {
        return version;
    }

    public static String getMobile() {
        return mobile;
    }

    public static String getPlatform() {
        return platform;
    }

    public static void setSessionId(String sessionId) {
        RequestParams.sessionId = sessionId;
    }

    public static void setSignature(String signature) {
        RequestParams.signature = signature;
    }

    public static void setChannel(String channel) {
        RequestParams.channel = channel;
    }

    public static void setDeviceInfo(String deviceInfo) {
        RequestParams.deviceInfo = deviceInfo;
    }

    public static void setLiveImage(String livImage) {
        RequestParams.liveImage = livImage;
    }

    public static void setScene(String scene) {
        RequestParams.scene = scene;
    }

    public static void setFaceImage(String faceImage) {
        RequestParams.faceImage = faceImage;
    }

    public static void setBackImage(String backImage) {
        RequestParams.backImage = backImage;
    }

    public static void setFrontImage(String frontImage) {
        RequestParams.frontImage = frontImage;
    }

    public static void setOrderNo(String orderNo) {
        RequestParams.orderNo = orderNo;
    }

    public static void setVersion(String version) {
        RequestParams.version = version;
    }

    public static void setMobile(String mobile) {
        RequestParams.mobile = mobile;
    }

    public static void setPlatform(String platform) {
        RequestParams.platform = platform;
    }

    public static String getCsrfToken() {
        return channel;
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
