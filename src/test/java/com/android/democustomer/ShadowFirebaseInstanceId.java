/*
 * Replaces FirebaseInstanceId under Robolectric. getInstance returns a bare instance made by
 * Shadow.newInstanceOf, so no Firebase setup runs. getInstanceId returns an already finished task
 * built from the static token.
 */
package com.android.democustomer;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** Test shadow: answers for Firebase with the push token that Play services would give (none when null). */
@Implements(FirebaseInstanceId.class)
public class ShadowFirebaseInstanceId {

    /**
     * Shared by all tests. Setting it to null makes the task fail with an exception, as when no
     * token can be had.
     */
    public static String token = "test-token";

    @Implementation
    protected static FirebaseInstanceId getInstance() {
        return Shadow.newInstanceOf(FirebaseInstanceId.class);
    }

    @Implementation
    protected Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            return Tasks.forException(new Exception("no token"));
        }
        return Tasks.forResult(new InstanceIdResult() {
            public String getId() {
                return "id";
            }

            public String getToken() {
                return token;
            }
        });
    }
}
