/*
 * Hosts Unity's player as the activity's content, lays a full-size RelativeLayout for ads over it,
 * and forwards every lifecycle and system callback to the SDKManager singleton. On the way up the
 * SDK is told after super, and on the way down before super, so it starts after the activity and
 * stops while the activity is still running.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import lansavan.cd.sdk.SDKManager;

/**
 * The start activity: it shows Unity's player with the ad container laid over it, and hands
 * every lifecycle callback to SDKManager.
 */
public class UnityPlayerActivity extends Activity {
    /**
     * Created in onCreate; subclasses reach it through this protected field.
     */
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        RelativeLayout adContainer = new RelativeLayout(this);
        // Added after the player so the ad container draws on top; both fill the window.
        addContentView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // onCreate stores the activity, which initUnityPlayer reads: keep this order.
        SDKManager.getInstance().onCreate(this);
        SDKManager.getInstance().initUnityPlayer(mUnityPlayer, adContainer);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        SDKManager.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        SDKManager.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SDKManager.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SDKManager.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes the new intent the activity's own, so later getIntent calls return it rather than
        // the launch intent.
        setIntent(intent);
        SDKManager.getInstance().onNewIntent(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SDKManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is not passed on, because SDKManager's onTrimMemory takes no argument.
        SDKManager.getInstance().onTrimMemory();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        SDKManager.getInstance().onLowMemory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results here, and permission results below, reach the SDK after the framework
        // has handled them.
        SDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SDKManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
