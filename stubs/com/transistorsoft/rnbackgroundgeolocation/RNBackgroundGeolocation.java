// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.transistorsoft.rnbackgroundgeolocation;

import com.facebook.react.ReactPackage;

public class RNBackgroundGeolocation implements ReactPackage {
}
