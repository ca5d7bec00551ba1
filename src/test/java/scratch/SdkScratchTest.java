package scratch;

import static org.junit.Assert.*;

import android.app.Activity;




import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class SdkScratchTest {
    @Test
    public void wechat() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        IWXAPI api = WXAPIFactory.createWXAPI(a, "wx123", false);
        System.out.println("register=" + api.registerApp("wx123"));
        PayReq r = new PayReq();
        r.appId = "wx123"; r.partnerId = "p"; r.prepayId = "pp"; r.packageValue = "Sign=WXPay"; r.nonceStr = "n"; r.timeStamp = "1"; r.sign = "s";
        System.out.println("send=" + api.sendReq(r) + " installed=" + api.isWXAppInstalled());
    }
}
