/*
 * Drives AppAuthManager's show and hide through AppDriver under Robolectric and reads what
 * AppAuthActivity draws. The first test shows that once a screen is up, later show calls retext
 * that same instance instead of starting another activity, and hide finishes it. The second shows
 * that the welcome button closes the screen and clears AppAuthActivity.activity, so the next show
 * starts a new instance.
 */
package com.zentaro;

import static com.zentaro.AppDriver.button;
import static com.zentaro.AppDriver.call;
import static com.zentaro.AppDriver.map;
import static com.zentaro.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppAuthScreenTest {

    @Test
    public void showSwitchesTheShownScreenInPlaceAndHideClosesIt() throws Exception {
        AppDriver app = new AppDriver();
        // The first map is null, so only the screen texts are configured.
        app.module.config(null, map("login", "Signing in", "welcome", "Hello", "button", "Go", "logout", "Bye"));

        // show settles before any screen exists; the test launches the requested activity itself
        // with launchScreen.
        assertTrue(call(p -> app.module.show("login", p)).settled);
        AppAuthActivity screen = app.launchScreen();
        assertEquals("Signing in", text(screen).getText().toString());
        assertEquals(View.GONE, button(screen).getVisibility());

        call(p -> app.module.show("welcome", p));
        // No new activity request means the module reused the live screen.
        assertNull(shadowOf(app.main.get()).getNextStartedActivityForResult());
        assertSame(screen, AppAuthActivity.activity);
        assertEquals("Hello", text(screen).getText().toString());
        assertEquals("Go", button(screen).getText().toString());
        assertEquals(View.VISIBLE, button(screen).getVisibility());

        call(p -> app.module.show("logout", p));
        assertEquals("Bye", text(screen).getText().toString());
        assertEquals(View.GONE, button(screen).getVisibility());

        assertTrue(call(p -> app.module.hide(p)).settled);
        assertTrue(screen.isFinishing());
        // Delivers the screen's result to MainActivity and destroys it, which is what clears the
        // static field.
        app.closeScreen();
    }

    @Test
    public void welcomeButtonClosesTheScreenAndTheNextShowStartsANewOne() throws Exception {
        AppDriver app = new AppDriver();
        call(p -> app.module.show("welcome", p));
        AppAuthActivity screen = app.launchScreen();
        // No config call was made, so this text comes from the module's defaults.
        assertEquals("Welcome to Summit Peaks!", text(screen).getText().toString());

        button(screen).performClick();
        assertTrue(screen.isFinishing());
        app.closeScreen();
        assertNull(AppAuthActivity.activity);

        call(p -> app.module.show("login", p));
        assertNotSame(screen, app.launchScreen());
        app.module.hide(new AppDriver.Result());
        app.closeScreen();
    }
}
