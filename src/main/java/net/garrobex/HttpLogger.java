package net.garrobex;

import okhttp3.CookieJar;

/**
 * Marker type so a logger can be passed where a CookieJar is expected.
 */
public interface HttpLogger extends CookieJar {
}
