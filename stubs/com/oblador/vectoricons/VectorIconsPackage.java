// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.oblador.vectoricons;

import com.facebook.react.ReactPackage;

public class VectorIconsPackage implements ReactPackage {
}
