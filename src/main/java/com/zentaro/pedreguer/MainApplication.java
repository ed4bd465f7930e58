/*
 * Application entry point that owns the React Native host and one process-wide CallbackManager.
 * The host builds its native side from the package list below, with developer support off and
 * "index" as the JavaScript entry module. The same CallbackManager is passed to the FBSDK package
 * and exposed through getCallbackManager, so MainActivity forwards activity results to the
 * instance the SDK uses. onCreate initializes SoLoader first, then activates app-event logging and
 * ignores any exception from it.
 */
package com.zentaro.pedreguer;

import android.app.Application;

import com.RNFetchBlob.RNFetchBlobPackage;
import com.agontuk.RNFusedLocation.RNFusedLocationPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.dieam.reactnativepushnotification.ReactNativePushNotificationPackage;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.reactnative.androidsdk.FBSDKPackage;
import com.facebook.soloader.SoLoader;
import com.guichaguri.trackplayer.TrackPlayer;
import com.horcrux.svg.SvgPackage;
import com.ibits.react_native_in_app_review.AppReviewPackage;
import com.imagepicker.ImagePickerPackage;
import com.krazylabs.OpenAppSettingsPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.oblador.vectoricons.VectorIconsPackage;
import com.proyecto26.inappbrowser.RNInAppBrowserPackage;
import com.reactcommunity.rnlocalize.RNLocalizePackage;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.reactnativecommunity.netinfo.NetInfoPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnds.DirectedScrollViewPackage;
import com.rnfs.RNFSPackage;
import com.robinpowered.react.vitals.RNVitalsPackage;
import com.zentaro.AppAuthPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.swmansion.reanimated.ReanimatedPackage;
import com.transistorsoft.rnbackgroundfetch.RNBackgroundFetchPackage;
import com.transistorsoft.rnbackgroundgeolocation.RNBackgroundGeolocation;

import io.github.elyx0.reactnativedocumentpicker.DocumentPickerPackage;
import io.realm.react.RealmReactPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;
import org.reactnative.camera.RNCameraPackage;
import org.wonday.pdf.RCTPdfView;

public class MainApplication extends Application implements ReactApplication {

  /**
   * Static and created when the class loads, so it exists before the host or any activity asks for
   * it and is shared by both.
   */
  private static CallbackManager mCallbackManager = CallbackManager.Factory.create();
  /**
   * Protected, so callers in this package, such as MainActivity, can reach it.
   */
  protected static CallbackManager getCallbackManager() {
    return mCallbackManager;
  }

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Returning false turns off the developer menu and dev-server loading, so the host runs
          // the bundled JavaScript.
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Each entry registers native modules or view managers with the host; a JavaScript
          // module whose package is missing here cannot be used at runtime. Arrays.asList gives a
          // fixed-size list, so add packages here rather than to the returned list.
          return Arrays.<ReactPackage>asList(
              new MainReactPackage(),
            new AsyncStoragePackage(),
            new ReactNativePushNotificationPackage(),
            new RNFSPackage(),
            new NetInfoPackage(),
            new DirectedScrollViewPackage(),
            new FBSDKPackage(mCallbackManager),
            new ImagePickerPackage(),
            new LottiePackage(),
            new MapsPackage(),
            new RCTPdfView(),
            new RealmReactPackage(),
            new ReanimatedPackage(),
            new RNBackgroundFetchPackage(),
            new RNBackgroundGeolocation(),
            new RNDeviceInfo(),
            new RNFetchBlobPackage(),
            new RNFusedLocationPackage(),
            new RNGestureHandlerPackage(),
            new RNCWebViewPackage(),
            new SvgPackage(),
            new SplashScreenReactPackage(),
            new VectorIconsPackage(),
            new OpenAppSettingsPackage(),
            new TrackPlayer(),
            new RNInAppBrowserPackage(),
            new DocumentPickerPackage(),
              new RNLocalizePackage(),
              new AppAuthPackage(),
              new RNCameraPackage(),
              new RNVitalsPackage(),
              new AppReviewPackage()
          );
        }

        @Override
        protected String getJSMainModuleName() {
          // Names the JavaScript entry module the bundle is built from, index.js at the project
          // root.
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before any React Native native library is loaded; false says the app is not using
    // exopackage loading.
    SoLoader.init(this, /* native exopackage */ false);
    // Any exception from activation is discarded, so a failure here does not stop the application
    // from starting.
    try {
      AppEventsLogger.activateApp(this);
    }catch(Exception e){

    }
  }
}
