// Stand-in for the stat SDK's on/off switch.
package app.analytics;

public class ServiceState {
    public static boolean enabled;

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
