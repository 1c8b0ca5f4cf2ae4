package com.adobe.symposium2017.entitlement;

public class DirectEntitlementResponse {
	/* The HTTP response code received from the server, not to be confused with the error code
	 * indicating these credentials did not work.
	 */
	public int httpResponseCode = -1;
	/**
	 * Token and errorCode stay null when the response has no such elements.
	 */
	public String token = null;
	public String errorCode = null;
}
