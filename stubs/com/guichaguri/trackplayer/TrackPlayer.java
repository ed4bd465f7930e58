// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.guichaguri.trackplayer;

import com.facebook.react.ReactPackage;

public class TrackPlayer implements ReactPackage {
}
