/*
 * Answers the page's permission prompts and its requests for new windows. Location is allowed for
 * every origin, and every resource a page requests is granted. Each new window becomes a fresh
 * AdvancedWebView held in MainActivity.secondaryWebView, which replaces any window opened before
 * it.
 */
package app.webview;

import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.android.democustomer.MainActivity;

import im.delight.android.webview.AdvancedWebView;

/** The portal's WebChromeClient: grants the page's location, camera and microphone requests and
 * routes the windows it opens through UrlOverrideClient. */
public class ChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public ChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // The arguments are origin, allow and retain. Passing false keeps the grant only for the
        // page now shown, so a later page from the same origin prompts again and is allowed again.
        callback.invoke(origin, true, false);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Passes back the page's own list, so camera or microphone capture starts without asking
        // the user.
        request.grant(request.getResources());
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        activity.secondaryWebView = new AdvancedWebView(activity);
        activity.secondaryWebView.setWebViewClient(new UrlOverrideClient(activity));
        // The page only gets the new view once it is put into the transport carried by resultMsg
        // and the message is sent. Returning true tells WebView that a window was made.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(activity.secondaryWebView);
        resultMsg.sendToTarget();
        return true;
    }
}
