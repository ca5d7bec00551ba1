/*
 * Sends a WeChat Pay request through the WeChat open SDK. The constructor creates the API client
 * for AppConfig.wechatAppId. pay fills a PayReq from the order fields passed in and hands it to
 * sendPayReq.
 */
package app.pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.config.AppConfig;

/**
 * 微信支付辅助类
 */
public class WxPayHelper {
    public final IWXAPI api;
    public PayReq payReq;

    public WxPayHelper(Activity context) {
        api = WXAPIFactory.createWXAPI(context, AppConfig.wechatAppId, false);
    }

    /**
     * All five arguments are copied into the request unchanged; only appId and packageValue are
     * filled in here.
     */
    public void pay(String partnerId, String prepayId, String nonceStr, String timeStamp, String sign) {
        payReq = new PayReq();
        payReq.appId = AppConfig.wechatAppId;  //应用ID
        payReq.partnerId = partnerId; //商户号
        payReq.prepayId = prepayId;   //预支付订单
        payReq.packageValue = "Sign=WXPay";   //扩展字段,暂填写固定值Sign=WXPay
        payReq.nonceStr = nonceStr;   //随机字符串
        payReq.timeStamp = timeStamp; //时间戳
        payReq.sign = sign;           //签名
        sendPayReq();
    }
    /**
     * Registers the app id before every send, then sends whatever payReq pay stored last.
     */
    public final void sendPayReq() {
        //注册到api中
        api.registerApp(AppConfig.wechatAppId);
        api.sendReq(payReq);
    }
}
