/*
 * Checks app start-up through the manifest: the launcher intent names UnityPlayerActivity, the
 * application is a LansaVanMultiCenter and is the context AppContext holds, and SDKManager is
 * wired to the started activity and its player. It then checks SDKManager's version getters and
 * that GameInitFinish sets the static UnityInitFlag.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import jigsaw.coloring.number.art.painting.puzzle.LansaVanMultiCenter;

import lansavan.cd.sdk.SDKManager;
import lansavan.cd.sdk.UnityApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppContext;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theLauncherStartsTheAppThroughTheManifest() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(UnityPlayerActivity.class.getName(), launcher.getComponent().getClassName());

        // UnityApp.start creates the activity through Robolectric, which builds the application
        // from the manifest first.
        ActivityController<UnityPlayerActivity> controller = UnityApp.start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof LansaVanMultiCenter);
        assertSame(RuntimeEnvironment.getApplication(), AppContext.get());
        SDKManager sdk = UnityApp.sdk();
        assertSame(controller.get(), sdk.mUnityActivity);
        assertSame(controller.get().mUnityPlayer, sdk.mUnityPlayer);

        assertEquals("1.0.0", sdk.GetAppVersion());
        assertEquals(Build.VERSION.RELEASE, sdk.GetOSVersion());
        assertEquals("1.0.8", sdk.GetSDKVersion());
        assertFalse(sdk.IsNativeLoadSuccess());
        sdk.GameInitFinish();
        assertTrue(SDKManager.UnityInitFlag);
        // The lookup must return a class for the started activity; the class name is only the
        // assertion's message.
        assertNotNull(UnityPlayerActivity.class.getName(), SDKManager.getUnityPlayerActivityClass(controller.get()));
    }
}
