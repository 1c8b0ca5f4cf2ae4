/*
 * Shows the Preflight welcome screen and reacts to Creative SDK auth status changes. Sign-in goes
 * straight to the drawer screen when already authenticated, otherwise starts the SDK login with
 * request code 2002. An AdobeAuthSessionHelper, created only when MainApplication.isPreflight() is
 * true, receives each lifecycle call and the activity result, and reports status to
 * _statusCallback. That callback, on login, resets pinned collections when a different account
 * signs in and records the account ID before opening the drawer; on logout it clears stored
 * accounts and the last opened publication.
 */
package com.adobe.symposium2017.preflightview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionHelper;
import com.adobe.creativesdk.foundation.auth.AdobeAuthSessionLauncher;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.DpsActivity;
import com.adobe.symposium2017.utils.ExternalIntentHandler;
import com.adobe.symposium2017.utils.PreferencesService;

import javax.inject.Inject;

/**
 * This activity displays an introduction page for Preflight app. From this page you may sign in with an Adobe ID,
 * or learn more
 */
public class PreflightLoginActivity extends DpsActivity {

    /**
     * These four services come from the application graph in the constructor, so they are set
     * before onCreate and before the status callback can run.
     */
    @Inject PreferencesService _preferenceService;
    @Inject ExternalIntentHandler _externalIntentHandler;
    @Inject PreflightModel _preflightModel;
    @Inject PinManager _pinManager;

    /**
     * Used both to check whether a user is authenticated and to read the signed-in profile's Adobe
     * ID.
     */
    private final AdobeUXAuthManager _uxAuthManager = AdobeUXAuthManager.getSharedAuthManager();
    /**
     * Stays null unless the app is Preflight; each lifecycle forwarder below checks for null so
     * the activity still runs without it.
     */
    public AdobeAuthSessionHelper _authSessionHelper = null;


    public PreflightLoginActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /**
     * Only the logged-in and logged-out statuses change state; the two failed-attempt statuses are
     * just logged.
     */
    public AdobeAuthSessionHelper.IAdobeAuthStatusCallback _statusCallback
            = new AdobeAuthSessionHelper.IAdobeAuthStatusCallback() {
        @Override
        public void call(AdobeAuthSessionHelper.AdobeAuthStatus status, AdobeAuthException error) {
            if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedIn) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedIn");
                // Unpin all collections unless the saved account is the one that signed in.
                String preferencesAccountID = _preferenceService.getString("PreflightAccountInfo");
                String authAccountID = _uxAuthManager.getUserProfile().getAdobeID();
                // Example: stored "A" and signed-in "B" unpins; no stored ID unpins; stored "B"
                // and signed-in "B" keeps the pins.
                if (preferencesAccountID == null || !preferencesAccountID.equals(authAccountID))
                    _pinManager.unpinAllCollections();
                // Saved after the comparison so the next sign-in is compared against this account.
                _preferenceService.setString("PreflightAccountInfo", authAccountID);
                PreflightNavigator.goToDrawerActivity(PreflightLoginActivity.this);
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoggedOut) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoggedOut");
                // Clearing "PreflightPublication" matters because PreflightDrawerActivity.onStart
                // jumps to the collection screen whenever that key is non-null; without it the
                // next sign-in would reopen the previous session's publication.
                _preflightModel.clearAccounts();
                // Clear the most recently opened publication.
                _preferenceService.setString("PreflightPublication", null);
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLoginAttemptFailed) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLoginAttemptFailed");
            } else if (status == AdobeAuthSessionHelper.AdobeAuthStatus.AdobeAuthLogoutAttemptFailed) {
                DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: AdobeAuthLogoutAttemptFailed");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make the status bar translucent.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Set up the UI.
        setContentView(R.layout.activity_preflight_login);

        // "Learn more" button.
        View learnMoreButton = findViewById(R.id.button_learn_more);
        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL comes from a string resource and is opened through the injected external
                // intent handler.
                _externalIntentHandler.handleUri(Uri.parse(getResources().getString(R.string.preflight_learn_more_url)));
            }
        });

        // "Sign in with Adobe ID" button.
        View signInButton = findViewById(R.id.button_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreflightSignInPressed();
            }
        });

        // Outside Preflight no helper exists, so status changes are never delivered to
        // _statusCallback.
        if (MainApplication.isPreflight()) {
            _authSessionHelper = new AdobeAuthSessionHelper(_statusCallback);
            // onCreate is forwarded right after construction so the helper follows the same
            // lifecycle as the onStart through onDestroy forwards below.
            _authSessionHelper.onCreate(savedInstanceState);
        }
    }

    /** Called when the sign in button is pressed */
    public void onPreflightSignInPressed() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign in pressed");
        // When already signed in the login UI is skipped; otherwise the SDK login is launched from
        // this activity with request code 2002, and its result comes back through
        // onActivityResult.
        if (_uxAuthManager.isAuthenticated())
            PreflightNavigator.goToDrawerActivity(this);
        else
            _uxAuthManager.login(new AdobeAuthSessionLauncher.Builder().withActivity(this).withRequestCode(2002).build());
    }

    /**
     * Each lifecycle override calls super first, then forwards to the helper when it exists.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (_authSessionHelper != null)
            _authSessionHelper.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (_authSessionHelper != null)
            _authSessionHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_authSessionHelper != null)
            _authSessionHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (_authSessionHelper != null)
            _authSessionHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_authSessionHelper != null)
            _authSessionHelper.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper sees each result before the superclass, including the login result for
        // request code 2002.
        if (_authSessionHelper != null)
            _authSessionHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
