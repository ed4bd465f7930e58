// Stand-in for Facebook's SoLoader: the JVM host loads no native libraries of the app's.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
