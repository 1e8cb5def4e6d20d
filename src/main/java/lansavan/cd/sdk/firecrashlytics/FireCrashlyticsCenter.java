/*
 * Reports exceptions from Unity's C# side to Firebase Crashlytics as non-fatal exceptions. Each
 * one becomes custom keys, a log line and a UnityException whose frames are parsed from Unity's
 * trace text. The batch call does the same for every item of a JSON array.
 */
package lansavan.cd.sdk.firecrashlytics;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity's exceptions, reported to Firebase Crashlytics as non-fatal exceptions.
 */
public class FireCrashlyticsCenter {
    /** One line of a Unity stack trace: "Class:Method(args) (at File.cs:12)". */
    private static final Pattern FRAME = Pattern.compile("^(.*?):([^:(]+)\\(.*?\\)(?:\\s*\\(at (.*):(\\d+)\\))?\\s*$");

    /**
     * Records one Unity exception. keyValue holds "key=value" pairs separated by ';', each
     * becoming a Crashlytics custom key.
     */
    public void send2Crashlytics(String tag, String message, String stackTrace, String keyValue) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (keyValue != null) {
            // Each pair splits at its first '=', so values may contain '='. A pair with no '=' or
            // with an empty key is skipped; for example, "level=3;bad;=x" sets only level.
            for (String pair : keyValue.split(";")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    crashlytics.setCustomKey(pair.substring(0, split).trim(), pair.substring(split + 1).trim());
                }
            }
        }
        // Logged before the exception is recorded, so the line goes with this report.
        crashlytics.log(tag + ": " + message);
        crashlytics.recordException(new UnityException(tag + ": " + message, stackTrace));
    }

    /**
     * Records each exception of a JSON array of objects with the fields tag, message,
     * stackTrace and key_value.
     */
    public void send2CrashlyticsBatch(String jsonArray) throws JSONException {
        // Throws on text that is not a JSON array, or on an item that is not an object; items
        // before it are already recorded. Missing fields read as empty strings.
        JSONArray array = new JSONArray(jsonArray);
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            send2Crashlytics(item.optString("tag"), item.optString("message"),
                    item.optString("stackTrace"), item.optString("key_value"));
        }
    }

    /** An exception thrown in Unity's C# code, carrying its frames in place of Java's. */
    static final class UnityException extends Exception {
        UnityException(String message, String stackTrace) {
            super(message);
            List<StackTraceElement> frames = new ArrayList<>();
            if (stackTrace != null) {
                for (String line : stackTrace.split("\n")) {
                    Matcher frame = FRAME.matcher(line.trim());
                    if (frame.matches()) {
                        frames.add(new StackTraceElement(frame.group(1), frame.group(2), frame.group(3),
                                frame.group(4) == null ? -1 : Integer.parseInt(frame.group(4))));
                    } else if (!line.trim().isEmpty()) {
                        // Other non-blank lines are kept whole as frames of class Unity; blank
                        // lines are dropped.
                        frames.add(new StackTraceElement("Unity", line.trim(), null, -1));
                    }
                }
            }
            setStackTrace(frames.toArray(new StackTraceElement[0]));
        }
    }
}
