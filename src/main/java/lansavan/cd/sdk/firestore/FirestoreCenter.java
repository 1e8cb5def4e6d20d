/*
 * Carries out Unity's Firebase requests: credential sign-in, sign-out, user details, Firestore
 * reads, writes and live listeners, and file upload to Storage. Every path ends in send, which
 * logs the answer and passes it to Unity through SDKManager under a fixed message name. Answers
 * start from answer(), are marked by done or fail, and echo the request's own paths so Unity can
 * pair them. Listener registrations live in two maps, and the synchronized add and remove calls
 * keep each map key to one registration.
 */
package lansavan.cd.sdk.firestore;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.log.LogCenter;

/**
 * Firebase account and Firestore data for Unity: sign-in with a Google ID token or a Facebook
 * access token, sign-out, the signed-in user, reading a document, updating or adding one,
 * listening to a document or to one key of it, and uploading a file to Storage.
 * Each result goes back to Unity as one message whose parameter is a JSON object: "result" is 1
 * when done, 0 when failed (then "msg" says why). Empty tokens and paths fail without a call.
 */
public class FirestoreCenter {
    private final Map<String, ListenerRegistration> mDocListeners = new HashMap<>();
    /**
     * Keyed by docPath, then a newline, then the key, so one document can have one listener per
     * key.
     */
    private final Map<String, ListenerRegistration> mKeyListeners = new HashMap<>();

    /** Firebase works with the application, so the activity is not kept. */
    public FirestoreCenter(Activity activity) {
    }

    public FirebaseUser getFirebaseUser() {
        // Null when nobody is signed in.
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public void loginGoogle(Activity activity, String token) {
        if (TextUtils.isEmpty(token)) {
            send("OnLoginGoogleResult", fail(answer(), "empty token"));
            return;
        }
        // The token is a Google ID token; no access token is given.
        signIn("OnLoginGoogleResult", GoogleAuthProvider.getCredential(token, null));
    }

    public void loginFacebook(Activity activity, String token) {
        if (TextUtils.isEmpty(token)) {
            send("OnLoginFacebookResult", fail(answer(), "empty token"));
            return;
        }
        signIn("OnLoginFacebookResult", FacebookAuthProvider.getCredential(token));
    }

    private void signIn(final String method, AuthCredential credential) {
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(task -> {
            // A successful task that has no user is still answered as a failure, with msg "unknown
            // error", since such a task has no exception.
            if (task.isSuccessful() && task.getResult().getUser() != null) {
                send(method, userInfo(task.getResult().getUser()));
            } else {
                send(method, fail(answer(), task.getException()));
            }
        });
    }

    public void logoutByFirebase() {
        FirebaseAuth.getInstance().signOut();
        // signOut is immediate, so the answer is always success.
        send("OnLogoutResult", done(answer()));
    }

    /** uid, name, email and provider ("google.com", "facebook.com") of the signed-in user. */
    public void getLoginUserInfo(Activity activity) {
        FirebaseUser user = getFirebaseUser();
        send("OnGetLoginUserInfoResult", user == null
                ? fail(answer(), "no user signed in") : userInfo(user));
    }

    private static JSONObject userInfo(FirebaseUser user) {
        JSONObject answer = done(answer());
        answer.put("uid", user.getUid());
        answer.put("name", Objects.toString(user.getDisplayName(), ""));
        answer.put("email", Objects.toString(user.getEmail(), ""));
        String provider = "";
        // Skips the "firebase" entry and keeps the last other provider in list order, or "" when
        // there is none.
        for (UserInfo info : user.getProviderData()) {
            if (!"firebase".equals(info.getProviderId())) {
                provider = info.getProviderId();
            }
        }
        answer.put("provider", provider);
        return answer;
    }

    /** Answers the document's data ({} when it does not exist) with processTag handed back. */
    public void getFirebaseDocData(String docPath, String processTag) {
        final JSONObject answer = answer();
        // Echoed in every answer, failures included, so Unity can match the reply to its request.
        answer.put("docPath", docPath);
        answer.put("processTag", processTag);
        if (TextUtils.isEmpty(docPath)) {
            send("OnGetFirebaseDocDataResult", fail(answer, "empty path"));
            return;
        }
        try {
            // document throws IllegalArgumentException for a path that does not name a document,
            // such as one with an odd number of segments; the catch below turns that into a failed
            // answer.
            FirebaseFirestore.getInstance().document(docPath).get().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    putDoc(done(answer), task.getResult());
                } else {
                    fail(answer, task.getException());
                }
                // Sent once whether or not the read worked. A missing document still counts as
                // success, with exists false and empty data.
                send("OnGetFirebaseDocDataResult", answer);
            });
        } catch (Exception e) {
            send("OnGetFirebaseDocDataResult", fail(answer, e));
        }
    }

    /**
     * Updates collection/doc with the fields of the JSON object when the document exists, else adds
     * it with them; "added" tells which.
     */
    public void updateOrAddDocData(Activity activity, String collection, String doc, String json) {
        final JSONObject answer = answer();
        // The path is echoed as collection/doc, even when one part is empty.
        answer.put("docPath", collection + "/" + doc);
        if (TextUtils.isEmpty(collection) || TextUtils.isEmpty(doc)) {
            send("OnUpdateOrAddDocDataResult", fail(answer, "empty path"));
            return;
        }
        try {
            // Firestore takes whole numbers and doubles, not fastjson's default BigDecimal.
            Object parsed = JSON.parse(json, JSON.DEFAULT_PARSER_FEATURE & ~Feature.UseBigDecimal.mask);
            // Text such as "[1]" parses to an array and null text parses to null; both are refused
            // here.
            if (!(parsed instanceof JSONObject)) {
                send("OnUpdateOrAddDocDataResult", fail(answer, "not a JSON object: " + json));
                return;
            }
            // fastjson's JSONObject implements Map, so it is passed on as it is.
            final Map<String, Object> data = (JSONObject) parsed;
            final DocumentReference ref = FirebaseFirestore.getInstance().collection(collection).document(doc);
            ref.get().addOnCompleteListener(read -> {
                if (!read.isSuccessful()) {
                    send("OnUpdateOrAddDocDataResult", fail(answer, read.getException()));
                    return;
                }
                boolean exists = read.getResult().exists();
                // Set before the write, so a failed write still tells whether it meant to add.
                answer.put("added", !exists);
                try {
                    // update reads dotted keys as nested field paths, while set stores them as
                    // literal names. So {"a.b":1} changes b inside a on an existing document, but
                    // makes a field named "a.b" on a new one.
                    Task<Void> write = exists ? ref.update(data) : ref.set(data, SetOptions.merge());
                    write.addOnCompleteListener(task -> send("OnUpdateOrAddDocDataResult",
                            task.isSuccessful() ? done(answer) : fail(answer, task.getException())));
                } catch (Exception e) {
                    send("OnUpdateOrAddDocDataResult", fail(answer, e));
                }
            });
        } catch (Exception e) {
            // Parse errors and an invalid collection or document path end up here.
            send("OnUpdateOrAddDocDataResult", fail(answer, e));
        }
    }

    /** Sends the document's data now and after each change, until removed. */
    public synchronized void addFireDataListener(final String docPath) {
        // Dropping any earlier registration first keeps one listener per path, so a second add
        // replaces the messages rather than doubling them.
        removeFireDataListener(docPath);
        final JSONObject failure = answer();
        failure.put("docPath", docPath);
        if (TextUtils.isEmpty(docPath)) {
            send("OnFireDataChanged", fail(failure, "empty path"));
            return;
        }
        // The listener fires once immediately with the current state, then on every change.
        // failure is used only if registering throws.
        listen(mDocListeners, docPath, docPath, "OnFireDataChanged", failure, (snapshot, error) -> {
            JSONObject answer = answer();
            answer.put("docPath", docPath);
            if (error != null) {
                send("OnFireDataChanged", fail(answer, error));
            } else {
                send("OnFireDataChanged", putDoc(done(answer), snapshot));
            }
        });
    }

    public synchronized void removeFireDataListener(String docPath) {
        unlisten(mDocListeners, docPath);
    }

    /** Sends the key's new value each time it changes, until removed. */
    public synchronized void addTargetKeyListener(final String docPath, final String key) {
        removeTargetKeyListener(docPath, key);
        final JSONObject failure = answer();
        failure.put("docPath", docPath);
        failure.put("key", key);
        if (TextUtils.isEmpty(docPath) || TextUtils.isEmpty(key)) {
            send("OnTargetKeyChanged", fail(failure, "empty path or key"));
            return;
        }
        // A listener on the whole document that reports only when this key's value differs from
        // the last one seen.
        listen(mKeyListeners, docPath + "\n" + key, docPath, "OnTargetKeyChanged", failure,
                new EventListener<DocumentSnapshot>() {
                    private boolean mStarted;
                    private Object mValue;

                    @Override
                    public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException error) {
                        JSONObject answer = answer();
                        answer.put("docPath", docPath);
                        answer.put("key", key);
                        if (error != null) {
                            send("OnTargetKeyChanged", fail(answer, error));
                            return;
                        }
                        // The first snapshot only tells the value the changes are counted from.
                        Object value = snapshot.get(key);
                        // For example, values 5, 5, 7 send one message, with value 7. A key that
                        // disappears reads as null, which counts as a change.
                        if (mStarted && !Objects.equals(mValue, value)) {
                            answer.put("value", value);
                            send("OnTargetKeyChanged", done(answer));
                        }
                        mStarted = true;
                        mValue = value;
                    }
                });
    }

    public synchronized void removeTargetKeyListener(String docPath, String key) {
        unlisten(mKeyListeners, docPath + "\n" + key);
    }

    private void listen(Map<String, ListenerRegistration> registrations, String id, String docPath,
                        String method, JSONObject failure, EventListener<DocumentSnapshot> listener) {
        try {
            // On success the registration is stored under id for unlisten. If registering throws,
            // nothing is stored and Unity gets the failure instead.
            registrations.put(id, FirebaseFirestore.getInstance().document(docPath).addSnapshotListener(listener));
        } catch (Exception e) {
            send(method, fail(failure, e));
        }
    }

    private static void unlisten(Map<String, ListenerRegistration> registrations, String id) {
        ListenerRegistration registration = registrations.remove(id);
        if (registration != null) {
            // Stops events from Firestore; an id with no registration is ignored.
            registration.remove();
        }
    }

    /** Uploads the local file to remotePath in Storage and answers where it is ("url"). */
    public void uploadFile(String localPath, String remotePath) {
        final JSONObject answer = answer();
        answer.put("localPath", localPath);
        answer.put("remotePath", remotePath);
        if (TextUtils.isEmpty(localPath) || TextUtils.isEmpty(remotePath)) {
            send("OnUploadFileResult", fail(answer, "empty path"));
            return;
        }
        try {
            final StorageReference ref = FirebaseStorage.getInstance().getReference().child(remotePath);
            // Two steps: the upload, then a request for the stored object's download URL. A
            // failure at either step ends with one failed answer.
            ref.putFile(Uri.fromFile(new File(localPath))).addOnCompleteListener(upload -> {
                if (!upload.isSuccessful()) {
                    send("OnUploadFileResult", fail(answer, upload.getException()));
                    return;
                }
                ref.getDownloadUrl().addOnCompleteListener(url -> {
                    if (url.isSuccessful()) {
                        answer.put("url", url.getResult().toString());
                        send("OnUploadFileResult", done(answer));
                    } else {
                        send("OnUploadFileResult", fail(answer, url.getException()));
                    }
                });
            });
        } catch (Exception e) {
            send("OnUploadFileResult", fail(answer, e));
        }
    }

    /** Sign-in tokens come from Unity, so no activity started here returns a result; nothing to do. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static JSONObject putDoc(JSONObject answer, DocumentSnapshot snapshot) {
        answer.put("exists", snapshot.exists());
        // A missing document gives an empty map rather than null.
        answer.put("data", snapshot.exists() ? snapshot.getData() : new HashMap<String, Object>());
        return answer;
    }

    /** Keeps the keys in the order they are put, "result" first. */
    private static JSONObject answer() {
        JSONObject answer = new JSONObject(true);
        // Every answer starts as failed until done sets result to 1.
        answer.put("result", 0);
        return answer;
    }

    private static JSONObject done(JSONObject answer) {
        answer.put("result", 1);
        return answer;
    }

    private static JSONObject fail(JSONObject answer, Exception e) {
        // A null exception gives "unknown error"; a null message becomes the text "null".
        return fail(answer, e == null ? "unknown error" : String.valueOf(e.getMessage()));
    }

    private static JSONObject fail(JSONObject answer, String msg) {
        // Sets result back to 0, so a failure wins even on an answer already marked done.
        answer.put("result", 0);
        answer.put("msg", msg);
        return answer;
    }

    private static void send(String method, JSONObject answer) {
        LogCenter.eTest(method + ": " + answer);
        // WriteMapNullValue keeps keys whose value is null, such as a removed key's value, in the
        // text Unity gets.
        SDKManager.getInstance().send2Unity(method, JSON.toJSONString(answer, SerializerFeature.WriteMapNullValue));
    }
}
