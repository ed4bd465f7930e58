// Stand-in for the Facebook SDK's AppEventsLogger (an app events service): nothing is sent.
package com.facebook.appevents;

import android.app.Application;

public class AppEventsLogger {
    /**
     * Does nothing here; the SDK's own call starts app event logging.
     */
    public static void activateApp(Application application) {
    }
}
