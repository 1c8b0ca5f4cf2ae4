/*
 * Each call returns a new AuthProgressDialog; the caller still has to link it to its sign-in
 * dialog with setAuthFragment.
 */
package com.adobe.symposium2017.auth;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the sign-in progress dialogs.
 */
@Singleton
public class AuthProgressDialogFactory {
	@Inject
	public AuthProgressDialogFactory() {
	}

	public AuthProgressDialog createAuthProgressDialog() {
		return new AuthProgressDialog();
	}
}
