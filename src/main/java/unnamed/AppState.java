/*
 * Singleton that gives the signing helpers the app's context and identity. The public key is read
 * through PackageManager and parsed as X.509, and the SHA-1 is delegated to AppSignatureUtil. The
 * context field is filled by AppInitializer.init, so getPublicKey depends on that call having run.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

/**
 * The app's own facts that the signing helpers read: its context (set at the app's start by
 * AppInitializer), the public key of its signing certificate and the certificate's SHA-1.
 */
public final class AppState {
    /**
     * The instance is created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AppState INSTANCE = new AppState();

    /** The application, set by AppInitializer.init; null before the app's start. */
    public Context context;

    private AppState() {
    }

    public static AppState getInstance() {
        return INSTANCE;
    }

    /**
     * The public key of the app's first signing certificate (X.509, encoded) as hex; "" when
     * there is no context, no package info or no certificate.
     */
    public String getPublicKey() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(
                    new ByteArrayInputStream(info.signatures[0].toByteArray()));
            // getEncoded gives the key's DER encoding, and each byte becomes two hex digits.
            return HexEncoder.toHexString(certificate.getPublicKey().getEncoded());
        } catch (Throwable e) {
            // Catching Throwable covers a null context, a missing package and an empty signature
            // array alike.
            return "";
        }
    }

    /** The SHA-1 of the app's signing certificate, as AppSignatureUtil works it out. */
    public static String getSha1() {
        return AppSignatureUtil.getSignatureSha1();
    }
}
