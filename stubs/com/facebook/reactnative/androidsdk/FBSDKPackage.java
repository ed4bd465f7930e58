// Stand-in for the Facebook SDK's React Native package, whose modules need React Native's native core.
package com.facebook.reactnative.androidsdk;

import com.facebook.CallbackManager;
import com.facebook.react.ReactPackage;

public class FBSDKPackage implements ReactPackage {
    /**
     * Drops the callback manager, which the real package passes on.
     */
    public FBSDKPackage(CallbackManager callbackManager) {
    }
}
