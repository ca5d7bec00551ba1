/*
 * Wraps a TokenBean read from the response's data field.
 */
package com.quanetra.douyinapi.bean;

public class TokenResponseBean {
    public TokenBean data;
}
