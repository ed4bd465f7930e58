/*
 * Hosts the JavaScript root component. The splash screen is shown while the activity is created
 * and hidden when it pauses. Activity results go first to the React framework and then to the
 * shared callback manager from MainApplication. The root view supports the gesture handler and
 * falls back to the default view if building it throws.
 */
package com.zentaro.pedreguer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import org.devio.rn.splashscreen.SplashScreen;

public class MainActivity extends ReactActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash is requested before super.onCreate, so it is up before the React root is set
        // up.
        SplashScreen.show(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        SplashScreen.hide(this);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(
                "ReactNative",
                String.format(
                        "onActivityResult request code %d resultCode %d",
                        requestCode,
                        resultCode));

        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The same CallbackManager that the FBSDK package holds, so results started through
            // that package come back to it here.
            MainApplication.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }catch(Exception e){
            Log.d("ReactNative",String.format("callback manager onactivityresult exception"));
        }
    }

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    @Override
    protected String getMainComponentName() {
        return "Zentaro";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected ReactRootView createRootView() {
                try {
                    return new RNGestureHandlerEnabledRootView(MainActivity.this);
                } catch (Exception e) {
                    return super.createRootView();
                }
            }
        };
    }
}
