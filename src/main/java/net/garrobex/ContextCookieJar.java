/*
 * Stores cookies in a map keyed by host and returns, for each request, the ones still valid.
 * saveFromResponse merges by name, and loadForRequest filters by expiry and URL match. Both
 * methods lock the instance, so concurrent calls see whole updates.
 */
package net.garrobex;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps the server session: cookies are held in memory per host for the life of the process.
 */
public class ContextCookieJar implements HttpLogger {
    public Context context;
    public final Map<String, List<Cookie>> cookies = new HashMap<>();

    public ContextCookieJar(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> stored = cookies.get(url.host());
        // The merge works on a copy, and the new list replaces the old one, so a stored list is
        // never changed in place.
        List<Cookie> kept = stored == null ? new ArrayList<Cookie>() : new ArrayList<>(stored);
        for (Cookie cookie : list) {
            // An incoming cookie replaces any stored cookie of the same name under that host.
            // Within one response, a later cookie with a repeated name wins.
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (kept.get(i).name().equals(cookie.name())) {
                    kept.remove(i);
                }
            }
            kept.add(cookie);
        }
        cookies.put(url.host(), kept);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> valid = new ArrayList<>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            for (Cookie cookie : stored) {
                // Expired cookies are skipped here but stay in the map. A cookie with no expiry
                // carries OkHttp's far-future maximum date, so it passes. matches also checks the
                // domain, path and secure flag against the URL.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    valid.add(cookie);
                }
            }
        }
        return valid;
    }
}
