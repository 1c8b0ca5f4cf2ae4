// Stand-in for the sign-in SDK (com.adobe.creativesdk foundation auth), which can't be had here:
// only the members the app calls. Its login activity signs a fixed test account in; logout signs it out.
package com.adobe.creativesdk.foundation.internal.auth;

import android.app.Activity;
import android.os.Bundle;

/**
 * The login screen: signs the test account in at once and returns RESULT_OK.
 */
public class AdobeAuthSignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdobeAuthManager.sharedAuthManager().signIn(AdobeAuthManager.TEST_ACCOUNT, AdobeAuthManager.TEST_ACCESS_TOKEN);
        setResult(RESULT_OK);
        finish();
    }
}
