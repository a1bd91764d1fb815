/*
 * Runs when Firebase's instance id task ends. A successful task stores its token in
 * activity.deviceToken, and then configureWebView runs in both cases, so the portal opens even
 * when no token came.
 */
package app.webview;

import androidx.annotation.NonNull;

import com.android.democustomer.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

/** Takes the push token from Firebase, then opens the portal, with or without it. */
public class TokenCompleteListener implements OnCompleteListener<InstanceIdResult> {

    public final MainActivity activity;

    public TokenCompleteListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<InstanceIdResult> task) {
        if (task.isSuccessful()) {
            activity.deviceToken = task.getResult().getToken();
        }
        // Called after the token is stored, so the portal URL it builds can carry the token.
        MainActivity.configureWebView(activity);
    }
}
