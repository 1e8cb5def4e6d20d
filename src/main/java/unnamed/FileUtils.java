/*
 * UTF-8 text wrappers over the byte-level helpers in Tools; read failures become "" and the write
 * result is ignored.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import lansavan.cd.sdk.tools.Tools;

/**
 * Whole-file text reads and writes (UTF-8) for the billing caches.
 */
public final class FileUtils {

    /** The file's text, or "" when it is absent or cannot be read. */
    public static String readFile(String path) {
        File file = new File(path);
        // isFile is false both for a missing path and for a directory.
        if (!file.isFile()) {
            return "";
        }
        try {
            // Tools.readFile throws on read errors, and those end as "" just like a missing file.
            return new String(Tools.readFile(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /** Replaces the file's content; a failed write is only logged. */
    public static void writeFile(String path, String content) {
        Tools.write2File(path, content);
    }
}
