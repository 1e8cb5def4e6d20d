// Stand-in for Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient (Play
// services is served only as AARs). The advertising id comes from Play services, which this
// device lacks, so asking for it fails, as it does on such devices.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {
    public static final class Info {
        private final String id;

        private Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        // Always IOException here; without Play services the real call throws
        // GooglePlayServicesNotAvailableException.
        throw new IOException("Google Play services is not available");
    }
}
