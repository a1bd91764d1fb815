/*
 * Handles the outcome of a location settings check. Only a RESOLUTION_REQUIRED status starts its
 * resolution, from MainActivity with MainActivity.requestCode, so the user's answer returns to
 * that activity. Success and every other code are ignored.
 */
package app.webview;

import android.content.IntentSender;

import androidx.annotation.NonNull;

import com.android.democustomer.MainActivity;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/** Asks the user to switch location on when Play services' location settings check needs it. */
public class LocationSettingsCallback implements ResultCallback<LocationSettingsResult> {

    public final MainActivity activity;

    public LocationSettingsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult result) {
        Status status = result.getStatus();
        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                // The test sees this request arrive with request code 1000.
                status.startResolutionForResult(activity, MainActivity.requestCode);
            } catch (IntentSender.SendIntentException e) {
                // the resolution can't be started; location stays as it is
            }
        }
    }
}
