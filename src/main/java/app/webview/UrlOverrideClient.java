/*
 * Routes navigation in the main activity's web view, sending marked links to native screens or
 * outside apps instead of loading them. The String overload of shouldOverrideUrlLoading matches
 * substrings in a fixed order. Scanner links start an activity whose result
 * MainActivity.onActivityResult handles. Track links open a separate web screen, and external
 * links go to Twitter sharing or a custom tab.
 */
package app.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;

import com.android.democustomer.MainActivity;
import com.android.democustomer.SimpleScannerActivity;
import com.android.democustomer.TrackWebActivity;
import com.mybat.customer.R;

import saschpe.android.customtabs.CustomTabsHelper;
import saschpe.android.customtabs.WebViewFallback;

public class UrlOverrideClient extends WebViewClient {

    public final MainActivity activity;

    public UrlOverrideClient(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Order matters: a URL holding both scannerlink and trackUrl opens only the scanner.
        // Returning true stops the web view from loading the URL.
        if (url.contains("scannerlink")) {
            Intent intent = new Intent(activity.getApplicationContext(), SimpleScannerActivity.class);
            // Code 3131 must match the case in MainActivity.onActivityResult that reloads from
            // WEBAPP_URL.
            activity.startActivityForResult(intent, 3131);
            return true;
        } else if (url.contains("trackUrl")) {
            Uri uri = Uri.parse(url);
            String param = uri.getQueryParameter("trackUrl");
            Intent intent = new Intent(activity.getApplicationContext(), TrackWebActivity.class);
            intent.putExtra("TRACK_URL", param);
            activity.startActivity(intent);
            return true;
        } else if (url.contains("externallink")) {
            Uri uri = Uri.parse(url);
            String param = uri.getQueryParameter("url");
            if (param != null) {
                // The twitter test looks at the whole URL, and both branches pass the full URL and
                // drop its first 35 characters, so param only gates this block.
                if (url.contains("twitter")) {
                    activity.shareReferralCodeViaTwitter(url);
                } else {
                    // From API 30 the link is first offered to non-browser apps; older versions
                    // open a styled custom tab.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        customchromeTabsforAPI30(url.substring(35));
                    } else {
                        customchromeTabs(url.substring(35));
                    }
                }
                return true;

            }
            // An external link without a url parameter is still consumed, so nothing loads or
            // opens.
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // The base implementation forwards the request's URL to the String overload, so the
        // routing above runs for both callback versions.
        return super.shouldOverrideUrlLoading(view, request);
    }

    private void customchromeTabs(String paramURL) {
        Bitmap backButton = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_back);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                .setToolbarColor(activity.getResources().getColor(R.color.colorPrimary))
                .setShowTitle(false)
                .setUrlBarHidingEnabled(true)
                .setCloseButtonIcon(backButton)
                .build();
        CustomTabsHelper.addKeepAliveExtra(activity, customTabsIntent.intent);
        CustomTabsHelper.openCustomTab(activity,
                customTabsIntent,
                Uri.parse(paramURL),
                new WebViewFallback());
    }

    private void customchromeTabsforAPI30(String paramURL) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paramURL))
                    .addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
            activity.startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) {
            // no non-browser app handles the link; the custom tab below opens it
        }
        new CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(paramURL));
    }
}
