/*
 * Stand-in for Firebase Instance ID (Google's push registration), which can't be had here.
 * Gives this install a push token, made once when the app first asks for it.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult((InstanceIdResult) new InstanceIdResult() {
            public String getToken() {
                return token;
            }
        });
    }
}
