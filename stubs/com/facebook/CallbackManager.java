// Stand-in for the Facebook SDK's CallbackManager (a sign-in service): no Facebook login runs here,
// so no result is one of its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Always false here, even for Facebook login results the SDK handles.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
