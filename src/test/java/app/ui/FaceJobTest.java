/*
 * Starts face verification through the bridge from a JSON string and checks that, with this
 * licence, it ends at once. The page receives faceResult(0), and the licence error is shown as a
 * toast.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FaceJobTest extends BridgeTestBase {

    @Test
    public void faceEndsInTheLicenceErrorOnThePage() throws Exception {
        bridge.face("{\"faceId\":\"f1\",\"orderNo\":\"o1\",\"appId\":\"a1\",\"appVersion\":\"1.0\",\"nonce\":\"n1\","
                + "\"userId\":\"u1\",\"sign\":\"s1\",\"licence\":\"L\"}");
        waitFor(() -> last() != null);
        assertEquals("javascript:faceResult(0)", last());
        assertEquals("传入keyLicence不可用", ShadowToast.getTextOfLatestToast());
    }
}
