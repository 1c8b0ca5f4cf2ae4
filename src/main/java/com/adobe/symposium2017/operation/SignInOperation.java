/*
 * Signs a user in by passing the stored username and password to the injected
 * AuthenticationProvider when the operation runs.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignInOperation
		extends Operation<Void> {

	@Inject
	AuthenticationProvider _authenticationProvider;

	private final String _username;
	private final String _password;

	protected SignInOperation(final String username, final String password) {
		super(true);
		_username = username;
		_password = password;
		// Sets the inherited cancelable flag after super(true) has run.
		_isCancelable = true;
	}

	@Override
	protected void doWork()
			throws Throwable {
		_authenticationProvider.authenticate(_username, _password, null);
	}
}
