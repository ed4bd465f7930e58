// Stand-in for react-native-splash-screen: a dialog over the activity with a plain placeholder.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class SplashScreen {
    private static Dialog mSplashDialog;

    public static void show(Activity activity) {
        mSplashDialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(Color.rgb(0x1b, 0x5e, 0x20));
        mSplashDialog.setContentView(placeholder);
        mSplashDialog.setCancelable(false);
        mSplashDialog.show();
    }

    /**
     * Ignores its activity, which the library uses to dismiss on the UI thread.
     */
    public static void hide(Activity activity) {
        if (mSplashDialog != null && mSplashDialog.isShowing()) {
            mSplashDialog.dismiss();
        }
    }
}
