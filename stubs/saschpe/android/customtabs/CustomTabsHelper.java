// Stand-in for the custom tabs helper library, which no registry here serves: the members this app
// calls, written from its callers on top of androidx.browser.
package saschpe.android.customtabs;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabsHelper {

    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    // bound by the browser to keep this app alive while the tab shows
    public static class KeepAliveService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return new Binder();
        }
    }

    public static void addKeepAliveExtra(Context context, Intent intent) {
        Intent keepAlive = new Intent().setClassName(context.getPackageName(), KeepAliveService.class.getName());
        intent.putExtra("android.support.customtabs.extra.KEEP_ALIVE", keepAlive);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        // A null fallback throws here. The library checks for null and then opens nothing.
        if (packageName == null) {
            fallback.openUri(activity, uri);
            return;
        }
        customTabsIntent.intent.setPackage(packageName);
        customTabsIntent.launchUrl(activity, uri);
    }
}
