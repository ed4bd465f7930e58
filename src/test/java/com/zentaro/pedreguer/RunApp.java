/*
 * Runs one full session and prints each step as its name, an arrow and its result: config and
 * fetch against an OidcProvider, a login screen switched to welcome and hidden, then a second
 * login screen, login through the provider page and logout. Results print through Result's
 * toString as resolved or rejected text. The provider is stopped in finally even when a step
 * throws.
 */
package com.zentaro.pedreguer;

import static com.zentaro.AppDriver.button;
import static com.zentaro.AppDriver.call;
import static com.zentaro.AppDriver.map;
import static com.zentaro.AppDriver.text;

import android.view.View;

import com.zentaro.AppAuthActivity;
import com.zentaro.AppDriver;

import oidc.OidcProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and plays the JavaScript bundle's part against the stand-in
 * OpenID Connect provider, printing what each step gives.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    private static void print(String step, Object result) {
        System.out.println(step + " -> " + result);
    }

    private static void printScreen(AppAuthActivity screen) {
        // Only a VISIBLE button is printed, so login and logout screens print their text alone,
        // while welcome prints as "Welcome to Zentaro!" [Start].
        boolean withButton = button(screen).getVisibility() == View.VISIBLE;
        print("  screen", "\"" + text(screen).getText() + "\""
                + (withButton ? " [" + button(screen).getText() + "]" : ""));
    }

    @Test
    public void run() throws Exception {
        OidcProvider provider = new OidcProvider("zentaro-app");
        try {
            AppDriver app = new AppDriver();
            print("start", app.main.get().getApplication().getClass().getSimpleName()
                    + " launched MainActivity; native module " + app.module.getName());

            app.module.config(map("issuer", provider.getIssuer(), "clientId", "zentaro-app"),
                    map("login", "Signing you in...", "welcome", "Welcome to Zentaro!",
                            "button", "Start", "logout", "See you soon!"));
            print("config", "issuer " + provider.getIssuer());
            // fetch must resolve before login and logout below can use the provider's endpoints.
            print("fetch()", call(p -> app.module.fetch(p)));

            print("show(\"login\")", call(p -> app.module.show("login", p)));
            AppAuthActivity screen = app.launchScreen();
            printScreen(screen);
            print("show(\"welcome\")", call(p -> app.module.show("welcome", p)));
            printScreen(screen);
            print("hide()", call(p -> app.module.hide(p)));
            // Closes the hidden screen so MainActivity gets its result before the next show starts
            // a new one.
            app.closeScreen();

            print("show(\"login\")", call(p -> app.module.show("login", p)));
            printScreen(app.launchScreen());
            AppDriver.Result login = new AppDriver.Result();
            // Not awaited yet: the promise settles only after the provider page is played below.
            app.module.login(login);
            app.closeScreen();
            // Prints the authorization URL that the module opened, query included.
            print("  provider page", app.playProviderPage(location -> location));
            print("login()", AppDriver.await(login));

            AppDriver.Result logout = new AppDriver.Result();
            app.module.logout(logout);
            print("  provider page", app.playProviderPage(location -> location));
            // The logout promise settles only once the provider's logout redirect has been handed
            // back above.
            print("logout()", AppDriver.await(logout));
        } finally {
            provider.stop();
        }
    }
}
