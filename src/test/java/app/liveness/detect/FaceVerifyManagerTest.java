/*
 * Exercises the face-verify manager's start-up against a MockWebServer whose URL is handed over in
 * a system property. Each test clears the manager singleton and installs a fresh RequestFactory.
 * events collects the progress listener's calls as "start" or as "code detail" strings. Results
 * reach the main looper from network work, so tests poll the looper under a five-second limit.
 * Other tests cover the login request, the stat-header builder with no manifest meta-data, and
 * serializing a profile with attachments.
 */
package app.liveness.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import app.error.FaceError;
import app.face.request.ProfileRequest;
import app.face.request.RequestParams;
import app.listener.ProgressListener;
import app.permission.VerifyModes;
import app.report.core.base.sdk.SdkCore;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import net.garrobex.Http;
import net.garrobex.RequestFactory;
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
@Config(application = Application.class)
public class FaceVerifyManagerTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * onUpdate formats each error as code, a space and detail, which is the form the assertions
     * compare.
     */
    private final ProgressListener listener = new ProgressListener() {
        @Override public void onStart() { events.add("start"); }
        @Override public void onUpdate(FaceError error) { events.add(error.getCode() + " " + error.getDetail()); }
    };

    @Before
    public void setUp() throws Exception {
        server.start();
        // Points the SDK at the mock server; tearDown clears the property so no later test
        // inherits this port.
        System.setProperty("quanetra.faceServer", server.url("/").toString());
        FaceVerifyManager.instance = null;
        Http.factory = new RequestFactory();
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("quanetra.faceServer");
        server.shutdown();
    }

    /**
     * All fields are fixed except the user id, because an empty user id is one of the cases under
     * test.
     */
    private static FaceVerifyManager.InputData input(String userId) {
        return new FaceVerifyManager.InputData("face1", "order1", "app1", "1.0.2", "nonce1", userId, "sign1",
                VerifyModes.VerifyMode.ACT, "licence1");
    }

    /**
     * Idles the main looper every 10 ms until count events exist or 5000 ms pass. It returns
     * either way, so a timeout shows up in the assertions that follow.
     */
    private void awaitMain(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void initSdkFetchesTheProfileAndStopsAtTheLicence() throws Exception {
        // Only one response is queued, the profile config; any further request would show up in
        // getRequestCount.
        server.enqueue(new MockResponse().setBody("{\"city\":\"0.6\",\"province\":\"0.3\",\"remark\":\"25\"}"));
        Bundle args = new Bundle();
        args.putSerializable("inputData", input("user1"));
        args.putString("compareType", "idCard");
        args.putBoolean("videoUpload", false);

        FaceVerifyManager.getInstance().initSdk(app, args, listener);

        RecordedRequest profile = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/faceid/FaceActConfig.json", profile.getPath());
        // The licence check fails with -1 and is reported, while the profile fetch started by
        // initSdk still reaches the server.
        assertEquals("11001 传入keyLicence不可用(-1)", events.get(0));
        FaceVerifyManager manager = FaceVerifyManager.getInstance();
        long end = System.currentTimeMillis() + 5000;
        // Polls the main looper until the profile response has been applied, for at most five
        // seconds.
        while (!manager.configLoaded && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // From the profile body, city is read back as the face area max and remark as the face
        // lux.
        assertEquals("0.6", manager.getFaceAreaMax());
        assertEquals("25", manager.getFaceLux());
        // Still one event and one request: nothing past the licence error ran.
        assertEquals(1, events.size());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void behindTheLicenceEmptyIdNumberOrUserIdAreCaughtThenLoginStarts() throws Exception {
        FaceVerifyManager manager = FaceVerifyManager.getInstance();
        manager.resultCallback = listener;
        manager.initHttpClient(app);
        manager.verifyMode = VerifyModes.VerifyMode.ACT;
        manager.compareType = "idCard";
        RequestParams.setAppId("app1");
        RequestParams.setAppVersion("1.0.2");
        RequestParams.setUserName("name1");
        // The id number is left empty for the device-info step that follows.
        RequestParams.setIdNo("");

        manager.reportDeviceInfo(app);
        // With nothing encrypted the plain user name stays as set, and the device info starts with
        // "di=".
        assertFalse(manager.isUserInfoEncrypted());
        assertEquals("name1", RequestParams.getUserName());
        assertTrue(RequestParams.getDeviceInfo(), RequestParams.getDeviceInfo().startsWith("di="));

        manager.inputData = input("");
        manager.sendLoginRequest(app);
        // An empty user id is caught locally: the error is raised and no request reaches the
        // server.
        assertEquals("11000 传入openApiUserId为空", events.get(0));
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{\"code\":\"0\",\"csrfToken\":\"tok1\",\"data\":{\"imageId\":\"02\"}}"));
        // Set by hand, since no profile fetch runs in this test.
        manager.configLoaded = true;
        manager.inputData = input("user1");
        manager.sendLoginRequest(app);
        // Waits for the second event, the "start" that follows the login response.
        awaitMain(2);

        RecordedRequest login = server.takeRequest();
        // The query carries the input's fields in order; the order-number tag value is not fixed,
        // so only the prefix is compared.
        assertTrue(login.getPath(), login.getPath().startsWith(
                "/api/idap/v2/ssoLogin?app_id=app1&version=1.0.2&nonce=nonce1&user_id=user1&sign=sign1&Tag_orderNo="));
        assertEquals("start", events.get(1));
        assertEquals("tok1", RequestParams.getCsrfToken());
        assertEquals("02", manager.getActiveType());
    }

    // the stat headers come from the manifest's meta-data, of which this app declares none
    @Test
    public void statHeadersBuildWithoutManifestMetaData() throws Exception {
        // Anonymous classes are named FaceVerifyManager$1, $2 and so on. The loop builds the first
        // one that implements HeaderProvider through its Context constructor. If none does,
        // Class.forName eventually throws and the test fails.
        for (int i = 1; ; i++) {
            Class<?> type = Class.forName(FaceVerifyManager.class.getName() + "$" + i);
            if (SdkCore.HeaderProvider.class.isAssignableFrom(type)) {
                Constructor<?> make = type.getDeclaredConstructor(Context.class);
                make.setAccessible(true);
                SdkCore.HeaderProvider headers = (SdkCore.HeaderProvider) make.newInstance(app);
                // With no meta-data declared, the built headers are empty.
                assertTrue(headers.buildHeaders(1, "event", "industry", "value").isEmpty());
                return;
            }
        }
    }

    // a profile goes whole into a Serializable extra, attachments and all
    @Test
    public void aProfileWithAttachmentsSerializes() throws Exception {
        ProfileRequest.ProfileData profile = new ProfileRequest.ProfileData();
        profile.attachments = new ProfileRequest.ProfileBrief[]{new ProfileRequest.ProfileBrief()};
        // Writing to a throwaway stream is enough: any non-serializable object in the graph throws
        // NotSerializableException and fails the test.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(profile);
    }
}
