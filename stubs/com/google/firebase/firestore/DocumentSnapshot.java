// Stand-in for Cloud Firestore's com.google.firebase.firestore.DocumentSnapshot: a document's data
// at one moment (absent documents have none).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @Nullable
    public Map<String, Object> getData() {
        return data == null ? null : FirebaseFirestore.copyMap(data);
    }

    /** The value at a dotted field path, null when absent. */
    @Nullable
    public Object get(@NonNull String field) {
        Object value = data;
        for (String name : field.split("\\.")) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<?, ?>) value).get(name);
        }
        return value;
    }
}
