/*
 * Runs each Firebase entry point of SDKManager once and reads the JSON answer that Unity was sent.
 * Writes go through updateOrAddDocData(collection, document, json), while reads and listeners use
 * the joined path, so "jobs" and "read" are read back as "jobs/read". Several tests write first
 * and then read or listen, and they check the answers as soon as the calls return.
 */
package lansavan.cd.sdk.firestore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.UnityApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each Firebase call Unity makes, through SDKManager; each test uses its own documents. */
@RunWith(RobolectricTestRunner.class)
public class FirestoreJobsTest {
    private SDKManager sdk;

    @Before
    public void setUp() {
        // Signing out first keeps a user left over from an earlier test from changing the login
        // answers.
        FirebaseAuth.getInstance().signOut();
        UnityApp.start();
        sdk = UnityApp.sdk();
    }

    /**
     * Parses the last message of that name as JSON, or returns null when none was sent; the rules
     * tests reuse it.
     */
    static JSONObject last(String method) {
        String message = UnityApp.last(method);
        return message == null ? null : JSON.parseObject(message);
    }

    @Test
    public void loginGoogle() {
        sdk.loginGoogle("google-id-token");
        JSONObject answer = last("OnLoginGoogleResult");
        assertEquals(1, answer.getIntValue("result"));
        assertEquals("google.com", answer.getString("provider"));
        // The uid sent must be the one Firebase now holds as the current user.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), answer.getString("uid"));
    }

    @Test
    public void loginFacebook() {
        sdk.loginFacebook("fb-access-token");
        assertEquals("facebook.com", last("OnLoginFacebookResult").getString("provider"));
    }

    @Test
    public void getLoginUserInfo() {
        sdk.loginFacebook("fb-access-token");
        sdk.getLoginUserInfo();
        // The two answers are compared as parsed JSON, so key order does not matter.
        assertEquals(last("OnLoginFacebookResult"), last("OnGetLoginUserInfoResult"));
    }

    @Test
    public void getFirebaseDocData() {
        sdk.updateOrAddDocData("jobs", "read", "{\"level\":3}");
        sdk.getFirebaseDocData("jobs/read", "tag-7");
        // An exact string: the answer's fields come in this order, with the stored document under
        // data.
        assertEquals("{\"result\":1,\"docPath\":\"jobs/read\",\"processTag\":\"tag-7\",\"exists\":true,"
                + "\"data\":{\"level\":3}}", UnityApp.last("OnGetFirebaseDocDataResult"));
    }

    @Test
    public void updateOrAddDocData() {
        sdk.updateOrAddDocData("jobs", "write", "{\"name\":\"Ann\",\"score\":1.5}");
        // added is true because the document did not exist before this write.
        assertEquals("{\"result\":1,\"docPath\":\"jobs/write\",\"added\":true}",
                UnityApp.last("OnUpdateOrAddDocDataResult"));
    }

    @Test
    public void addFireDataListener() {
        sdk.addFireDataListener("jobs/watch");
        sdk.updateOrAddDocData("jobs", "watch", "{\"level\":4}");
        // One message is sent when the listener is added, with exists false because the document
        // is still missing, and one is sent after the write.
        assertEquals(2, UnityApp.messages("OnFireDataChanged").size());
        assertEquals(false, JSON.parseObject(UnityApp.messages("OnFireDataChanged").get(0)).get("exists"));
        assertEquals(4, last("OnFireDataChanged").getJSONObject("data").getIntValue("level"));
    }

    @Test
    public void addTargetKeyListener() {
        sdk.addTargetKeyListener("jobs/key", "coins");
        sdk.updateOrAddDocData("jobs", "key", "{\"coins\":10}");
        // value keeps the number type of the written JSON: 10, not "10".
        assertEquals("{\"result\":1,\"docPath\":\"jobs/key\",\"key\":\"coins\",\"value\":10}",
                UnityApp.last("OnTargetKeyChanged"));
    }

    @Test
    public void uploadFile() throws Exception {
        // pom.xml is read relative to the working directory; the answer's url is a file URI of the
        // stored copy, which is compared byte for byte.
        sdk.uploadFile("pom.xml", "uploads/pom.xml");
        JSONObject answer = last("OnUploadFileResult");
        assertEquals(1, answer.getIntValue("result"));
        File copy = new File(new URI(answer.getString("url")));
        assertArrayEquals(Files.readAllBytes(Paths.get("pom.xml")), Files.readAllBytes(copy.toPath()));
    }
}
