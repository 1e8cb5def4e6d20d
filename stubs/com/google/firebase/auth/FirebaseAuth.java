// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseAuth (Firebase is served
// only as AARs). A plain sign-in service: no server is asked; a non-empty token signs in a user
// whose uid is a stable hash of the provider and the token. The user lasts until signOut.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    @Nullable
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    @NonNull
    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        if (credential.token == null || credential.token.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is empty."));
        }
        final FirebaseUser user = new FirebaseUser(uidOf(credential), credential.provider);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public void signOut() {
        currentUser = null;
    }

    /** 28 hex characters of the SHA-256 of provider and token, the length of a Firebase uid. */
    private static String uidOf(AuthCredential credential) {
        try {
            // Firebase keeps one uid for an account across sign-ins; here a new token for the same
            // account gives another uid, since the token is hashed.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((credential.provider + ":" + credential.token).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                uid.append(String.format("%02x", hash[i]));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
