// Stand-in for React Native's ReadableMap: a JavaScript object as a native module reads it.
package com.facebook.react.bridge;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    ReadableMap getMap(String name);
}
