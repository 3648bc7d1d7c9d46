// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no registry
// here serves and whose servers cannot be reached. The registration token is made on this device.
package com.google.firebase.messaging;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    /** 120 random bytes give a 160-character token, about the length of a real FCM token. */
    private static final int TOKEN_BYTES = 120;

    private static String token;

    private FirebaseMessaging() {
    }

    @NonNull
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns an already completed task holding this process's registration token: a random
     * URL-safe Base64 string made on first use and returned unchanged afterwards.
     */
    @NonNull
    public Task<String> getToken() {
        return Tasks.forResult(currentToken());
    }

    private static synchronized String currentToken() {
        if (token == null) {
            byte[] bytes = new byte[TOKEN_BYTES];
            new SecureRandom().nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        }
        return token;
    }
}
