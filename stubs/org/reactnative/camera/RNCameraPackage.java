// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package org.reactnative.camera;

import com.facebook.react.ReactPackage;

public class RNCameraPackage implements ReactPackage {
}
