/*
 * Robolectric tests of MainActivity and its web view helpers. Each test launches the activity with
 * a fixed ANDROID_ID and an announcements flag, then drives the main view's client, the chrome
 * client or the activity's callbacks. It then checks the URL loaded, the activities started and
 * the permission or settings requests made. ShadowFirebaseInstanceId supplies the push token
 * through a static field, so a test that changes it must restore it.
 */
package com.android.democustomer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import app.webview.ChromeClient;
import app.webview.LocationSettingsCallback;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Expected after a normal start: token test-token and deviceId device-1 come from the shadow
     * and from launch. Other tests derive their expectations by string replacement on it.
     */
    static final String PORTAL = "https://portal.example/fr?device_token=test-token&pwa_app=1&device_type=1&ext_link=true&deviceId=device-1&app_version=1";
    static final String EXTERNAL = "https://p.example/externallink?url=";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowActivity shadow;

    /**
     * Runs the activity through setup with the given IS_SHOW_ANNOUNCEMENTS_SECTION value, then
     * clears what it started, so each test sees only the activities its own steps start.
     */
    void launch(int announcements) {
        // Written before launch because the portal URL carries this value as deviceId.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("IS_SHOW_ANNOUNCEMENTS_SECTION", announcements);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        shadow = shadowOf(activity);
        shadow.clearNextStartedActivities();
    }

    String loaded() {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * Starts a fresh activity and offers url to the main view's client. A true result means the
     * app handled the link and the view does not load it.
     */
    boolean open(String url) {
        launch(0);
        return shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
    }

    @Test
    public void startOpensThePortalWithTheToken() {
        launch(0);
        assertEquals(PORTAL, loaded());
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals(View.GONE, activity.logoView.getVisibility());
        // 124 is the code of the runtime permission request made at start, which asks for four
        // permissions.
        assertEquals(124, shadow.getLastRequestedPermission().requestCode);
        assertEquals(4, shadow.getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void announcementPushAddsItsFlag() {
        launch(1);
        // Announcement value 1 appends the flag after all the usual parameters.
        assertEquals(PORTAL + "&is_announcement_push=1", loaded());
    }

    @Test
    public void portalOpensWithoutToken() {
        // A null token makes the shadow's task fail. The token is restored right after launch,
        // before any assert can stop the test.
        ShadowFirebaseInstanceId.token = null;
        launch(0);
        ShadowFirebaseInstanceId.token = "test-token";
        // With the task failed, the URL carries the text null where the token goes.
        assertEquals(PORTAL.replace("test-token", "null"), loaded());
    }

    @Test
    public void scannedCodeIsLoadedAndCancelledScanIsNot() {
        // The scannerlink path is claimed by the app and starts the scanner for result 3131.
        assertTrue(open("https://portal.example/scannerlink"));
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(3131, scan.requestCode);
        SimpleScannerActivity scanner = Robolectric.buildActivity(SimpleScannerActivity.class, scan.intent).setup().get();
        // The scanned URL ends in an empty device_token=, yet the expected load is PORTAL with
        // only /fr? changed to /qr?. So the app fills in the token and the other parameters
        // itself.
        scanner.handleResult(new Result("https://portal.example/qr?device_token=", null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());

        // A cancelled scan loads nothing, so the last URL is still the portal from start.
        shadow.receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals(PORTAL, loaded());
        // The scanner's own result code and intent are fed back, as the system would do on return.
        shadow.receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(PORTAL.replace("/fr?", "/qr?"), loaded());
    }

    @Test
    public void trackingLinkOpensTheTrackingPage() {
        assertTrue(open("https://portal.example/x?trackUrl=https%3A%2F%2Ftrack.example%2F1"));
        TrackWebActivity track = Robolectric.buildActivity(TrackWebActivity.class, shadow.getNextStartedActivity()).setup().get();
        // TrackWebActivity sets its WebView as the content view, so it is the first child of
        // android.R.id.content.
        WebView page = (WebView) track.<ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals("https://track.example/1", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void externalLinkTriesAnAppThenACustomTab() throws Exception {
        // The first start is a VIEW intent for the target with FLAG_ACTIVITY_REQUIRE_NON_BROWSER.
        // By default Robolectric does not check that an activity matches, so this start succeeds
        // and nothing follows it.
        assertTrue(open(EXTERNAL + "https://shop.example/a"));
        Intent app = shadow.getNextStartedActivity();
        assertEquals("https://shop.example/a", app.getDataString());
        assertTrue((app.getFlags() & Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER) != 0);
        assertNull(shadow.getNextStartedActivity());

        // With checkActivities on, an intent that resolves to no activity throws, as on a device.
        // An https viewer is registered so the app's next attempt can reach an activity. The test
        // only checks that the next start carries the target.
        shadowOf(activity.getApplication()).checkActivities(true);
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName(activity, TrackWebActivity.class), browser);
        shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, EXTERNAL + "https://shop.example/b");
        assertEquals("https://shop.example/b", shadow.getNextStartedActivity().getDataString());
    }

    @Test
    public void externalLinkBelowApi30FallsBackWithoutCustomTabBrowser() {
        // SDK 29 is below API 30, where FLAG_ACTIVITY_REQUIRE_NON_BROWSER starts. The finally puts
        // 35 back even if the call throws, so later tests keep that level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            assertTrue(open(EXTERNAL + "https://shop.example/a"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        // The only start is a screen inside this app, as its package name shows, carrying the
        // target as data.
        Intent fallback = shadow.getNextStartedActivity();
        assertEquals("https://shop.example/a", fallback.getDataString());
        assertEquals(activity.getPackageName(), fallback.getComponent().getPackageName());
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void externalLinkWithoutTargetIsSwallowedAndOtherLinksStay() {
        // An externallink with no url parameter is still claimed, but nothing starts. An ordinary
        // portal path returns false, so the web view loads it itself.
        assertTrue(open("https://p.example/externallink"));
        assertNull(shadow.getNextStartedActivity());
        assertFalse(open("https://portal.example/fr/orders"));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void twitterLinkIsShared() {
        // A Twitter share link goes to the com.twitter.android package with the whole link as
        // EXTRA_TEXT, and no browser or tab follows.
        assertTrue(open(EXTERNAL + "https://twitter.com/share?text=code"));
        Intent share = shadow.getNextStartedActivity();
        assertEquals("com.twitter.android", share.getPackage());
        assertEquals("https://twitter.com/share?text=code", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void locationIsSwitchedOnOnlyWhenTheSettingsNeedIt() {
        launch(0);
        // The grant is made both in the shadow and in the reported result, so code 124 is handled
        // as after a real grant.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        activity.onRequestPermissionsResult(124, new String[]{"location"}, new int[]{0});
        LocationSettingsCallback callback = new LocationSettingsCallback(activity);
        // Success means location is already on, so no resolution is started.
        callback.onResult(new LocationSettingsResult(Status.RESULT_SUCCESS));
        assertNull(shadow.getLastIntentSenderRequest());

        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent("settings"), PendingIntent.FLAG_IMMUTABLE);
        // Status code 6 is RESOLUTION_REQUIRED. Since a resolution is attached, the callback
        // starts it with request code 1000.
        callback.onResult(new LocationSettingsResult(new Status(6, null, resolution)));
        assertEquals(1000, shadow.getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void pageRequestsAreGrantedAndItsWindowsRouted() {
        launch(0);
        ChromeClient chrome = (ChromeClient) shadowOf(activity.webView).getWebChromeClient();
        // One slot for the geolocation allow flag, and one for whether exactly the one requested
        // resource was granted.
        boolean[] granted = new boolean[2];
        chrome.onGeolocationPermissionsShowPrompt("https://portal.example", (origin, allow, retain) -> granted[0] = allow);
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted[1] = resources.length == 1; }
            public void deny() { }
        });
        assertTrue(granted[0] && granted[1]);

        // The transport travels in a Message bound to the activity's handler. onCreateWindow must
        // put the new view into it and send the message.
        WebView.WebViewTransport transport = activity.webView.new WebViewTransport();
        assertTrue(chrome.onCreateWindow(activity.webView, false, true, Message.obtain(activity.handler, 0, transport)));
        assertSame(activity.secondaryWebView, transport.getWebView());
        // Links in the new window go through UrlOverrideClient too, so a trackUrl link there
        // starts an activity with TRACK_URL t.
        shadowOf(activity.secondaryWebView).getWebViewClient().shouldOverrideUrlLoading(activity.secondaryWebView, "https://p.example/?trackUrl=t");
        assertEquals("t", shadow.getNextStartedActivity().getStringExtra("TRACK_URL"));
    }

    @Test
    public void backGoesBackInTheHistoryThenLeaves() {
        launch(0);
        // While the view can go back, back moves through its history once and the activity stays
        // open. Otherwise the activity finishes, and destroying it destroys the web view.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        shadowOf(activity.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(activity.webView).wasDestroyCalled());
    }
}
