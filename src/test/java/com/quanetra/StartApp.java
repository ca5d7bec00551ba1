/*
 * Runs the app as a command-line harness: one test launches MainActivity from the package's
 * launcher intent and calls the ykAPP methods named in start.args, printing what the app does
 * after each. Before that, startServer brings up a MockWebServer answered by answer(), a
 * FaceServer and a VideoUploadServer, and publishes their URLs as quanetra.* system properties.
 * Watch advances the main looper in 100 ms steps, reports what appears and answers permission
 * requests. answer() is public so other tests' dispatchers can fall back on it.
 */
package com.quanetra;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.quanetra.main.MainActivity;
import com.webank.faceserver.FaceServer;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import server.VideoUploadServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: `mvn -B -q test -Dtest=StartApp -Dstart.args="name arg ...; name arg ..."` runs the
 * app under Robolectric against a server on this machine, launches MainActivity through its
 * launcher intent and calls each listed ykAPP method as the page would, printing what follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Serves pages, the login endpoint and the Douyin API through answer(); shut down at the end
     * of start().
     */
    static MockWebServer server;
    static VideoUploadServer uploads;
    static FaceServer faceServer;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start();
        // These are set before the app starts; the Douyin property is the same server under
        // /douyin/.
        System.setProperty("quanetra.server", server.url("/").toString());
        faceServer = new FaceServer(0);
        System.setProperty("quanetra.faceServer", faceServer.url());
        System.setProperty("quanetra.douyinServer", server.url("/douyin/").toString());
        uploads = new VideoUploadServer();
        System.setProperty("quanetra.uploadServer", uploads.url());
    }

    /** The app's server, answering from the request: the page, the one-pass login and Douyin's open API. */
    public static MockResponse answer(RecordedRequest request) {
        okhttp3.HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        // The phone returned is the hash code of the request body, so a given body always yields
        // the same number.
        if (path.endsWith("/api/login/quickPass")) {
            String body = request.getBody().readUtf8();
            return new MockResponse().setBody("{\"code\":200,\"result\":{\"data\":{\"phone\":\"" + body.hashCode() + "\"}}}");
        }
        if (path.contains("/oauth/access_token/")) {
            // Both values come from the code query parameter, e.g. code=c1 gives access_token t-c1
            // and open_id o-c1.
            String code = url.queryParameter("code");
            return new MockResponse().setBody("{\"data\":{\"access_token\":\"t-" + code + "\",\"open_id\":\"o-" + code + "\"},\"message\":\"success\"}");
        }
        if (path.contains("/oauth/userinfo/")) {
            // Echoes the open_id query parameter with the nickname "user".
            return new MockResponse().setBody("{\"open_id\":\"" + url.queryParameter("open_id") + "\",\"nickname\":\"user\"}");
        }
        // Anything else gets a minimal HTML page naming the path, e.g.
        // <html><body>/index</body></html> for /index.
        return new MockResponse().setBody("<html><body>" + path + "</body></html>");
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("application: " + app.getClass().getName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        System.out.println("loaded: " + web.getLastLoadedUrl() + " referer=" + web.getLastAdditionalHttpHeaders().get("referer"));
        Object bridge = web.getJavascriptInterface("ykAPP");
        System.out.println("ykAPP registered: " + (bridge != null ? bridge.getClass().getName() : "no"));
        // Reports whether a fragment sits in the container and whether the container is visible.
        Fragment overlay = activity.getSupportFragmentManager().findFragmentById(com.quanetra.main.R.id.fragment_container);
        System.out.println("overlay: " + (overlay == null ? "none" : overlay.getClass().getSimpleName())
                + (activity.fragmentContainer.getVisibility() == View.VISIBLE ? " (showing)" : " (hidden)"));
        Watch watch = new Watch(activity);
        // Four seconds of looper time let the launch settle before the first call.
        watch.run(4000);
        String args = System.getProperty("start.args", "").trim();
        // Calls are split on semicolons with any surrounding spaces, and words on whitespace. For
        // example, "getCoor; deny; scan" calls getCoor, switches later permission answers to deny,
        // then calls scan; an empty property makes no calls.
        for (String call : args.isEmpty() ? new String[0] : args.split("\\s*;\\s*")) {
            String[] words = call.split("\\s+");
            if (words[0].equals("deny")) {
                System.out.println("> later permission requests are answered: deny");
                watch.allow = false;
                continue;
            }
            System.out.println("> ykAPP." + words[0] + Arrays.toString(Arrays.copyOfRange(words, 1, words.length)));
            System.out.println("  returned: " + invoke(bridge, words[0], Arrays.copyOfRange(words, 1, words.length)));
            // Each call gets three seconds of looper time for its effects to show.
            watch.run(3000);
        }
        server.shutdown();
        uploads.stop();
        faceServer.stop();
    }

    static Object invoke(Object bridge, String name, String[] args) throws Exception {
        for (Method m : bridge.getClass().getMethods()) {
            // Takes the first public method whose name and parameter count match and that carries
            // @JavascriptInterface, so only methods the page could call are reachable.
            if (m.getName().equals(name) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[args.length];
                Class<?>[] types = m.getParameterTypes();
                for (int i = 0; i < args.length; i++) {
                    // The word null is passed as null. Other words are converted by parameter
                    // type: int, double and boolean are parsed, String[] is split on commas ("a,b"
                    // gives {"a","b"}), and anything else is passed as the word.
                    String a = args[i].equals("null") ? null : args[i];
                    values[i] = types[i] == int.class ? Integer.parseInt(a) : types[i] == double.class ? Double.parseDouble(a)
                            : types[i] == boolean.class ? Boolean.parseBoolean(a) : types[i] == String[].class ? a.split(",") : a;
                }
                return m.invoke(bridge, values);
            }
        }
        // Returned rather than thrown, so an unknown name is printed as the result and the run
        // goes on.
        return "no such ykAPP method";
    }

    /**
     * Runs the main looper in steps, printing each page load, activity, dialog and toast; plays the
     * system's permission dialog, answering each request "allow" (or "deny") and handing the answer
     * back to the activity.
     */
    static class Watch {
        final MainActivity activity;
        String url;
        /**
         * The last dialog, toast text and permission request already reported; each step compares
         * against them so each is printed once.
         */
        Dialog dialog;
        CharSequence toast;
        /**
         * Set to false by a deny entry and left false for the rest of the run.
         */
        boolean allow = true;
        ShadowActivity.PermissionsRequest asked;

        Watch(MainActivity activity) {
            this.activity = activity;
            url = shadowOf(activity.webView).getLastLoadedUrl();
        }

        void run(long millis) throws InterruptedException {
            // Each step advances the main looper by 100 ms of fake time, so run(4000) is 40 steps;
            // the short real sleep gives background threads a chance to post their results.
            for (long t = 0; t < millis; t += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(5);
                // If the activity's WebView is gone, the old URL is kept and no load is reported.
                String now = activity.webView == null ? url : shadowOf(activity.webView).getLastLoadedUrl();
                if (!Objects.equals(now, url)) {
                    System.out.println("  page loaded: " + (url = now));
                }
                // Reading from the application's shadow removes the intent, so each started
                // activity is printed once.
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) {
                    System.out.println("  opened: " + (started.getComponent() != null ? started.getComponent().getClassName() : started) + " " + started.getExtras());
                }
                if (ShadowDialog.getLatestDialog() != dialog) {
                    dialog = ShadowDialog.getLatestDialog();
                    System.out.println("  dialog: " + dialog.getClass().getSimpleName());
                }
                if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
                    System.out.println("  toast: " + (toast = ShadowToast.getTextOfLatestToast()));
                }
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                // getLastRequestedPermission keeps returning the same request, so a request is
                // answered only when it differs from the last one answered.
                if (request != null && request != asked) {
                    asked = request;
                    System.out.println("  permissions asked: " + Arrays.toString(request.requestedPermissions) + " answered: " + (allow ? "allow" : "deny"));
                    // A new int array holds zeros, which equal PERMISSION_GRANTED, so allowing
                    // needs only the grant while denying fills each slot with PERMISSION_DENIED.
                    int[] results = new int[request.requestedPermissions.length];
                    if (allow) {
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                    } else {
                        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                    }
                    // The answer returns as the result of the system's request-permissions intent,
                    // with the requested names and their results as extras.
                    shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
                            Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                }
            }
        }
    }
}
