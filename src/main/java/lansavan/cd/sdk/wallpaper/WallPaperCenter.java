/*
 * Decodes an image file into a bitmap and installs it through WallpaperManager, returning success
 * as a boolean and logging each failure.
 */
package lansavan.cd.sdk.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import lansavan.cd.sdk.log.LogCenter;

public class WallPaperCenter {
    /**
     * Sets the image file at path as the wallpaper. False when the file is no image or the
     * wallpaper cannot be set.
     */
    public static boolean SetWallPapar(String path, Context context) {
        // decodeFile returns null both for a missing file and for data it cannot decode, so one
        // check covers both cases.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            LogCenter.e("not an image: " + path);
            return false;
        }
        try {
            WallpaperManager.getInstance(context).setBitmap(bitmap);
            return true;
        } catch (IOException e) {
            LogCenter.e(e.getMessage());
            return false;
        }
    }
}
