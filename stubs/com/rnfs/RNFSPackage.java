// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.rnfs;

import com.facebook.react.ReactPackage;

public class RNFSPackage implements ReactPackage {
}
