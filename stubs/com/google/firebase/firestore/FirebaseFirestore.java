// Stand-in for Cloud Firestore's com.google.firebase.firestore.FirebaseFirestore (Firebase is
// served only as AARs): a small working document store held in this process. Documents are maps
// of plain values (String, Boolean, Long, Double, null, List, Map) kept as copies; snapshot
// listeners are told once when they are added and then on each write that changes their document.
// Unlike the real SDK, nothing is kept on a server and listeners are called on the writing thread.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();

    private FirebaseFirestore() {
    }

    @NonNull
    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        return new CollectionReference(this, checkPath(collectionPath, false));
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        return new DocumentReference(this, checkPath(documentPath, true));
    }

    /** A document path has an even number of segments, a collection path an odd number. */
    static String checkPath(String path, boolean document) {
        if (path == null || path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        if (segments.isEmpty() || (segments.size() % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection")
                    + " reference. References must have an " + (document ? "even" : "odd")
                    + " number of segments, but " + path + " has " + segments.size());
        }
        return String.join("/", segments);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(data == null ? null : copyMap(data));
    }

    /**
     * merge: each value is set, maps merged into maps field by field (set with
     * SetOptions.merge()); the document is created when absent. update: each key is a dotted
     * field path whose value is replaced; the document must exist.
     */
    synchronized Task<Void> write(String path, Map<String, Object> data, boolean update) {
        Map<String, Object> before = documents.get(path);
        if (update && before == null) {
            return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path,
                    FirebaseFirestoreException.Code.NOT_FOUND));
        }
        Map<String, Object> after = before == null ? new TreeMap<>() : copyMap(before);
        if (update) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                Map<String, Object> parent = after;
                String[] names = entry.getKey().split("\\.");
                for (int i = 0; i < names.length - 1; i++) {
                    Object child = parent.get(names[i]);
                    if (!(child instanceof Map)) {
                        child = new TreeMap<String, Object>();
                        parent.put(names[i], child);
                    }
                    parent = asMap(child);
                }
                parent.put(names[names.length - 1], copy(entry.getValue()));
            }
        } else {
            merge(after, data);
        }
        if (!after.equals(before)) {
            documents.put(path, after);
            List<EventListener<DocumentSnapshot>> told = listeners.get(path);
            for (EventListener<DocumentSnapshot> listener : told == null
                    ? new ArrayList<EventListener<DocumentSnapshot>>() : new ArrayList<>(told)) {
                // Listeners run while the store's lock is held, so a write made from inside one
                // runs reentrantly, before this loop finishes.
                listener.onEvent(new DocumentSnapshot(copyMap(after)), null);
            }
        }
        return Tasks.forResult(null);
    }

    synchronized ListenerRegistration listen(final String path, final EventListener<DocumentSnapshot> listener) {
        List<EventListener<DocumentSnapshot>> list = listeners.get(path);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(path, list);
        }
        list.add(listener);
        // The first snapshot is handed over before listen returns, while the store's lock is held;
        // Firestore delivers it later, asynchronously.
        listener.onEvent(read(path), null);
        return () -> {
            synchronized (FirebaseFirestore.this) {
                listeners.get(path).remove(listener);
            }
        };
    }

    private static void merge(Map<String, Object> into, Map<?, ?> data) {
        for (Map.Entry<?, ?> entry : data.entrySet()) {
            String key = String.valueOf(entry.getKey());
            Object old = into.get(key);
            if (entry.getValue() instanceof Map && old instanceof Map) {
                merge(asMap(old), (Map<?, ?>) entry.getValue());
            } else {
                into.put(key, copy(entry.getValue()));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object value) {
        return (Map<String, Object>) value;
    }

    static Map<String, Object> copyMap(Map<?, ?> map) {
        Map<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return result;
    }

    /** Firestore keeps whole numbers as Long and the others as Double; other types are refused. */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            return copyMap((Map<?, ?>) value);
        } else if (value instanceof List) {
            List<Object> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                result.add(copy(item));
            }
            return result;
        } else if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        } else if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        } else if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Firestore also stores Timestamp, Date, GeoPoint, Blob, DocumentReference and mapped
        // custom objects, and applies FieldValue sentinels; all of these are refused here.
        throw new IllegalArgumentException("Could not serialize object. Values of type "
                + value.getClass().getName() + " are not supported");
    }
}
