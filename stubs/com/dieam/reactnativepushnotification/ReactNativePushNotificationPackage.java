// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.dieam.reactnativepushnotification;

import com.facebook.react.ReactPackage;

/**
 * Empty here; the real package supplies the library's native modules.
 */
public class ReactNativePushNotificationPackage implements ReactPackage {
}
