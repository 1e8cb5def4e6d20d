// Stand-in for Firebase Authentication's com.google.firebase.auth.AuthCredential: a provider's
// token handed to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
