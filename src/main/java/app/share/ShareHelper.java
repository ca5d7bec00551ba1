/*
 * Shows a share board for QQ, QZone, WeChat and WeChat Moments, plus a custom copy-link button,
 * and performs the share through the Umeng social SDK. setShareInfo must run first: it stores the
 * content and builds the board's ShareAction. showShareBoard then posts a runnable that opens that
 * action on the handler's thread. Picking a platform calls shareTo, which builds a separate
 * ShareAction carrying text, an image and, when a link exists for that platform, a web card; the
 * copy button writes a link to the clipboard instead. Every result, error or cancel callback
 * removes any still-queued open request and shows a toast.
 */
package app.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import app.util.MessageUtil;

import com.quanetra.MyWebApplication;
import com.quanetra.main.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareHelper {

    public Activity activity;
    public Context context;
    public ShareAction shareAction;
    public ShareInfo shareInfo;
    /**
     * Fallback image decoded from a bundled drawable, used by shareTo when the share info has no
     * image URL.
     */
    public UMImage defaultImage;

    public ShareHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        defaultImage = new UMImage(this.activity, BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.share_default));
    }

    public void setShareInfo(ShareInfo info) {
        this.shareInfo = info;
        // Replaces any earlier action, so each call resets the board to these four platforms and
        // the copy button, with shareListener as the callback.
        shareAction = new ShareAction(activity).setDisplayList(SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE)
                .addButton("复制链接", "umeng_sharebutton_custom", "copy", "copy")
                .setCallback(shareListener);
    }

    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this helper; that thread must have a Looper.
     */
    public Handler handler = new Handler();

    public Runnable openShareBoard = new Runnable() {
        @Override
        public void run() {
            ShareBoardConfig config = new ShareBoardConfig();
            config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
            config.setCancelButtonVisibility(true);
            shareAction.setShareboardclickCallback(new ShareBoardlistener() {
                @Override
                public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                    // A null platform means the custom button was tapped; the keyword checked
                    // below is the one passed to addButton in setShareInfo.
                    if (share_media == null) {
                        if (snsPlatform.mKeyword.equals("umeng_sharebutton_custom")) {
                            String linkUrl = shareInfo.wechatUrl;
                            // Copies the WeChat link, falling back to the QQ link when the WeChat
                            // one is null or empty.
                            if (linkUrl == null || linkUrl.length() == 0) {
                                linkUrl = shareInfo.qqUrl;
                            }
                            ClipboardManager cmb = (ClipboardManager) MyWebApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("text", linkUrl);
                            cmb.setPrimaryClip(clipData);
                            MessageUtil.show(activity, "链接已复制成功！");
                        }
                    } else {
                        shareTo(share_media);
                    }
                }
            });
            shareAction.open(config);
        }
    };

    public void showShareBoard() {
        // The board opens when the handler runs the posted runnable, on the thread that
        // constructed this helper, not synchronously inside this call.
        handler.post(openShareBoard);
    }

    public void shareTo(final SHARE_MEDIA platform) {

        UMImage imageToShare = defaultImage;
        // A non-empty image URL overrides the default image, both for the plain media and for the
        // web card's thumbnail.
        if (shareInfo.imageUrl != null && shareInfo.imageUrl.length() > 0) {
            imageToShare = new UMImage(context, shareInfo.imageUrl);
        }

        ShareAction shareAction = new ShareAction(activity)
                .setPlatform(platform)
                .withSubject(shareInfo.title)
                .withText(shareInfo.text)
                .withMedia(imageToShare)
                .setCallback(shareListener);

        String linkUrl = "";
        // Link choice by platform: WeChat and Moments use wechatUrl; QQ, QZone and Sina use qqUrl;
        // any other platform gets an empty link and shares only text and image.
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE || platform == SHARE_MEDIA.WEIXIN) {
            linkUrl = shareInfo.wechatUrl;
        } else if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE || platform == SHARE_MEDIA.SINA) {
            linkUrl = shareInfo.qqUrl;
        }

        if (linkUrl != null && linkUrl.length() > 0) {
            UMWeb web = new UMWeb(linkUrl);
            web.setTitle(shareInfo.title);//标题
            web.setThumb(imageToShare);  //缩略图
            web.setDescription(shareInfo.text);//描述
            shareAction.withMedia(web);
        }

        shareAction.share();
    }

    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // Drops an open-board request still waiting in the queue, so it cannot bring the board
            // back up after this share has ended.
            handler.removeCallbacks(openShareBoard);
            Log.d("plat", "platform" + platform);
            // Compares by enum name so that WeChat favorites get a "saved" message instead of a
            // "shared" one.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(activity, platform + " 收藏成功啦",
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, platform + " 分享成功啦",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            handler.removeCallbacks(openShareBoard);
            Toast.makeText(activity, t.getMessage() +" 分享失败啦",
                    Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            handler.removeCallbacks(openShareBoard);
            Toast.makeText(activity, platform + " 分享取消了",
                    Toast.LENGTH_SHORT).show();
        }
    };

}
