/*
 * Builds one AuthenticationHandler per native sign-in dialog and gives it the injected shared
 * sign-in model and thread helper.
 */
package com.adobe.symposium2017.auth;

import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the handler that runs a native sign-in dialog's sign-in.
 */
@Singleton
public class AuthenticationHandlerFactory {
	@Inject AuthenticationModel _authenticationModel;
	@Inject ThreadUtils _threadUtils;

	@Inject
	public AuthenticationHandlerFactory() {
	}

	/**
	 * Relies on field injection having filled both fields first.
	 */
	public AuthenticationHandler createAuthenticationHandler(NativeAuthenticationFragment fragment) {
		return new AuthenticationHandler(fragment, _authenticationModel, _threadUtils);
	}
}
