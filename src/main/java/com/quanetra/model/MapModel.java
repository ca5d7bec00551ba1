/*
 * Holds values as LocationHelper copies them from an Android Location. Coordinates are in degrees,
 * accuracy and altitude in metres (altitude narrowed to float), and time in milliseconds since the
 * epoch.
 */
package com.quanetra.model;

/**
 * One location fix sent to the page with setCoor.
 */
public class MapModel {
    public double longitude;
    public double latitude;
    public float accuracy;
    public float altitude;
    public long time;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getAltitude() {
        return altitude;
    }

    public long getTime() {
        return time;
    }
}
