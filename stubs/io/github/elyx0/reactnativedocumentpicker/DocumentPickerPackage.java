// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package io.github.elyx0.reactnativedocumentpicker;

import com.facebook.react.ReactPackage;

public class DocumentPickerPackage implements ReactPackage {
}
