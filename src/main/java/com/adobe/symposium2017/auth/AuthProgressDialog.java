package com.adobe.symposium2017.auth;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.adobe.symposium2017.R;

/**
 * The "signing in" spinner shown over the native sign-in dialog. Cancelling it stops waiting for
 * the sign-in; the operation itself runs on.
 */
public class AuthProgressDialog extends DialogFragment {
	private NativeAuthenticationFragment _authFragment = null;

	/**
	 * The sign-in dialog to tell when this one is cancelled; set again after a recreation.
	 */
	public void setAuthFragment(NativeAuthenticationFragment authFragment) {
		_authFragment = authFragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setIndeterminate(true);
		dialog.setMessage(getString(R.string.authenticationInProgress));
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (_authFragment != null) {
			_authFragment.cleanupAfterDialog();
		}
	}
}
