package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging,
 * not served by any registry here), with only the calls the SDK's push ServiceUtils makes:
 * getInstance() and getToken(). As FCM keeps one registration token per app install, this keeps
 * one random token per process.
 */
public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /**
     * New in each process, unlike FCM's token, which outlives restarts.
     */
    private final String token = "stub-fcm:" + UUID.randomUUID().toString().replace("-", "");

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * The registration token, as a task already complete.
     */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
