// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package org.devio.rn.splashscreen;

import com.facebook.react.ReactPackage;

public class SplashScreenReactPackage implements ReactPackage {
}
