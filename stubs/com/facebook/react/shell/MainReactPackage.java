// Stand-in for React Native's core package; its modules and views need React Native's native core.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

public class MainReactPackage implements ReactPackage {
}
