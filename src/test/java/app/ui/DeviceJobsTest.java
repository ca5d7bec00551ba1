/*
 * Tests the bridge's device functions against the recorded page, the shadowed system services and
 * a MockWebServer. The areas covered are device id and clipboard, cache size, phone, app and store
 * launches, the offline page, downloads, base64 images, voice memos, cookies and page-source
 * logging. Permission-gated calls are mostly run twice, once declined through answerPermissions
 * and once granted beforehand. The page messages, toasts or started intents show which path ran.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** exitAPP has no test: it calls System.exit, which would end the test JVM. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends BridgeTestBase {

    @Test
    public void deviceIdAndClipboard() {
        String id = bridge.deviceId();
        assertFalse(id.isEmpty());
        // The id is stable across calls.
        assertEquals(id, bridge.deviceId());
        bridge.copy("hello");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cacheSizeInMegabytesAndClear() throws Exception {
        File dir = new File(app.getCacheDir(), "smart_hr/img");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.bin"))) {
            // 1536 KiB is 1.5 MiB, so the cache size reported in megabytes is 1.5.
            out.write(new byte[1536 * 1024]);
        }
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a comma as decimal separator
        try {
            // Expects a point even under a comma locale, so the size is formatted independently of
            // the default locale.
            assertEquals("1.5", bridge.getCache());
        } finally {
            Locale.setDefault(locale);
        }
        bridge.clearCache();
        // An emptied cache still shows one decimal.
        assertEquals("0.0", bridge.getCache());
    }

    @Test
    public void devicePermissionTellsThePage() {
        bridge.devicePermission();
        // The first argument stays 4 while the second goes from 0 when denied to 1 once
        // READ_PHONE_STATE is granted, with no second prompt.
        answerPermissions(false);
        assertEquals("javascript:configAuthSate(4,0)", last());
        grant(Manifest.permission.READ_PHONE_STATE);
        bridge.devicePermission();
        idle();
        assertEquals("javascript:configAuthSate(4,1)", last());
    }

    @Test
    public void jumpOfflineShowsTheErrorPage() {
        // Attaches the activity's own WebViewClient to the recording view before jumping.
        bridge.webView.setWebViewClient(activity.webViewClient);
        bridge.jump("http://127.0.0.1/x");
        idle();
        // While online, the jump loads no data page.
        assertNull(shadowOf(bridge.webView).getLastLoadDataWithBaseURL());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same jump loads HTML data that contains -1.
        shadowOf(cm).setActiveNetworkInfo(null);
        bridge.jump("http://127.0.0.1/x");
        idle();
        assertTrue(shadowOf(bridge.webView).getLastLoadDataWithBaseURL().data.contains("-1"));
    }

    @Test
    public void phoneDialsOnlyWithThePermission() {
        bridge.phone("10086");
        idle();
        Intent asked = shadowOf(activity).getNextStartedActivity();
        // Without CALL_PHONE no dial intent may start, though a permission request may.
        assertTrue(asked == null || !Intent.ACTION_DIAL.equals(asked.getAction()));
        grant(Manifest.permission.CALL_PHONE);
        bridge.phone("10086");
        idle();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    /**
     * Also registers a launcher activity named Main under the package, so a launch-intent lookup
     * for it resolves.
     */
    @Override
    void install(String packageName) {
        super.install(packageName);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".Main";
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, resolve);
    }

    @Test
    public void openAppAndTaobao() {
        // openApp gives 1 for a package that is not installed and 0 once it is. A missing store
        // app sends the link to its market details page instead.
        assertEquals(1, bridge.openApp("com.example.other"));
        bridge.goTb("taobao://item/1");
        assertEquals("market://details?id=com.taobao.taobao", shadowOf(activity).getNextStartedActivity().getDataString());

        install("com.example.other");
        assertEquals(0, bridge.openApp("com.example.other"));
        // This start is recorded on the application's shadow, not the activity's.
        assertEquals(new ComponentName("com.example.other", "com.example.other.Main"), shadowOf(app).getNextStartedActivity().getComponent());
        install("com.taobao.taobao");
        bridge.goTb("taobao://item/1");
        Intent tb = shadowOf(app).getNextStartedActivity();
        assertEquals("com.taobao.taobao", tb.getPackage());
        assertEquals("taobao://item/1", tb.getDataString());
    }

    @Test
    public void downloadsReportVideoProgressAndResultForEachDownloadAndSaveImages() throws Exception {
        bridge.downVideo("http://127.0.0.1/a.mp4");
        // Denied storage is reported with first argument 2 and second 0.
        answerPermissions(false);
        assertEquals("javascript:configAuthSate(2,0)", last());

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        MockWebServer server = new MockWebServer();
        byte[] video = new byte[64 * 1024];
        // Two equal 64 KiB bodies, one per download in the loop; the image gets its own response
        // later.
        server.enqueue(new MockResponse().setBody(new Buffer().write(video)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(video)));
        server.start();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            String url = server.url("/v/" + name).toString();
            // Cleared each round, so page.get(0) is this download's first message.
            page.clear();
            bridge.downVideo(url);
            if (name.equals("a.mp4")) {
                // the first grant continues the job
                answerPermissions(true);
            }
            // Waits about two seconds at most for the result message, running the looper
            // meanwhile.
            waitFor(() -> last() != null && last().startsWith("javascript:downVideoResult"));
            assertTrue(page.get(0).startsWith("javascript:downVideoProgress(" + JSONObject.quote(url) + ","));
            File file = new File(android.os.Environment.getExternalStorageDirectory(), "Download/" + name);
            // The file is saved under Download with the URL's last segment as its name, and the
            // result ends with an empty string.
            assertEquals("javascript:downVideoResult(" + JSONObject.quote(url) + "," + JSONObject.quote(file.getPath()) + ",\"\")", last());
            waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
            // The saved file holds all 65,536 bytes.
            assertEquals(video.length, file.length());
        }
        server.enqueue(new MockResponse().setBody("png"));
        page.clear();
        // Reset so a toast left over from the video rounds cannot satisfy the wait.
        ShadowToast.reset();
        bridge.downImage(new String[]{server.url("/i/c.png").toString()});
        waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // The body "png" is three bytes long. The saved file must match, and image downloads send
        // nothing to the page.
        assertEquals(3, new File(android.os.Environment.getExternalStorageDirectory(), "Download/c.png").length());
        assertTrue(page.isEmpty());
        server.shutdown();
    }

    @Test
    public void base64ImageIsSavedOrRefused() {
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A data URL with a base64 payload is decoded and saved, and the next call shows a string
        // without one is refused.
        bridge.downBase64Image("data:image/png;base64," + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP));
        idle();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        bridge.downBase64Image("%%%");
        idle();
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordSendsTheMemoInBase64OrTheMicrophoneError() throws Exception {
        bridge.stopRecord(); // nothing has been recorded
        idle();
        assertTrue(page.isEmpty());
        bridge.startRecord();
        answerPermissions(false);
        // Denying the recording permissions sends a single error message to the page.
        assertEquals("javascript:recordError('请打开录音权限/文件存储权限')", last());

        grant(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        bridge.startRecord();
        idle();
        assertTrue(bridge.recording);
        // Overwrites the recording file with three known bytes, so the base64 sent on stop can be
        // checked exactly.
        Files.write(new File(bridge.recordFilePath).toPath(), new byte[]{7, 8, 9});
        bridge.stopRecord();
        idle();
        assertEquals("javascript:finishRecord('" + Base64.encodeToString(new byte[]{7, 8, 9}, Base64.NO_WRAP) + "')", last());

        bridge.startRecord();
        idle();
        page.clear();
        bridge.cancleRecord();
        idle();
        // Cancel drops the recorder without sending anything. A second cancel with nothing
        // recording leaves it null and throws nothing.
        assertNull(bridge.recorder);
        assertTrue(page.isEmpty());
        bridge.cancleRecord(); // nothing is recording
        assertNull(bridge.recorder);
    }

    @Test
    public void loginSuccessAcceptsCookiesASecondLater() {
        CookieManager.getInstance().setAcceptCookie(false);
        bridge.loginSuccess();
        // Cookies are re-enabled only after a one-second delay, so the looper is advanced by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(CookieManager.getInstance().acceptCookie());
    }

    @Test
    public void pageSourceIsLogged() {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Captures stdout with autoflush; the finally block restores it so a failure does not
        // leave output redirected.
        System.setOut(new PrintStream(log, true));
        try {
            bridge.getSource("<p>1</p>");
        } finally {
            System.setOut(out);
        }
        assertEquals("html:<p>1</p>", log.toString().trim());
    }
}
