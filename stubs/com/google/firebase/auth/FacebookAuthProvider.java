// Stand-in for Firebase Authentication's com.google.firebase.auth.FacebookAuthProvider: makes a
// credential from a Facebook access token.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public class FacebookAuthProvider {
    @NonNull
    public static AuthCredential getCredential(@NonNull String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
