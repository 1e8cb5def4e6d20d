/*
 * Lists the lifecycle and system callbacks that the hosting activity passes on, named as Activity
 * names them, so one implementation can follow the activity's life.
 */
package lansavan.cd.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

/**
 * The lifecycle callbacks that the Unity activity hands on to the SDK.
 */
public interface UnityMethodImp {
    void onCreate(Activity activity);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration config);

    void onNewIntent(Intent intent);

    void onWindowFocusChanged(boolean hasFocus);

    /**
     * Takes no level, so implementations cannot tell how hard memory is pressed.
     */
    void onTrimMemory();

    void onLowMemory();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
}
