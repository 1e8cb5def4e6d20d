/*
 * A Robolectric shadow for WallpaperManager that keeps the bitmap passed to setBitmap, so a test
 * can read what would have become the wallpaper.
 */
package lansavan.cd.sdk.wallpaper;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36 class and fails to load on
 * SDK 35; use this one instead (@Config(shadows = WallpaperShadow.class)). It keeps the bitmap set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
    public static Bitmap wallpaper;

    @Implementation
    protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = bitmap;
        // Every call reports the same id, 1.
        return 1;
    }

    @Resetter
    public static void reset() {
        wallpaper = null;
    }
}
