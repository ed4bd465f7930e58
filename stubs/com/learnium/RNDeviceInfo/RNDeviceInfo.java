// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.learnium.RNDeviceInfo;

import com.facebook.react.ReactPackage;

public class RNDeviceInfo implements ReactPackage {
}
