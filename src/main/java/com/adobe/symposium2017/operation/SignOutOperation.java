/*
 * Logs the current user out through the injected AuthenticationProvider when the operation runs.
 * The field is filled by the inject adapter's get or injectMembers.
 */
package com.adobe.symposium2017.operation;

import com.adobe.symposium2017.auth.AuthenticationProvider;

import javax.inject.Inject;

public class SignOutOperation
		extends Operation<Void> {

	@Inject
	AuthenticationProvider _authenticationProvider;

	protected SignOutOperation() {
		super(true);
	}

	@Override
	protected void doWork()
			throws Throwable {
		this._authenticationProvider.logout();
	}
}
