/*
 * Drives MainActivity and the classes around it on Robolectric's paused main looper: the consent
 * dialog and SDK start, the start-up overlay, URLs opened from pushes, the back-press exit,
 * keyboard state, the file chooser, full-screen video, agreement links and the push receiver's
 * notifications. Delayed work only runs when idle() moves the main-looper clock, so each idle
 * value is chosen to pass a delay the activity posts. Static settings such as
 * AppConfig.useVideoSplash outlive a test, which is why the test that changes one restores it in a
 * finally block.
 */
package com.quanetra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.config.AppConfig;
import app.dialog.AgreementDialog;
import app.dialog.AgreementSpan;
import app.ui.AdFragment;
import app.ui.WebJsBridge;
import app.util.PreferenceHelper;
import app.util.SpHelper;

import com.quanetra.MyWebApplication;
import com.quanetra.jpush.MyReceiver;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start and resume, so the WebView and bridge exist
     * when this returns.
     */
    MainActivity start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due by then.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * This is the last string passed to loadUrl, so it also shows the latest javascript: call the
     * activity made into the page.
     */
    static String lastUrl(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void consentDialogGatesCallsAndAgreeStartsTheSdks() {
        // No consent is stored yet, so the app starts without it.
        MainActivity activity = start(new Intent(app, MainActivity.class));
        WebJsBridge bridge = activity.jsInterface;
        // Before consent, this bridge call is answered within 100 ms by the page callback
        // configAuthSate with arguments 1 and 0.
        bridge.getCoor();
        idle(100);
        assertEquals("javascript:configAuthSate(1,0)", lastUrl(activity));
        // The dialog appears only after a delay; 100 + 3000 ms passes it, and the SDKs are still
        // not started while it shows.
        idle(3000);
        AgreementDialog dialog = (AgreementDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(MyWebApplication.getInstance().sdkInitialized);

        // The view is found by its raw id; clicking it stores UseHadAllowClause, starts the SDKs,
        // fills regId and tells the page through userAllowClause().
        dialog.findViewById(0x7f0900ed).performClick();
        idle(100);
        assertEquals(true, SpHelper.get(app, "UseHadAllowClause", false));
        assertTrue(MyWebApplication.getInstance().sdkInitialized);
        assertFalse(PreferenceHelper.getString(app, "regId").isEmpty());
        // The bridge hands the page the same registration id that was stored under regId.
        assertEquals(PreferenceHelper.getString(app, "regId"), bridge.getApplicationId());
        assertEquals("javascript:userAllowClause()", lastUrl(activity));
        assertFalse(dialog.isShowing());
        // Once consent is stored, the bridge reports that no dialog needs showing.
        assertFalse(bridge.showPrivateDialogIfNeed());
    }

    @Test
    public void storedConsentStartsTheSdksAtLaunchWithoutTheDialog() {
        // Consent is stored before onCreate runs again, so the application starts the SDKs itself
        // at creation.
        SpHelper.put(app, "UseHadAllowClause", true);
        app.onCreate();
        assertTrue(MyWebApplication.getInstance().sdkInitialized);
        start(new Intent(app, MainActivity.class));
        // 3500 ms is past the 3100 ms after which the previous test saw the dialog, so finding no
        // dialog shows it was skipped.
        idle(3500);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void skippingTheOverlayOpensThePushedUrlInMainActivity() {
        Bundle push = new Bundle();
        push.putString("url", "http://127.0.0.1/news/1");
        // The push bundle rides under AppConfig.pushExtraKey with the URL to open.
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra(AppConfig.pushExtraKey, push));
        AdFragment overlay = (AdFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        ((ViewGroup) overlay.getView()).getChildAt(0).performClick();
        assertEquals(View.GONE, activity.fragmentContainer.getVisibility());
        Intent open = shadowOf(app).getNextStartedActivity();
        // Other intents can be queued ahead of the one for OpenPushActivity, so the queue is read
        // until that one comes up.
        while (!open.getComponent().getClassName().equals(OpenPushActivity.class.getName())) {
            open = shadowOf(app).getNextStartedActivity();
        }
        // OpenPushActivity starts a new MainActivity, which comes up with the overlay hidden and
        // loads the pushed URL.
        Robolectric.buildActivity(OpenPushActivity.class, open).setup();
        MainActivity pushed = start(shadowOf(app).getNextStartedActivity());
        assertEquals(View.GONE, pushed.fragmentContainer.getVisibility());
        assertEquals("http://127.0.0.1/news/1", lastUrl(pushed));
    }

    @Test
    public void overlayHidesByItselfAfterItsTime() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        assertEquals(View.VISIBLE, activity.fragmentContainer.getVisibility());
        // 3100 ms with no input is enough for the overlay to hide by itself.
        idle(3100);
        assertEquals(View.GONE, activity.fragmentContainer.getVisibility());
    }

    @Test
    public void videoSplashWhenConfiguredLoadsThePageAfterIt() {
        // The flag is static, so the finally block puts it back for the tests that follow.
        AppConfig.useVideoSplash = true;
        try {
            MainActivity activity = start(new Intent(app, MainActivity.class));
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof app.ui.VideoFragment);
            // With the video splash the bridge is not yet created, and the page load waits until
            // after the splash; 600 ms of idling is enough.
            assertNull(activity.jsInterface);
            idle(600);
            assertEquals(AppConfig.baseUrl, lastUrl(activity));
        } finally {
            AppConfig.useVideoSplash = false;
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // The first press only shows the press-again toast; the second follows without the clock
        // moving, so it falls inside the two-second window and finishes the activity.
        activity.onBackPressed();
        assertEquals("再按一次返回键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void keyboardStateFollowsTheVisibleHeight() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth();
        int height = root.getHeight();
        // A window twice the visible height is one whose lower half the keyboard covers.
        root.layout(0, 0, width, height * 2);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        // The bridge reports 1 once the window is taller than its visible area, and 0 when the two
        // match again.
        assertEquals(1, activity.jsInterface.getKeyBoardState());
        root.layout(0, 0, width, height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, activity.jsInterface.getKeyBoardState());
    }

    @Test
    public void fileChooserHandsThePickedUriOrNullToThePage() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        // Each slot holds one callback's result; slot 1 is preset to an empty array, so a null
        // there proves its callback ran with null rather than never running.
        Uri[][] got = new Uri[2][];
        chrome.onShowFileChooser(activity.webView, value -> got[0] = value, null);
        // The chooser is started for a result; an OK result with data hands the page a one-element
        // array holding the picked Uri.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        Uri picked = Uri.parse("content://media/external/file/7");
        activity.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, got[0][0]);

        got[1] = new Uri[0];
        chrome.onShowFileChooser(activity.webView, value -> got[1] = value, null);
        // A cancelled result with no data hands the page null.
        activity.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertNull(got[1]);
    }

    @Test
    public void fullScreenVideoTakesTheContainerInLandscapeAndGivesItBack() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        ViewGroup full = activity.findViewById(R.id.fullscreen_custom_content);
        boolean[] hidden = new boolean[1];
        // The custom view moves into the full-screen container, the WebView is hidden and the
        // screen turns landscape; hiding it undoes all three and calls the custom view's callback.
        chrome.onShowCustomView(new View(activity), () -> hidden[0] = true);
        assertEquals(1, full.getChildCount());
        assertEquals(View.GONE, activity.webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        chrome.onHideCustomView();
        assertEquals(0, full.getChildCount());
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void agreementLinkOpensItsPageWithTheBridge() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // Clicking the span, even with a null view, starts a page that carries a title extra.
        new AgreementSpan(activity, AppConfig.baseUrl + "useragreement?id=3").onClick(null);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("隐私条款", open.getStringExtra("title"));
        CopyrightActivity page = Robolectric.buildActivity(CopyrightActivity.class, open).setup().get();
        WebView pageView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(pageView).getJavascriptInterface("ykAPP") instanceof WebJsBridge);

        JsUpWxProject mini = Robolectric.buildActivity(JsUpWxProject.class).setup().get();
        // JsUpWxProject loads its homeUrl into the WebView with id jsBrage_wv.
        assertEquals(mini.homeUrl, shadowOf((WebView) mini.findViewById(R.id.jsBrage_wv)).getLastLoadedUrl());
    }

    /**
     * Builds a broadcast with alert text and a JSON-or-not extra, which the receiver reads from
     * these keys.
     */
    static Intent push(String action, String extra) {
        Intent intent = new Intent(action);
        intent.putExtra("cn.jpush.android.ALERT", "hello");
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        return intent;
    }

    @Test
    public void pushNotificationTapOpensThePushedUrl() {
        MyReceiver receiver = new MyReceiver();
        // A received push posts a notification whose tap intent targets OpenPushActivity with the
        // URL from the JSON extra.
        receiver.onReceive(app, push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"url\":\"http://127.0.0.1/p/2\"}"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(OpenPushActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("http://127.0.0.1/p/2", tap.getStringExtra("url"));

        // A notification without alert text is dropped.
        Intent silent = push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "not json");
        silent.removeExtra("cn.jpush.android.ALERT");
        receiver.onReceive(app, silent);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // An extra that is no JSON keeps the last url.
        receiver.onReceive(app, push("cn.jpush.android.intent.NOTIFICATION_OPENED", "not json"));
        assertEquals("http://127.0.0.1/p/2", shadowOf(app).getNextStartedActivity().getStringExtra("url"));

        // A later notification leaves the earlier one's tap working.
        idle(5);
        receiver.onReceive(app, push("cn.jpush.android.intent.NOTIFICATION_RECEIVED", "{\"url\":\"http://127.0.0.1/p/3\"}"));
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
    }

    @Test
    public void aPushWithoutExtraToTheManifestReceiverStillShows() {
        Intent bare = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtra("cn.jpush.android.ALERT", "bare");
        // Sent as a broadcast, the intent reaches the receiver declared in the manifest; idling
        // delivers it.
        app.sendBroadcast(bare);
        idle(10);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("bare", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With no extra at all, the notification still shows the alert text and its tap intent
        // carries no url.
        assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));
    }
}
