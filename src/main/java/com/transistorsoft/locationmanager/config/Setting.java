/*
 * Holds one configuration entry: a name, an integer type code, a default kept in initialValue and
 * a current value, plus an optional tag, enabled and readOnly flags and an extra object. Both
 * constructors go through initialize, so value starts equal to initialValue; set replaces only
 * value, leaving initialValue unchanged.
 */
package com.transistorsoft.locationmanager.config;

import android.support.annotation.Nullable;

class Setting {
    // Setting value types
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3  = 3;
    public static final int TYPE_4  = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6   = 6;

    public int type;
    public String name;
    public Object initialValue;
    public Object value;
    public String tag = null;
    public Boolean enabled;
    /**
     * The chained assignment also sets enabled to false, so both flags start as false rather than
     * null.
     */
    public Boolean readOnly = enabled = false;
    public Object extra;

    public Setting(String name, int type, Object defaultValue) {
        initialize(name, type, defaultValue);
    }

    public Setting(String name, int type, Object defaultValue, @Nullable Object extra, @Nullable String tag, @Nullable Boolean enabled, @Nullable Boolean readOnly) {
        initialize(name, type, defaultValue);
        this.tag = tag;
        // Field initializers run before this body, so a null argument keeps the false default
        // while a non-null one replaces it.
        if (enabled != null) {
            this.enabled = enabled;
        }
        if (readOnly != null) {
            this.readOnly = readOnly;
        }
        if (extra != null) {
            this.extra = extra;
        }
    }

    private void initialize(String name, int type, Object defaultValue) {
        this.name        = name;
        this.type        = type;
        this.initialValue     = defaultValue;
        this.value       = this.initialValue;
    }

    public Object get() {
        return this.value;
    }

    public void set(Object value) {
        this.value = value;
    }
}
