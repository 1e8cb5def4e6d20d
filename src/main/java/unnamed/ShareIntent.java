/*
 * Builds and launches an ACTION_SEND chooser for a single stream Uri. The Builder collects the
 * activity, MIME type, request code, Uri and chooser title. build copies those values into an
 * immutable ShareIntent, and show hands them to the system in one startActivityForResult call.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * A share of one file through the system chooser. The activity gets the chooser's answer in
 * onActivityResult with the request code.
 */
public class ShareIntent {
    /**
     * Every field is copied once from the Builder and never changes afterwards; a setter that was
     * never called leaves type, Uri and title null and the request code 0.
     */
    private final Activity activity;
    private final String type;
    private final int requestCode;
    private final Uri uri;
    private final String title;

    private ShareIntent(Builder builder) {
        activity = builder.activity;
        type = builder.type;
        requestCode = builder.requestCode;
        uri = builder.uri;
        title = builder.title;
    }

    /**
     * Starts an ACTION_SEND chooser for result, with read access to the Uri granted to the
     * chosen app.
     */
    public void show() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(type);
        send.putExtra(Intent.EXTRA_STREAM, uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Wrapping the send intent in createChooser makes the system show its picker even when
        // only one app handles the type.
        activity.startActivityForResult(Intent.createChooser(send, title), requestCode);
    }

    public static class Builder {
        private final Activity activity;
        private String type;
        private int requestCode;
        private Uri uri;
        private String title;

        /**
         * The activity is fixed at construction, and show calls startActivityForResult on it, so
         * it must still be alive when show runs.
         */
        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * build may be called more than once, and each call takes the builder's values as they are
         * at that moment.
         */
        public ShareIntent build() {
            return new ShareIntent(this);
        }
    }
}
