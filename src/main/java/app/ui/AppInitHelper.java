package app.ui;

/**
 * Made by MainActivity.initSetting; holds no setup of its own.
 */
public class AppInitHelper {
}
