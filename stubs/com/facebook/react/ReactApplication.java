// Stand-in for React Native's ReactApplication, whose native core can't run on the JVM.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
