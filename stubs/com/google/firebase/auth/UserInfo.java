// Stand-in for Firebase Authentication's com.google.firebase.auth.UserInfo: one provider's view of
// the user (only the provider id is read here).
package com.google.firebase.auth;

import androidx.annotation.NonNull;

public interface UserInfo {
    @NonNull
    String getProviderId();
}
