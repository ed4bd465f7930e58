// Stand-in for an npm library's React Native package, whose Android code needs React Native's native core.
package com.ibits.react_native_in_app_review;

import com.facebook.react.ReactPackage;

public class AppReviewPackage implements ReactPackage {
}
