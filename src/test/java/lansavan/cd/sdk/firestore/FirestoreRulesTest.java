/*
 * Checks the rules the Firebase jobs follow, each through the messages Unity receives. Writes
 * merge into an existing document, a key listener fires only when its key's value changes, and
 * removed listeners go quiet. Bad input is answered with result 0, and signing out clears both the
 * user and the stored account id. results() turns every message of one name into the value of one
 * field, so a whole sequence can be compared at once.
 */
package lansavan.cd.sdk.firestore;

import static lansavan.cd.sdk.firestore.FirestoreJobsTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.UnityApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppUtils;

/** The rules the Firebase jobs rest on; each test uses its own documents. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreRulesTest {
    private SDKManager sdk;

    @Before
    public void setUp() {
        FirebaseAuth.getInstance().signOut();
        UnityApp.start();
        sdk = UnityApp.sdk();
    }

    /**
     * Message order is kept, so the list follows the order of the calls.
     */
    private static List<Object> results(String method, String key) {
        List<Object> values = new ArrayList<>();
        for (String message : UnityApp.messages(method)) {
            values.add(JSON.parseObject(message).get(key));
        }
        return values;
    }

    @Test
    public void updateMergesIntoAnExistingDocumentAndAddsAMissingOne() {
        sdk.updateOrAddDocData("rules", "merge", "{\"name\":\"Ann\",\"coins\":1}");
        sdk.updateOrAddDocData("rules", "merge", "{\"coins\":2.5,\"pet\":{\"kind\":\"cat\"}}");
        // The first write adds the document and the second merges into it.
        assertEquals(List.of(true, false), results("OnUpdateOrAddDocDataResult", "added"));
        sdk.getFirebaseDocData("rules/merge", "t");
        // coins is replaced by 2.5, name survives from the first write, and pet is added as a
        // nested object.
        assertEquals("{\"coins\":2.5,\"name\":\"Ann\",\"pet\":{\"kind\":\"cat\"}}",
                last("OnGetFirebaseDocDataResult").getString("data"));
    }

    @Test
    public void keyListenerFiresOnlyWhenItsKeyChanges() {
        sdk.updateOrAddDocData("rules", "key", "{\"coins\":1}");
        sdk.addTargetKeyListener("rules/key", "coins");
        // Adding the listener sends nothing, and neither a write without coins nor one with the
        // same coins value of 1 counts as a change.
        sdk.updateOrAddDocData("rules", "key", "{\"name\":\"Ann\"}");
        sdk.updateOrAddDocData("rules", "key", "{\"coins\":1}");
        assertNull(UnityApp.last("OnTargetKeyChanged"));
        sdk.updateOrAddDocData("rules", "key", "{\"coins\":2}");
        sdk.updateOrAddDocData("rules", "key", "{\"name\":\"Bo\"}");
        // Only the write of 2 is a change; the later write without coins leaves coins at 2 and
        // sends nothing.
        assertEquals(List.of(2), results("OnTargetKeyChanged", "value"));
    }

    @Test
    public void removedListenersAreSilentWhileOthersGoOn() {
        sdk.addFireDataListener("rules/both");
        sdk.addTargetKeyListener("rules/both", "coins");
        // Removing the data listener leaves the key listener on the same path working.
        sdk.removeFireDataListener("rules/both");
        sdk.updateOrAddDocData("rules", "both", "{\"coins\":1}");
        sdk.removeTargetKeyListener("rules/both", "coins");
        sdk.updateOrAddDocData("rules", "both", "{\"coins\":2}");
        // The single OnFireDataChanged is the one sent when the listener was added.
        assertEquals(1, UnityApp.messages("OnFireDataChanged").size());
        assertEquals(List.of(1), results("OnTargetKeyChanged", "value"));
    }

    @Test
    public void emptyOrWrongInputIsAnsweredAsAFailure() {
        sdk.loginGoogle("");
        sdk.loginFacebook("");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        sdk.getFirebaseDocData("", "t1");
        // "rules" names a collection, not a document, so this read fails too; each answer still
        // carries its own processTag.
        sdk.getFirebaseDocData("rules", "t2");
        assertEquals(List.of("t1", "t2"), results("OnGetFirebaseDocDataResult", "processTag"));
        sdk.updateOrAddDocData("", "doc", "{}");
        sdk.updateOrAddDocData("rules", "", "{}");
        sdk.updateOrAddDocData("rules", "bad", "[1]");
        sdk.addFireDataListener("");
        sdk.addTargetKeyListener("rules/key", "");
        sdk.uploadFile("", "uploads/a");
        sdk.uploadFile("pom.xml", "");
        sdk.uploadFile("missing.txt", "uploads/b");
        List<Object> all = new ArrayList<>();
        for (String method : List.of("OnLoginGoogleResult", "OnLoginFacebookResult", "OnGetFirebaseDocDataResult",
                "OnUpdateOrAddDocDataResult", "OnFireDataChanged", "OnTargetKeyChanged", "OnUploadFileResult")) {
            all.addAll(results(method, "result"));
        }
        // Twelve failures, each with result 0: two logins, two reads, three writes, two listeners
        // and three uploads.
        assertEquals(Collections.nCopies(12, 0), all);
        sdk.getFirebaseDocData("rules/bad", "t3");
        // The rejected [1] write stored nothing, so the document does not exist.
        assertEquals(false, last("OnGetFirebaseDocDataResult").get("exists"));
    }

    @Test
    public void signOutClearsTheUserAndTheAccountId() {
        // No account id is stored before any login.
        assertEquals("", AppUtils.getAccountId(sdk.getUnityActivity()));
        sdk.loginGoogle("google-id-token");
        assertEquals(last("OnLoginGoogleResult").getString("uid"), AppUtils.getAccountId(sdk.getUnityActivity()));
        sdk.logoutByFirebase();
        sdk.getLoginUserInfo();
        // After logoutByFirebase there is no user to report.
        assertEquals(0, last("OnGetLoginUserInfoResult").getIntValue("result"));
        assertEquals("", AppUtils.getAccountId(sdk.getUnityActivity()));
    }
}
