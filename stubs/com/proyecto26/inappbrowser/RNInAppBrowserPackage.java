// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.proyecto26.inappbrowser;

import com.facebook.react.ReactPackage;

public class RNInAppBrowserPackage implements ReactPackage {
}
