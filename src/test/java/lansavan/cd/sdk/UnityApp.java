package lansavan.cd.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts the app as Android does (the manifest's Application, then the Unity
 * activity through resume) and reads back what Unity was sent, and what the other stand-ins
 * printed, from the lines printed.
 */
public final class UnityApp {
    /**
     * Each Unity message is printed as this prefix, the method name, a space and the parameter, so
     * a line ending in "onVideoFailed " yields the parameter "".
     */
    private static final String PREFIX = "UnitySendMessage (singleton)SDKManager ";
    /**
     * The current recording buffer, replaced on every capture(); null until the first one.
     */
    private static ByteArrayOutputStream captured;
    /**
     * The real System.out, kept only on the first capture so that later captures tee to the
     * console and not to an earlier tee and its old buffer.
     */
    private static PrintStream original;

    private UnityApp() {
    }

    /** Empties the billing stand-in's store, then launches: nothing paid in one test is owned in the next. */
    public static ActivityController<UnityPlayerActivity> start() {
        BillingClient.reset();
        return launch();
    }

    /** Forgets the SDK's shared state, then starts the activity with the store as the test set it. */
    public static ActivityController<UnityPlayerActivity> launch() {
        // Clearing the singleton and its flags makes getInstance() build a fresh SDKManager for
        // this launch instead of reusing one from an earlier test.
        SDKManager.mSDKManager = null;
        SDKManager.UnityInitFlag = false;
        SDKManager.UserID = "";
        capture();
        // A snapshot of the live threads, so that only threads created by the start are joined
        // below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<UnityPlayerActivity> controller =
                Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // The start's own background work (pay start, session start, advertising id) runs on
        // plain threads: let it finish, then what it posted to the main thread.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Thread-" is the default name of unnamed threads; each is waited on for at most 5 s,
            // so a stuck thread delays the test but cannot hang it.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                try {
                    thread.join(5000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and goes on to the next thread.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // Runs what the joined threads posted to the main looper.
        settle(100);
        return controller;
    }

    public static SDKManager sdk() {
        return SDKManager.getInstance();
    }

    /** Lets background threads run for about the given time while the main looper works. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles at least once, even for 0 ms; the 1 ms sleep gives background threads
        // time to post work.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Returns without the final idle, so an interrupted test stops waiting at once.
                return;
            }
        } while (System.currentTimeMillis() < end);
        // Runs what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts recording what Unity is sent; earlier messages are dropped. */
    public static synchronized void capture() {
        if (original == null) {
            original = System.out;
        }
        captured = new ByteArrayOutputStream();
        final PrintStream copy = new PrintStream(captured, true);
        // Every byte goes both to the console and to the buffer, and both streams flush
        // automatically.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                copy.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                original.write(b, off, len);
                copy.write(b, off, len);
            }
        }, true));
    }

    /** The lines printed since start()/capture() that begin with the prefix, the prefix cut off. */
    public static synchronized List<String> printed(String prefix) {
        List<String> result = new ArrayList<>();
        // When nothing has been captured yet, the result is an empty list rather than an
        // exception.
        if (captured == null) {
            return result;
        }
        // The buffer's text is split on line feeds, and the prefix match keeps only the Unity
        // message lines of the requested kind.
        for (String line : captured.toString().split("\n")) {
            if (line.startsWith(prefix)) {
                result.add(line.substring(prefix.length()));
            }
        }
        return result;
    }

    /** The parameters of each message of that name, in order. */
    public static List<String> messages(String method) {
        return printed(PREFIX + method + " ");
    }

    /** Settles until Unity has had count messages of that name (5 s at most); the last one. */
    public static String await(String method, int count) {
        // At most 250 rounds of 20 ms, about 5 s; if the count is never reached, the last message
        // so far, or null, is still returned.
        for (int i = 0; i < 250 && messages(method).size() < count; i++) {
            settle(20);
        }
        return last(method);
    }

    /** The last message of that name, or null when there was none. */
    public static String last(String method) {
        List<String> all = messages(method);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }
}
