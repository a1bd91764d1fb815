/*
 * Starts MainActivity under Robolectric with ANDROID_ID device-1 and the announcements flag from
 * the system property announcement, which defaults to 0. It can then follow a link given by the
 * system property link. It prints the last URL loaded, which view is shown, and every activity the
 * app started, and asserts nothing.
 */
package com.android.democustomer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The README's start, Robolectric as host: prints what the app did. Not a test. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("IS_SHOW_ANNOUNCEMENTS_SECTION", Integer.getInteger("announcement", 0));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String link = System.getProperty("link");
        // The link goes to the app's client first, as a click in the page would. Only when the
        // client returns false is it loaded into the web view directly.
        if (link != null && !shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView, link)) {
            activity.webView.loadUrl(link);
        }
        System.out.println("web view loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("logo shown: " + activity.logoView.isShown() + ", web view shown: " + activity.webView.isShown());
        // Drains the queue of started activities, printing each intent as a URI string.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started.toUri(0));
        }
    }
}
