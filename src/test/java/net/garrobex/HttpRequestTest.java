/*
 * Tests the Http request layer against a MockWebServer set as its base URL. A login POST must send
 * the order number as a query tag and form body and parse its envelope. The following profile GET
 * must return the login's cookie. An HTTP 500 and an unparseable body must reach onError with
 * their type and status. A client whose keystore asset is missing must fail with an
 * IllegalStateException caused by an IOException. Callbacks append their stage to events, and
 * awaitFinish pumps the main looper until "finish" shows up.
 */
package net.garrobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import app.face.request.ImageRequest;
import app.face.request.ProfileRequest;
import app.face.request.RequestParams;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        server.start();
        // Replaces the static factory before each test, so each test starts with a new
        // RequestFactory.
        Http.factory = new RequestFactory();
        // Needs the server already started, since its URL carries the bound port.
        Http.getConfig().initLogger(RuntimeEnvironment.getApplication()).setBaseUrl(server.url("/").toString());
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /**
     * Logs each callback stage to events as "start", "success", "error <type> <status>" or
     * "finish", and keeps the success data in result for the caller to cast.
     */
    private <T> Call2.LegacyCallback<T> record() {
        return new Call2.LegacyCallback<T>() {
            @Override public void onStart(Call2 request) { events.add("start"); }
            @Override public void onSuccess(Call2 request, T data) { events.add("success"); result = data; }
            @Override public void onError(Call2 request, int errorType, int statusCode, String message, IOException e) {
                events.add("error " + errorType + " " + statusCode);
            }
            @Override public void onFinish() { events.add("finish"); }
        };
    }

    /**
     * Not cleared between calls, so after an error it still holds the previous success data.
     */
    private Object result;

    /**
     * Callbacks posted to the main looper run only while it is idled here; after 5 s it returns
     * without failing, leaving the next assertions to report the timeout.
     */
    private void awaitFinish() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!events.contains("finish") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void postsParamsAsFormAndParsesTheEnvelope() throws Exception {
        // MockWebServer serves enqueued replies in order, so this one answers the login and the
        // next one answers the profile request.
        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"csrfToken\":\"tok\",\"data\":{\"imageId\":\"012\"}}")
                .addHeader("Set-Cookie", "sid=s1; Path=/"));
        server.enqueue(new MockResponse().setBody("{\"userId\":\"180\",\"remark\":\"20\",\"tags\":[\"A\"]}"));
        RequestParams.setOrderNo("order1");

        ImageRequest.requestLogin("api/login?app_id=a", "idCard", false, false, this.<ImageRequest.ImageResult>record());
        awaitFinish();
        RecordedRequest login = server.takeRequest();
        assertEquals("POST", login.getMethod());
        // The order number is appended as Tag_orderNo after the query already in the path, and
        // sent again as a form field in the body.
        assertEquals("/api/login?app_id=a&Tag_orderNo=order1", login.getPath());
        assertEquals("orderNo=order1", login.getBody().readUtf8());
        assertEquals("[start, success, finish]", events.toString());
        ImageRequest.ImageResult image = (ImageRequest.ImageResult) result;
        assertEquals("tok", image.csrfToken);
        assertEquals("012", image.data.imageId);

        events.clear();
        ProfileRequest.fetchProfile("faceid/LightScore.json", this.<ProfileRequest.ProfileData>record());
        awaitFinish();
        RecordedRequest profile = server.takeRequest();
        assertEquals("GET", profile.getMethod());
        // The sid cookie set by the login reply comes back on a later request, so cookies carry
        // over between calls.
        assertEquals("sid=s1", profile.getHeader("Cookie"));
        ProfileRequest.ProfileData data = (ProfileRequest.ProfileData) result;
        assertEquals("20", data.remark);
        assertEquals("A", data.tags.get(0));
    }

    @Test
    public void httpAndParseFailuresReachOnError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody("not json"));

        ProfileRequest.fetchProfile("faceid/LightScore.json", this.<ProfileRequest.ProfileData>record());
        awaitFinish();
        // A 500 reply is reported as error type -1 with its HTTP status.
        assertEquals("[start, error -1 500, finish]", events.toString());

        events.clear();
        ProfileRequest.fetchProfile("faceid/LightScore.json", this.<ProfileRequest.ProfileData>record());
        awaitFinish();
        // A 200 reply whose body is not JSON is reported as error type 1 with status 200.
        assertTrue(events.toString(), events.contains("error 1 200"));
    }

    @Test
    public void aFailedTlsSetupFailsTheClientWithItsCause() {
        ClientConfig config = new ClientConfig();
        config.context = RuntimeEnvironment.getApplication();
        // No asset by this name exists, so loading the keystore fails and getClient wraps that
        // IOException.
        config.assetPath = "missing.p12";
        config.keystorePassword = "secret";
        IllegalStateException e = assertThrows(IllegalStateException.class, config::getClient);
        assertTrue(e.getCause() instanceof IOException);
    }
}
