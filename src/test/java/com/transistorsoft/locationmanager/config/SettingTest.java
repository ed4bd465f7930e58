/*
 * Checks Setting's two constructors: the short one starts at its default, with enabled and
 * readOnly false and tag null, and the long one turns null flags and extra into false and null but
 * keeps every value it is given.
 */
package com.transistorsoft.locationmanager.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SettingTest {

    @Test
    public void newSettingStartsAtItsDefaultAndSetKeepsTheInitialValue() {
        Setting setting = new Setting("interval", Setting.TYPE_1, 30);
        assertEquals(30, setting.get());
        assertFalse(setting.enabled);
        assertFalse(setting.readOnly);
        assertNull(setting.tag);

        // A string replaces the integer 30 without error, so set accepts a value of another kind
        // than the default for TYPE_1, while initialValue keeps 30.
        setting.set("sixty");
        assertEquals("sixty", setting.get());
        assertEquals(30, setting.initialValue);
    }

    @Test
    public void fullConstructorKeepsDefaultsForNullsAndTakesTheRest() {
        // Null for the boolean arguments gives false rather than an unboxing failure.
        Setting defaults = new Setting("mode", Setting.TYPE_2, "gps", null, null, null, null);
        assertFalse(defaults.enabled);
        assertFalse(defaults.readOnly);
        assertNull(defaults.extra);

        Setting given = new Setting("mode", Setting.TYPE_2, "gps", "extra", "tag", true, true);
        assertEquals("gps", given.get());
        assertEquals("extra", given.extra);
        assertEquals("tag", given.tag);
        assertTrue(given.enabled);
        assertTrue(given.readOnly);
    }
}
