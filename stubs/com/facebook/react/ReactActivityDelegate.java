// Stand-in for React Native's ReactActivityDelegate: makes the root view of the main component and
// sets it as the activity's content.
package com.facebook.react;

import android.content.Context;

public class ReactActivityDelegate {
    private final ReactActivity mActivity;
    private final String mMainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        mActivity = activity;
        mMainComponentName = mainComponentName;
    }

    protected Context getContext() {
        return mActivity;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getContext());
    }

    /**
     * Takes no saved state, unlike React Native's onCreate(Bundle).
     */
    void onCreate() {
        ReactRootView rootView = createRootView();
        rootView.startReactApplication(mActivity.getReactNativeHost().getReactInstanceManager(), mMainComponentName);
        mActivity.setContentView(rootView);
    }
}
