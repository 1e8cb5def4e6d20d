/*
 * Checks that AppSignatureUtil.getSignatureSha1 returns the uppercase hex SHA-1 of the first
 * signing certificate. The package info comes from AppState's context, or from the application
 * when that context is null, and the result is forty zeros when the package is not found.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.pm.Signature;

import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AppSignatureUtil's jobs, after the app's start (the manifest's Application) has run. */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    private static final String ZEROS = "0000000000000000000000000000000000000000";

    @Test
    public void signatureSha1IsTheFirstCertificatesDigestOrZeros() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package info has no signatures: the app gets one to hash.
        byte[] certificate = {0x30, 0x03, 0x02, 0x01, 0x07};
        // Two signatures are set, but the expected digest is of the first alone, so hashing the
        // second would fail the test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature(certificate), new Signature("00")};
        // Each byte becomes two uppercase hex digits, for example 0x0a gives 0A, so 20 digest
        // bytes give 40 characters, the length of ZEROS.
        StringBuilder expected = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
            expected.append(String.format("%02X", b));
        }
        assertEquals(expected.toString(), AppSignatureUtil.getSignatureSha1());

        // Without AppState's context it falls back to the application kept by AppContext.
        AppState.getInstance().context = null;
        assertEquals(expected.toString(), AppSignatureUtil.getSignatureSha1());

        // No package info for the context's package.
        AppState.getInstance().context = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "not.installed.here";
            }
        };
        // The package manager has no info for not.installed.here, so the lookup fails and the
        // zeros come back.
        assertEquals(ZEROS, AppSignatureUtil.getSignatureSha1());
    }
}
