/*
 * Reads the app's own signing certificate through PackageManager and hashes it with SHA-1, and
 * builds a token that a native SDK call signs. Each method catches every failure and returns a
 * fixed fallback instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.util.Calendar;

public final class AppSignatureUtil {

    /**
     * 生成当前应用的 SHA1 签名
     * @return SHA1 签名的 HEX 字符串
     */
    public static String getSignatureSha1() {
        try {
            Context context;
            // The context held by AppState is preferred; AppContext is consulted only when that
            // field is null.
            if (AppState.getInstance().context != null) {
                context = AppState.getInstance().context;
            } else {
                context = AppContext.get().getApplicationContext();
            }
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; an empty signatures array throws here and ends
            // in the catch.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] publicKey = md.digest(cert);
            // A SHA-1 digest is 20 bytes, so the upper-case hex is 40 characters.
            return HexEncoder.toHexString(publicKey).toUpperCase();
        } catch (Throwable e) {
            // Any failure, including a missing context, yields forty zero characters, the length
            // of a real digest, so callers never get null.
            return "0000000000000000000000000000000000000000";
        }
    }


    /**
     * Joins the token, both state fields and the current time in seconds with "_",
     * signs them through the native SDK and returns the result as hex; empty on failure.
     */
    public static String buildSignedToken(String token) {
        // Seconds since the epoch, cut to int.
        int timestamp = (int) (Calendar.getInstance().getTimeInMillis() / 1000L);
        String publicKey = AppState.getInstance().getPublicKey();
        String sha1 = AppState.getSha1();

        // Field order is token, public key, SHA-1, timestamp; e.g. token "t" with key K, sha1 S
        // and time 123 gives "t_K_S_123", and a null field appends "null".
        StringBuilder fields = new StringBuilder();
        fields.append(token);
        fields.append("_");
        fields.append(publicKey);
        fields.append("_");
        fields.append(sha1);
        fields.append("_");
        fields.append(timestamp);

        // If the native call or the hex step throws, the result stays empty rather than null.
        String tokenField = "";
        try {
            byte[] rawBytes = fields.toString().getBytes();
            byte[] metaBytes = (byte[]) com.pgl.sys.ces.a.meta(
                    601,
                    null,
                    rawBytes
            );
            tokenField = HexEncoder.toHexString(metaBytes);
        } catch (Throwable e) {
        }

        return tokenField;
    }

}
