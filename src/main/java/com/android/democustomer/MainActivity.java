/*
 * Hosts the app's web portal in a full-screen AdvancedWebView and bridges it to native features.
 * onCreate reads launch extras and the device id, then starts an asynchronous Firebase token
 * request with TokenCompleteListener. configureWebView builds the portal URL from deviceToken,
 * deviceId and showAnnouncements, requests runtime permissions, and installs UrlOverrideClient and
 * ChromeClient. Permission results with code 124 start a location-settings check, scanner results
 * with code 3131 reload the portal, and the activity's lifecycle calls are forwarded to the web
 * view.
 */
package com.android.democustomer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.webview.ChromeClient;
import app.webview.LocationSettingsCallback;
import app.webview.TokenCompleteListener;
import app.webview.UrlOverrideClient;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.firebase.iid.FirebaseInstanceId;

import im.delight.android.webview.AdvancedWebView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements Constants, AdvancedWebView.Listener {

    public static int requestCode = 1000;
    public AdvancedWebView webView;
    public ImageView logoView;
    public AdvancedWebView secondaryWebView;
    public String currentUrl;
    public String deviceToken;
    public String deviceId;
    public Handler handler = new Handler();
    /**
     * fromPush and showAnnouncements stay 0 when the launch intent has no extras and become -1
     * when extras exist without these keys. Only showAnnouncements == 1 changes the portal URL.
     */
    public int fromPush = 0;
    public int showAnnouncements = 0;
    public GoogleApiClient googleApiClient;

    /**
     * Fixed mobile user agent set on the main web view in configureWebView, replacing the WebView
     * default.
     */
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 10; Galaxy Nexus Build/JRO03C) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/84.0.4147.135 Mobile Safari/535.19";

    @Override
    public void onBackPressed() {
        // A false result means the web view handled the press itself, so the activity stays open;
        // only true lets the default handling close it.
        if (!webView.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        );

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        logoView = findViewById(R.id.ivLogo);
        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            showAnnouncements = bundle.getInt("IS_SHOW_ANNOUNCEMENTS_SECTION", -1);
            fromPush = bundle.getInt("FROM_PUSH", -1);
        }
        // Both configureWebView and the scanner result append deviceId to the portal URL.
        deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        // configureWebView reads deviceToken, so it must run after the token is stored; otherwise
        // string concatenation writes the text null into the query.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenCompleteListener(this));
    }

    public static void configureWebView(MainActivity activity) {
        if ((0 != (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        boolean isLocationGranted = false;

        List<String> grantMessageNeedPermissions = new ArrayList<>();
        List<String> listPermissionsNeeded = new ArrayList<>();

        // add permission
        listPermissionsNeeded.add(Manifest.permission.CAMERA);
        listPermissionsNeeded.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);

        // check location
        if (activity.checkSelfPermission(
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            // When location is not granted, isLocationGranted takes the rationale flag instead, so
            // a true rationale skips the Show Location message; either way fine location joins the
            // request.
            isLocationGranted =
                    activity.shouldShowRequestPermissionRationale(
                            Manifest.permission.ACCESS_FINE_LOCATION);
        } else
            isLocationGranted = true;
        if (!isLocationGranted) {
            grantMessageNeedPermissions.add("Show Location");
        }

        // show permission to user
        if (listPermissionsNeeded.size() > 0) {
            if (grantMessageNeedPermissions.size() > 0) {
                activity.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 124);
            } else {
                activity.requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 124);
            }


        }

        // Example: with deviceToken abc, deviceId 42 and showAnnouncements 1, the URL ends in
        // device_token=abc&pwa_app=1&device_type=1&ext_link=true&deviceId=42&app_version=1&is_announcement_push=1.
        // onActivityResult rebuilds the same query tail, so a change here belongs there too.
        activity.currentUrl = "https://portal.example/fr?device_token=" + activity.deviceToken + "&pwa_app=1&device_type=1&ext_link=true&deviceId=";
        activity.currentUrl = activity.currentUrl + activity.deviceId + "&app_version=1";
        if(activity.showAnnouncements==1)
        {
            activity.currentUrl = activity.currentUrl + "&is_announcement_push=1";
        }
        activity.webView.loadUrl(activity.currentUrl);
        activity.webView.setVisibility(View.VISIBLE);
        activity.logoView.setVisibility(View.GONE);

        // The activity is both context and AdvancedWebView.Listener, so page events reach the
        // empty callbacks further down.
        activity.webView.setListener(activity, activity);
        activity.webView.getSettings().setUserAgentString(USER_AGENT);

        activity.webView.getSettings().setLoadsImagesAutomatically(true);
        activity.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        activity.webView.getSettings().setSupportMultipleWindows(true);
        activity.webView.getSettings().setGeolocationEnabled(true);
        activity.webView.getSettings().setGeolocationDatabasePath(activity.getFilesDir().getPath());
        activity.webView.setMixedContentAllowed(false);
        activity.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        activity.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        activity.webView.getSettings().setJavaScriptEnabled(true);
        activity.webView.getSettings().setLoadWithOverviewMode(true);
        activity.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        activity.webView.getSettings().setDomStorageEnabled(true);

        UrlOverrideClient webViewClientHandler = new UrlOverrideClient(activity);
        activity.webView.setWebViewClient(webViewClientHandler);

        ChromeClient webChromeClientCustom = new ChromeClient(activity);
        activity.webView.setWebChromeClient(webChromeClientCustom);
    }

    @Override
    @SuppressLint("NewApi")
    public void onPause() {
        // The web view is paused before the activity and resumed after it, so it runs only while
        // the activity is fully active.
        webView.onPause();
        super.onPause();
    }

    @Override
    @SuppressLint("NewApi")
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onDestroy() {
        webView.onDestroy();
        // googleApiClient exists only if location permission was granted after request 124, hence
        // the null check.
        if (googleApiClient != null) googleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is forwarded to the web view first, so it can handle results of requests it
        // started itself.
        webView.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 3131:
                if (resultCode == RESULT_OK) {
                    // deviceToken is appended directly to the scanner's WEBAPP_URL extra, followed
                    // by the same query tail as configureWebView. A missing extra gives null,
                    // which concatenation turns into the text null.
                    currentUrl = intent.getStringExtra("WEBAPP_URL") + deviceToken + "&pwa_app=1&device_type=1&ext_link=true&deviceId=";
                    currentUrl = currentUrl + deviceId + "&app_version=1";
                    webView.loadUrl(currentUrl);
                }
                break;
        }
    }


    /**
     * These callbacks are required by AdvancedWebView.Listener and do nothing; navigation handling
     * lives in UrlOverrideClient.
     */
    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location is re-checked with checkSelfPermission rather than read from grantResults.
        // Services therefore start whenever fine location is held after request 124, whatever else
        // was denied.
        if (requestCode == 124 && grantResults.length > 0 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API).build();
            googleApiClient.connect();

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // High-accuracy updates every 10000 ms, and no faster than every 5000 ms; these values
            // only feed the settings check.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            builder.setAlwaysShow(true);
            final PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                    .checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new LocationSettingsCallback(this));
        }
    }


    public void shareReferralCodeViaTwitter(final String url) {
        try {
            Intent tweetIntent = new Intent(Intent.ACTION_SEND);
            tweetIntent.setType("text/plain");
            tweetIntent.setPackage("com.twitter.android");
            // The first 35 characters of the URL from UrlOverrideClient are dropped, and the rest
            // is sent as plain text to the Twitter app package.
            tweetIntent.putExtra(Intent.EXTRA_TEXT, url.substring(35));
            this.startActivity(tweetIntent);

        } catch (ActivityNotFoundException ex) {
            // When that app is missing, the same trimmed text is opened as a link in the Chrome
            // package in a new task.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url.substring(35)));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setPackage("com.android.chrome");
            this.startActivity(i);
        }
    }
}
