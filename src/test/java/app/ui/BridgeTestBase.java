/*
 * Shared setup for bridge tests. The clause is accepted and the SDKs are started before
 * MainActivity is built. Then the bridge's WebView is swapped for a PageView that records every
 * loaded URL and evaluated script in page. Helpers grant permissions, answer the activity's last
 * permission request, install packages and run the main looper. last returns the newest entry the
 * page received.
 */
package app.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.quanetra.MyWebApplication;
import com.quanetra.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** MainActivity started with the clause accepted; the bridge's page records what it is sent. */
public abstract class BridgeTestBase {
    public final Application app = RuntimeEnvironment.getApplication();
    public MainActivity activity;
    public WebJsBridge bridge;
    public final List<String> page = new ArrayList<>();

    /**
     * Records instead of loading: both overrides only append to the shared list, and the script
     * callback gets null at once so code waiting on it carries on.
     */
    public static class PageView extends WebView {
        final List<String> urls;

        PageView(Context context, List<String> urls) {
            super(context);
            this.urls = urls;
        }

        @Override
        public void loadUrl(String url) {
            urls.add(url);
        }

        @Override
        public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            urls.add(script);
            callback.onReceiveValue(null);
        }
    }

    @Before
    public void startMain() {
        MyWebApplication.getInstance().saveAllowClause();
        MyWebApplication.getInstance().initSdks();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        bridge = activity.jsInterface;
        // Swapped after setup, so everything the bridge sends from here on lands in page.
        bridge.webView = new PageView(activity, page);
        // the launch asks for location, storage and phone; the user declines
        answerPermissions(false);
    }

    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** Answers the activity's last permission request as the user would; the system hands it back. */
    public void answerPermissions(boolean allow) {
        idle();
        // A permission request must already have been made, or this line throws.
        String[] names = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // When allowing, the array stays all zeros, which is PERMISSION_GRANTED; denial fills
        // every slot with PERMISSION_DENIED.
        int[] results = new int[names.length];
        if (allow) {
            // Also grants the permissions to the app, so later permission checks pass.
            grant(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        // Hands the answer back through the activity-result path, with the names and results as
        // extras.
        shadowOf(activity).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(names), Activity.RESULT_OK,
                new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    public static void idle() {
        // Advances the main looper by 100 ms, running posted tasks and short delays.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds (answers from other threads included). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idle plus a 10 ms sleep, then one final idle. It never fails by
        // itself, so the caller's assertions report a timeout.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    public String last() {
        return page.isEmpty() ? null : page.get(page.size() - 1);
    }
}
