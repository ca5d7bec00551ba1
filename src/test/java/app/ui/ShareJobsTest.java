/*
 * Checks the bridge's share calls by the intents they start, the clipboard and the toasts that
 * follow. sent() searches the activity's started intents for the first ACTION_SEND, so each test
 * installs the target package when it expects a share to go out. The tests cover the share board
 * dialog, a share type that skips the board, and a mini program share.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends BridgeTestBase {

    /**
     * Consumes started intents until an ACTION_SEND one appears, dropping any others on the way;
     * returns null when none is left.
     */
    Intent sent() {
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (Intent.ACTION_SEND.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void shareBoardSharesTheWebPageWithThePlatformsUrlOrCopiesTheLink() {
        install("com.tencent.mm");
        // The third and fourth arguments are two links: com.tencent.mm gets the first and
        // com.tencent.mobileqq the second.
        bridge.shareTitleTextUrlOneUrlTwo("Title", "Message", "http://127.0.0.1/wx", "http://127.0.0.1/qq", "thumb.png", "");
        idle();
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // Board item 2 targets com.tencent.mm, and the shared text is the message, a newline and
        // the first link.
        shadowOf(board).clickOnItem(2);
        idle();
        Intent share = sent();
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("Title", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Message\nhttp://127.0.0.1/wx", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());

        // With the first link empty, item 4 copies the second link to the clipboard instead of
        // starting a share.
        bridge.shareTitleTextUrlOneUrlTwo("Title", "Message", "", "http://127.0.0.1/qq", "thumb.png", "");
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/qq", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareTypeGoesStraightToItsPlatform() {
        // Share type 2 goes straight to its target without the board; with com.tencent.mobileqq
        // missing, no send intent starts and the failure toast appears.
        bridge.shareTitleTextUrlOneUrlTwo("Title", "Message", "http://127.0.0.1/wx", "http://127.0.0.1/qq", "", "", 2);
        assertNull(sent());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("分享失败啦"));
        install("com.tencent.mobileqq");
        bridge.shareTitleTextUrlOneUrlTwo("Title", "Message", "http://127.0.0.1/wx", "http://127.0.0.1/qq", "", "", 2);
        Intent share = sent();
        assertEquals("com.tencent.mobileqq", share.getPackage());
        assertEquals("Message\nhttp://127.0.0.1/qq", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("QZONE 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniProgramShareGoesToWechat() {
        install("com.tencent.mm");
        // Only the package, the subject and the start of the text are checked, not the path, id or
        // image link.
        bridge.shareMinWeChat("http://127.0.0.1/old", "Mini", "Desc", "pages/a", "gh_1", "http://127.0.0.1/i.png");
        Intent share = sent();
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("Mini", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Desc"));
    }
}
