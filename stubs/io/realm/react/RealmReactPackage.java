// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package io.realm.react;

import com.facebook.react.ReactPackage;

public class RealmReactPackage implements ReactPackage {
}
