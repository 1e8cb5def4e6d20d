// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (Firebase is served
// only as AARs). A registration token comes from Play services, which this device lacks, so
// getToken hands out a failed task, as FCM does there ("SERVICE_NOT_AVAILABLE"), and prints
// one line saying so.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        System.out.println("FirebaseMessaging getToken -> SERVICE_NOT_AVAILABLE");
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
