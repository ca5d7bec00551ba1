/*
 * Holds the face() values as plain strings. Each getter returns its field unchanged, or null when
 * the field was never set.
 */
package com.quanetra.model;

/**
 * The page's face() JSON.
 */
public class FaceBean {
    public String faceId;
    public String orderNo;
    public String appId;
    public String appVersion;
    public String nonce;
    public String userId;
    public String sign;
    public String licence;

    public String getFaceId() {
        return faceId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getNonce() {
        return nonce;
    }

    public String getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public String getLicence() {
        return licence;
    }
}
