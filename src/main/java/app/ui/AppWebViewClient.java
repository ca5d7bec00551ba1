/*
 * Swaps the WebView's content for a short inline error page when the main document fails to load.
 * Errors on subresources such as images or scripts leave the page as it is.
 */
package app.ui;

import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import android.app.Activity;

/**
 * The main WebView's client: a failed main page is replaced by the error page.
 */
public class AppWebViewClient extends WebViewClient {
    public final Activity activity;

    public AppWebViewClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Only main-frame failures replace the page, so one broken image does not wipe it.
        if (request.isForMainFrame()) {
            showErrorPage(view, error.getErrorCode());
        }
    }

    public void showErrorPage(WebView view, int errorCode) {
        // The page embeds the error code, so a code of -2 shows "网络不可用 (-2)". A null base URL and
        // history URL are passed.
        view.loadDataWithBaseURL(null, "<html><body><h3>网络不可用 (" + errorCode + ")</h3></body></html>",
                "text/html", "UTF-8", null);
    }
}
