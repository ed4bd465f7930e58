// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.transistorsoft.rnbackgroundfetch;

import com.facebook.react.ReactPackage;

public class RNBackgroundFetchPackage implements ReactPackage {
}
