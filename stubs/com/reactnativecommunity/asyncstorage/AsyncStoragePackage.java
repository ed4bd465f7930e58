// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.reactnativecommunity.asyncstorage;

import com.facebook.react.ReactPackage;

public class AsyncStoragePackage implements ReactPackage {
}
