/*
 * Boots the app through AppDriver under Robolectric and checks what MainActivity sets up: a splash
 * dialog that shows at start and is gone after pause, a gesture-handler root view for the
 * JavaScript component as content, and the AppAuthManager module under that name. The second test
 * checks that the permission named in the generated Manifest class is declared with signature
 * protection.
 */
package com.zentaro.pedreguer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.PermissionInfo;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.zentaro.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithSplashGestureRootViewAndAppAuthModule() throws Exception {
        // AppDriver reaches the module through the application as a ReactApplication, so the
        // runner must create MainApplication.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        AppDriver app = new AppDriver();
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());

        ViewGroup content = app.main.get().findViewById(android.R.id.content);
        // setContentView puts the React root view as the first child of android.R.id.content.
        ReactRootView rootView = (ReactRootView) content.getChildAt(0);
        assertTrue(rootView instanceof RNGestureHandlerEnabledRootView);
        assertEquals("Zentaro", rootView.getJSModuleName());
        assertNotNull(app.module);
        assertEquals("AppAuthManager", app.module.getName());

        // Pausing is what dismisses the splash; setup alone leaves it showing.
        app.main.pause();
        assertFalse(splash.isShowing());
    }

    @Test
    public void manifestDeclaresThePermissionThatManifestJavaNames() throws Exception {
        PermissionInfo declared = RuntimeEnvironment.getApplication().getPackageManager()
                .getPermissionInfo(Manifest.permission.C2D_MESSAGE, 0);
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, declared.protectionLevel);
    }
}
