package com.base.model;

/**
 * The EXTRA JSON of a push message.
 */
public class PushExtra {
    /**
     * The url a push message opens; null when the JSON lacks it.
     */
    public String url;

    public String getUrl() {
        return url;
    }
}
