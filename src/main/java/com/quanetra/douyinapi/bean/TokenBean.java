/*
 * Gson fills these from the JSON keys access_token and open_id.
 */
package com.quanetra.douyinapi.bean;

import com.google.gson.annotations.SerializedName;

public class TokenBean {
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("open_id")
    public String openId;
}
