// Stand-in for the sign-in SDK (com.adobe.creativesdk foundation auth), which can't be had here:
// only the members the app calls. Its login activity signs a fixed test account in; logout signs it out.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;

/**
 * Where the login screen is started from, and with which request code.
 */
public class AdobeAuthSessionLauncher {
    final Activity _activity;
    final int _requestCode;

    private AdobeAuthSessionLauncher(Activity activity, int requestCode) {
        _activity = activity;
        _requestCode = requestCode;
    }

    public static class Builder {
        private Activity _activity;
        private int _requestCode;

        public Builder withActivity(Activity activity) {
            _activity = activity;
            return this;
        }

        public Builder withRequestCode(int requestCode) {
            _requestCode = requestCode;
            return this;
        }

        public AdobeAuthSessionLauncher build() {
            return new AdobeAuthSessionLauncher(_activity, _requestCode);
        }
    }
}
