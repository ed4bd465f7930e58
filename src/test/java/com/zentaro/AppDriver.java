package com.zentaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.zentaro.pedreguer.MainActivity;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPackageManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

/**
 * Plays the parts that Android, the browser and the JavaScript bundle play around the app: it
 * launches MainActivity, finds the native module by name, starts the screens that the app asks for
 * and hands their results back.
 */
public class AppDriver {
    public final ActivityController<MainActivity> main;
    public final AppAuthManager module;
    public ActivityController<AppAuthActivity> screen;
    /**
     * The request that started the current screen; closeScreen answers it.
     */
    private IntentForResult screenRequest;

    /** A JavaScript promise as the module settles it. */
    public static class Result implements Promise {
        /**
         * Set on resolve and reject alike; a null code after settling means resolved.
         */
        public boolean settled;
        public Object value;
        public String code;
        public String message;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            settled = true;
        }

        @Override
        public String toString() {
            return code == null ? "resolved " + value : "rejected " + code + ": " + message;
        }
    }

    public AppDriver() throws Exception {
        // Gives AppAuth a browsable activity for http and https to pick before MainActivity
        // starts.
        installBrowser();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        module = (AppAuthManager) ((ReactApplication) main.get().getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule("AppAuthManager");
    }

    private void installBrowser() throws Exception {
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.signatures = new Signature[] {new Signature("0102")};
        packageManager.installPackage(browser);
        ComponentName activity = new ComponentName(browser.packageName, "org.example.browser.Browser");
        packageManager.addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packageManager.addIntentFilterForActivity(activity, filter);
    }

    public static WritableMap map(String... keysAndValues) {
        WritableMap map = Arguments.createMap();
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    public static TextView text(AppAuthActivity screen) {
        // Indexes 0 and 1 follow the order in which AppAuthActivity adds its views.
        return (TextView) ((LinearLayout) shadowOf(screen).getContentView()).getChildAt(0);
    }

    public static Button button(AppAuthActivity screen) {
        return (Button) ((LinearLayout) shadowOf(screen).getContentView()).getChildAt(1);
    }

    /** Calls a module method as JavaScript would and waits for its promise. */
    public static Result call(Consumer<Promise> method) throws InterruptedException {
        Result result = new Result();
        method.accept(result);
        return await(result);
    }

    /** Runs the main looper until the promise settles, for at most ten seconds. */
    public static Result await(Result result) throws InterruptedException {
        // 200 rounds of 50 ms make the ten seconds; a promise still unsettled is returned with
        // settled false.
        for (int i = 0; i < 200 && !result.settled; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!result.settled) {
                Thread.sleep(50);
            }
        }
        return result;
    }

    /** Launches the screen that the module started for RC_VIEW, as Android would. */
    public AppAuthActivity launchScreen() {
        screenRequest = shadowOf(main.get()).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(AppAuthActivity.class, screenRequest.intent).setup();
        return screen.get();
    }

    /** Once the screen has finished, hands its result back to MainActivity and destroys it. */
    public void closeScreen() {
        // RESULT_CANCELED with no data, as Android returns for an activity that calls finish()
        // without setResult.
        shadowOf(main.get()).receiveResult(screenRequest.intent, Activity.RESULT_CANCELED, null);
        screen.pause().stop().destroy();
        screen = null;
    }

    /**
     * Plays the browser at the provider's page that the module started: GETs the page's URL from
     * the provider, turns its redirect into the result that AppAuth's activity gives, and hands it
     * to MainActivity. Returns the page's URL.
     */
    public Uri playProviderPage(UnaryOperator<String> redirect) throws Exception {
        Intent started = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(started.getStringExtra("authRequest"));
        Uri page = ((Intent) started.getParcelableExtra("authIntent")).getData();
        HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
        // The provider's Location header is the app's redirect URI carrying code or error, which
        // HttpURLConnection cannot open.
        connection.setInstanceFollowRedirects(false);
        // redirect lets a test alter the Location, for example to forge the code.
        Uri location = Uri.parse(redirect.apply(connection.getHeaderField("Location")));
        connection.disconnect();
        Intent result = location.getQueryParameter("error") != null
                ? AuthorizationException.fromOAuthRedirect(location).toIntent()
                : new AuthorizationResponse.Builder(request).fromUri(location).build().toIntent();
        // Robolectric also lists the intents started for a result here: skip them.
        while (shadowOf(main.get()).getNextStartedActivity() != null) {
        }
        // Handed back as RESULT_OK with the result intent, as AppAuth's activity returns it.
        shadowOf(main.get()).receiveResult(started, Activity.RESULT_OK, result);
        // On the result the module may start a screen without asking for a result; building it
        // here keeps screen current.
        Intent shown = shadowOf(main.get()).getNextStartedActivity();
        if (shown != null) {
            screen = Robolectric.buildActivity(AppAuthActivity.class, shown).setup();
        }
        return page;
    }
}
