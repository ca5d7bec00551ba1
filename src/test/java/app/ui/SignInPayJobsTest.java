/*
 * Covers the bridge's sign-in and payment calls: Alipay sign-in and payment, WeChat payment and
 * sign-in, Douyin, QQ, a one-pass phone login and a mini program launch. Where an SDK would leave
 * the process, a Robolectric shadow replaces it and records what it is given. Where the app calls
 * a server, a MockWebServer answers, through StartApp.answer unless a test needs a special case.
 * Results are read from the page's last script or the latest toast, with waitFor wherever the
 * answer arrives from another thread.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import app.config.AppConfig;
import com.alipay.sdk.app.PayTask;
import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.netease.nis.quicklogin.QuickLogin;
import com.quanetra.MyWebApplication;
import com.quanetra.StartApp;
import com.quanetra.douyinapi.DouYinEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInPayJobsTest extends BridgeTestBase {

    @Test
    public void alipaySignInSendsTheAuthResultOnlyForAFullRequest() throws Exception {
        // The three-argument form sends configAuthLoginResult(2, ...) with an auth result string
        // that begins with success, result code 200 and the given app id.
        bridge.aliLogin("2021001", "2088", "sig");
        waitFor(() -> last() != null);
        assertTrue(last(), last().startsWith("javascript:configAuthLoginResult(2,\"success=true&result_code=200&app_id=2021001&auth_code="));
        page.clear();
        // The single-string form with an empty sign sends nothing. Absence cannot be polled for,
        // so the test sleeps 200 ms to let background work finish, then idles.
        bridge.aliLogin("apiname=com.alipay.account.auth&sign=");
        Thread.sleep(200);
        idle();
        assertTrue(page.isEmpty());
    }

    /** Alipay's cashier, which here records the orders it is handed. */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * Static and never cleared; alipayGetsTheOrder is the only test in this class that
         * installs this shadow.
         */
        static final List<String> orders = new ArrayList<>();

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
            orders.add(orderInfo);
            // The null result is never checked; the test looks only at the order passed through.
            return null;
        }
    }

    @Test
    @Config(shadows = ShadowPayTask.class)
    public void alipayGetsTheOrder() throws Exception {
        bridge.aliPay("app_id=2021001&biz_content={}&sign=x");
        waitFor(() -> !ShadowPayTask.orders.isEmpty());
        assertEquals(List.of("app_id=2021001&biz_content={}&sign=x"), ShadowPayTask.orders);
    }

    /** WeChat's API, which here records the requests it is sent. */
    @Implements(WXAPIFactory.class)
    public static class ShadowWXAPIFactory {
        /**
         * Static and never cleared; the WeChat payment test reads index 0, so it expects to be the
         * first sender through this shadow.
         */
        static final List<BaseReq> sent = new ArrayList<>();

        @Implementation
        protected static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
            // Each IWXAPI returned is a proxy: sendReq calls are recorded, boolean methods answer
            // true and all other methods return null.
            return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (api, method, args) -> {
                if (method.getName().equals("sendReq")) {
                    sent.add((BaseReq) args[0]);
                }
                return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
            });
        }
    }

    @Test
    @Config(shadows = ShadowWXAPIFactory.class)
    public void wechatPayGetsEachValueInItsField() {
        // The arguments arrive as nonce, prepay id, sign, sign type and timestamp. The request
        // holds prepayId "prepay1", nonceStr "nonce1", timeStamp "1700000000", sign "sign1", the
        // fixed package "Sign=WXPay" and the partner id from AppConfig; "MD5" is not checked.
        bridge.wxPayPreNonTimeSign("nonce1", "prepay1", "sign1", "MD5", "1700000000");
        PayReq req = (PayReq) ShadowWXAPIFactory.sent.get(0);
        assertEquals(AppConfig.wechatPartnerId, req.partnerId);
        assertEquals(List.of("prepay1", "nonce1", "1700000000", "sign1", "Sign=WXPay"),
                List.of(req.prepayId, req.nonceStr, req.timeStamp, req.sign, req.packageValue));
    }

    @Test
    public void douyinSignInExchangesTheCodeAndSendsTheUser() throws Exception {
        bridge.tikTokLogin();
        idle();
        assertEquals("未安装抖音", ShadowToast.getTextOfLatestToast());

        MockWebServer server = new MockWebServer();
        List<String> paths = new ArrayList<>();
        server.setDispatcher(new okhttp3.mockwebserver.Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Paths are recorded in order, so paths.get(1) is the second request, the user
                // info call that carries the token from the first.
                paths.add(request.getPath());
                // code=bad fails the token exchange with 500, and open_id o-c2 gets a nickname
                // with a quote and a percent sign. All else goes to StartApp.answer, which turns
                // code c1 into token t-c1 and open id o-c1.
                return request.getPath().contains("code=bad") ? new MockResponse().setResponseCode(500)
                        // a nickname with a quote and a percent sign reaches the page as the same string
                        : request.getPath().contains("open_id=o-c2") ? new MockResponse().setBody("{\"nickname\":\"O'Neil 100%\"}")
                        : StartApp.answer(request);
            }
        });
        server.start();
        AppConfig.douyinHost = server.url("/").toString();
        install("com.ss.android.ugc.aweme");
        bridge.tikTokLogin();
        idle();
        assertEquals("user_info", shadowOf(activity).getNextStartedActivity().getStringExtra("douyin_open_scope"));

        // Each entry screen gets a Bundle written by Authorization.Response; the same bundle is
        // rewritten for every case.
        Authorization.Response answer = new Authorization.Response();
        answer.authCode = "c1";
        Bundle bundle = new Bundle();
        answer.toBundle(bundle);
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent().putExtras(bundle)).setup();
        waitFor(() -> last() != null);
        // The user info JSON is sent as one quoted string argument with its own quotes escaped,
        // here {"open_id":"o-c1","nickname":"user"}.
        assertEquals("javascript:configAuthLoginResult(4,\"{\\\"open_id\\\":\\\"o-c1\\\",\\\"nickname\\\":\\\"user\\\"}\")", last());
        assertTrue(paths.get(1).contains("access_token=t-c1"));
        answer.authCode = "c2";
        answer.toBundle(bundle);
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent().putExtras(bundle)).setup();
        waitFor(() -> last().contains("O'Neil"));
        assertEquals("javascript:configAuthLoginResult(4,\"{\\\"nickname\\\":\\\"O'Neil 100\\u0025\\\"}\")", last());
        answer.authCode = "bad";
        answer.toBundle(bundle);
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent().putExtras(bundle)).setup();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("token获取失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("token获取失败"));

        // With an error code set, the toast shows the error message after its prefix and is
        // checked at once without waiting.
        answer.errorCode = -2;
        answer.errorMsg = "denied";
        answer.toBundle(bundle);
        Robolectric.buildActivity(DouYinEntryActivity.class, new Intent().putExtras(bundle)).setup();
        assertEquals("授权失败denied", ShadowToast.getTextOfLatestToast());
        server.shutdown();
    }

    @Test
    public void quickPassPostsTheTokenAndSendsThePhone() throws Exception {
        bridge.ntesQuickPass();
        idle();
        assertEquals("请打开电话权限", ShadowToast.getTextOfLatestToast());

        MockWebServer server = new MockWebServer();
        // The login endpoint's single queued answer holds the phone number under
        // result.data.phone.
        server.enqueue(new MockResponse().setBody("{\"code\":200,\"result\":{\"data\":{\"phone\":\"13800138000\"}}}"));
        server.start();
        AppConfig.loginUrl = server.url("/login").toString();
        grant(Manifest.permission.READ_PHONE_STATE);
        // QuickLogin is a process-wide singleton: make it again on this test's application.
        java.lang.reflect.Field instance = QuickLogin.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MyWebApplication.getInstance().initQuickLogin();
        // The same number is set as the emulated line number.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
        bridge.ntesQuickPass();
        waitFor(() -> last() != null);
        // The phone arrives wrapped in spaces inside quotes, followed by true.
        assertEquals("javascript:ntesQuickPassResult(' 13800138000 ', true )", last());
        // The login request is a form carrying both a token field and an accessToken field.
        String form = server.takeRequest().getBody().readUtf8();
        assertTrue(form, form.contains("token=") && form.contains("accessToken="));
        server.shutdown();
    }

    @Test
    public void qqAndWechatSignInNeedTheirApps() throws Exception {
        bridge.wxLogin();
        idle();
        // Without com.tencent.mm, wxLogin ends in a failure toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("失败："));
        install("com.tencent.mobileqq");
        bridge.qqLogin();
        waitFor(() -> last() != null);
        // With com.tencent.mobileqq installed, qqLogin sends configAuthLoginResult(3, ...) with a
        // JSON string containing a uid field.
        assertTrue(last(), last().startsWith("javascript:configAuthLoginResult(3,\"{") && last().contains("\\\"uid\\\""));
    }

    @Test
    public void miniProgramLaunchNeedsItsJson() {
        // An empty argument returns 0, and JSON with appletId and url returns 1; the idle runs
        // whatever the launch posted.
        assertEquals(0, bridge.callUpAndroid(""));
        assertEquals(1, bridge.callUpAndroid("{\"appletId\":\"gh_1\",\"url\":\"pages/index\"}"));
        idle();
    }
}
