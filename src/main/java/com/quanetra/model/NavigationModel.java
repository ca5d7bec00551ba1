package com.quanetra.model;

/**
 * One point of the navigation path sent to the page with naviPath.
 */
public class NavigationModel {
    public float heading;
    public float speed;
    public double latitude;
    public double longitude;
}
