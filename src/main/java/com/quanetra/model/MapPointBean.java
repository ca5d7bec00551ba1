package com.quanetra.model;

/**
 * A way point of the page's JSON list.
 */
public class MapPointBean {
    /**
     * Kept as strings; callers must parse them into numbers.
     */
    public String latitude;
    public String longitude;

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
