// Stand-in for the stat SDK (analytics service): events are dropped.
package app.analytics;

import android.content.Context;

import java.util.Properties;

public class StatApi {
    public static void trackEvent(Context context, String event, String label, Properties extra) {
    }

    public static void startService(Context context, String appKey, String version) {
    }
}
