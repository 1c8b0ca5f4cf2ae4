package com.adobe.symposium2017.auth;

import com.adobe.symposium2017.entitlement.EntitlementException;

import java.io.IOException;

/**
 * Signs a user in and out against the entitlement server. The EntitlementService is the
 * implementation; its changed signal carries PropertyChange&lt;AuthenticationProvider&gt; values.
 */
public interface AuthenticationProvider {

	/**
	 * Signs in with the given credentials.
	 *
	 * @param origin passed on as the origin of the resulting property changes; may be null
	 * @throws EntitlementException with INVALID_CREDENTIALS when the server refuses the credentials
	 */
	void authenticate(String username, String password, Object origin) throws IOException, EntitlementException;

	/**
	 * Forgets the signed-in user, its token and its entitlements.
	 */
	void logout();
}
