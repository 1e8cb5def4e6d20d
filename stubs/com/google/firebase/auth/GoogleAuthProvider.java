// Stand-in for Firebase Authentication's com.google.firebase.auth.GoogleAuthProvider: makes a
// credential from a Google ID token (or access token).
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleAuthProvider {
    @NonNull
    public static AuthCredential getCredential(@Nullable String idToken, @Nullable String accessToken) {
        // Keeps one token only; Firebase's credential keeps both.
        return new AuthCredential("google.com", idToken != null ? idToken : accessToken);
    }
}
