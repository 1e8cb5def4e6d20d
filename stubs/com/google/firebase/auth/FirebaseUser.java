// Stand-in for Firebase Authentication's com.google.firebase.auth.FirebaseUser: the signed-in
// user. No server profile is fetched here, so name and e-mail are unknown (null), as Firebase
// answers for an account without them. The sign-in provider is in getProviderData.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String provider;

    FirebaseUser(String uid, String provider) {
        this.uid = uid;
        this.provider = provider;
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @Nullable
    public String getDisplayName() {
        // Always null here, even where Firebase would give the name the provider shared.
        return null;
    }

    @Nullable
    public String getEmail() {
        return null;
    }

    @NonNull
    public List<? extends UserInfo> getProviderData() {
        UserInfo info = () -> provider;
        return Collections.singletonList(info);
    }
}
