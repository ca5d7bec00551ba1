package com.quanetra.douyinapi.bean;

/**
 * Public fields holding the token and open id. Either may be null until set.
 */
public class TokenBean {
    public String accessToken;
    public String openId;
}
