/*
 * Shows the signed-in user's display name with a back toolbar and a sign-out action that asks for
 * confirmation. Dependencies are injected in the constructor and views are wired in onCreate. A
 * logout observer built in onCreate is registered only between onStart and onStop, so a successful
 * logout finishes this screen only while it is started. Confirming sign-out starts the auth
 * manager's logout and unpins all collections; the observer then closes the activity on success or
 * logs the error.
 */
package com.adobe.symposium2017.preflightview;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.creativesdk.foundation.auth.AdobeAuthException;
import com.adobe.creativesdk.foundation.auth.AdobeAuthUserProfile;
import com.adobe.creativesdk.foundation.auth.AdobeUXAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.AdobeAuthManager;
import com.adobe.creativesdk.foundation.internal.auth.IAdobeAuthLogoutObserver;
import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.collectionview.pinning.PinManager;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.utils.DeviceUtils;
import com.adobe.symposium2017.utils.DpsActivity;

import javax.inject.Inject;

/**
 * This class is responsible for displaying the "Profile" screen and handling
 * the "Sign out" action.
 */

public class PreflightProfileActivity extends DpsActivity {

    private Toolbar _toolbar;
    private TextView _titleTextView;
    private ImageView _profileAccountImageView;
    private TextView _profileNameTextView;
    private TextView _roleNameTextView;
    private TextView _companyNameTextView;
    private TextView _addressTextView;
    private View _signOutTextView;

    private AlertDialog _logoutDialog;
    /**
     * This observer is created in onCreate and registered with the auth manager in onStart; it is
     * null before onCreate runs.
     */
    IAdobeAuthLogoutObserver _logoutClient = null;

    @Inject
    DeviceUtils _deviceUtils;
    @Inject
    PinManager _pinManager;

    public PreflightProfileActivity() {
        // Fields are injected when the activity object is created, before onCreate runs, so
        // _pinManager is ready by the time sign-out is confirmed.
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preflight_profile);

        // Initialize the toolbar
        _toolbar = findViewById(R.id.profile_toolbar);
        _titleTextView = findViewById(R.id.profile_title);
        _titleTextView.setText(R.string.preflight_my_account);
        _toolbar.setNavigationIcon(R.drawable.ic_action_back_white);
        // The navigation button's description names the projects drawer, and tapping the button
        // does the same as the system back button.
        _toolbar.setNavigationContentDescription(R.string.preflight_drawer_my_projects);
        _toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Initialize the profile screen elements
        _profileAccountImageView = findViewById(R.id.drawer_profile_picture);
        _profileNameTextView = findViewById(R.id.profile_name_text_view);
        _roleNameTextView = findViewById(R.id.role_name_text_view);
        _companyNameTextView = findViewById(R.id.company_name_text_view);
        _addressTextView = findViewById(R.id.address_text_view);
        _signOutTextView = findViewById(R.id.sign_out);
        _signOutTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                logOut();
            }
        });

        // Only the display name is shown, and the role, company and address rows are hidden; the
        // profile is used without a null check, so this screen expects a signed-in user.
        final AdobeAuthUserProfile profile = AdobeAuthManager.sharedAuthManager().getUserProfile();
        _profileNameTextView.setText(profile.getDisplayName());
        _roleNameTextView.setVisibility(View.GONE);
        _companyNameTextView.setVisibility(View.GONE);
        _addressTextView.setVisibility(View.GONE);

        updateProfilePicture();

        _logoutClient = new IAdobeAuthLogoutObserver() {
            @Override
            public void onSuccess() {
                PreflightProfileActivity.this.finish();
            }

            @Override
            public void onError(AdobeAuthException authError) {
                DpsLog.e(DpsLogCategory.PREFLIGHT, "Error in Logout: %s", authError);
            }
        };
    }

    // No profile picture is loaded.
    private void updateProfilePicture() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop ties the observer to the visible lifetime,
        // so a logout that completes while the activity is stopped does not reach it.
        AdobeAuthManager.sharedAuthManager().registerLogoutClient(_logoutClient);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdobeAuthManager.sharedAuthManager().unregisterLogoutClient(_logoutClient);
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing is dismissed before destruction, because a dialog left
        // attached to a destroyed activity leaks its window.
        if (_logoutDialog != null && _logoutDialog.isShowing()) {
            _logoutDialog.dismiss();
        }
        super.onDestroy();
    }

    private void logOut() {
        DpsLog.d(DpsLogCategory.PREFLIGHT, "SUSI: Sign out pressed");

        // The dialog is built once and reused, and repeated taps show it only if it is not already
        // showing.
        if (_logoutDialog == null) {
            _logoutDialog = new AlertDialog.Builder(PreflightProfileActivity.this)
                    .setTitle(R.string.preflight_sign_out_confirmation_title)
                    .setMessage(R.string.preflight_sign_out_confirmation)
                    .setNegativeButton(R.string.preflight_sign_out_decline, null)
                    .setPositiveButton(R.string.preflight_sign_out, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // Logout is started and collections are unpinned straight after
                            // without waiting; the observer's onSuccess finishes the activity
                            // later.
                            AdobeUXAuthManager.getSharedAuthManager().logout();
                            _pinManager.unpinAllCollections();
                        }
                    }).create();

            // The buttons exist only once the dialog is shown, so their fixed ids are assigned
            // here, letting them be looked up by those ids.
            _logoutDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    final Button positiveButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setId(R.id.preflight_signout_dialog_positive);
                    final Button negativeButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                    negativeButton.setId(R.id.preflight_signout_dialog_negative);
                }
            });
        }
        if (!_logoutDialog.isShowing()) {
            _logoutDialog.show();
        }
    }
}
