// Stand-in for UMeng share's ShareAction (share host; not served here at any version tried): the board is a list dialog; a share hands the content to the platform's app, which must be installed.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private final List<SnsPlatform> board = new ArrayList<>();
    private final List<SnsPlatform> buttons = new ArrayList<>();
    private UMShareListener callback;
    private ShareBoardlistener boardListener;
    private SHARE_MEDIA platform;
    private String subject;
    private String text;
    private BaseMediaObject media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        board.clear();
        for (SHARE_MEDIA m : Arrays.asList(list)) {
            board.add(new SnsPlatform(m.name(), m.name().toLowerCase(), null, null, m));
        }
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new SnsPlatform(showWord, keyword, icon, grayIcon, null));
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    /** Shows the board; a tap goes to the board listener, or else shares to the tapped platform. */
    public void open(ShareBoardConfig config) {
        final List<SnsPlatform> items = new ArrayList<>(board);
        items.addAll(buttons);
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = items.get(i).mShowWord;
        }
        // Here the board is a plain list dialog, unlike UMeng's own share board panel.
        AlertDialog.Builder b = new AlertDialog.Builder(activity).setItems(labels, (d, which) -> {
            SnsPlatform item = items.get(which);
            if (boardListener != null) {
                boardListener.onclick(item, item.mPlatform);
            } else if (item.mPlatform != null) {
                setPlatform(item.mPlatform).share();
            }
        });
        if (config.cancelButtonVisible) {
            b.setNegativeButton(android.R.string.cancel, null);
        }
        b.show();
    }

    /** Sends the content to the platform's app; a missing platform or app is an error. */
    public void share() {
        if (callback != null && platform != null) {
            callback.onStart(platform);
        }
        if (platform == null || !UMShareAPI.isInstalled(activity, platform)) {
            if (callback != null) {
                callback.onError(platform, new Throwable(platform == null ? "no platform" : "app not installed: " + platform.appPackage));
            }
            return;
        }
        // Here a plain ACTION_SEND goes to the platform's app, not a share through UMeng's
        // platform SDKs.
        Intent send = new Intent(Intent.ACTION_SEND).setPackage(platform.appPackage).setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, media != null && media.getTitle() != null ? media.getTitle() : subject);
        String body = media != null && media.getDescription() != null ? media.getDescription() : text;
        if (media != null && media.toUrl() != null) {
            body = body == null ? media.toUrl() : body + "\n" + media.toUrl();
        }
        send.putExtra(Intent.EXTRA_TEXT, body);
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(send);
        if (callback != null) {
            callback.onResult(platform);
        }
    }
}
