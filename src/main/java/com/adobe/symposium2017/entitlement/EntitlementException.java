/*
 * Entitlement error that maps its error code to a localized message for display, read from string
 * resources through MainApplication.
 */
package com.adobe.symposium2017.entitlement;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.ViewerException;
import com.adobe.symposium2017.ViewerExceptionCode;

public class EntitlementException extends ViewerException {

	private static final long serialVersionUID = 1L;

	public EntitlementException(ViewerExceptionCode errorCode, String msg) {
		super(errorCode, msg);
	}

	public EntitlementException(ViewerExceptionCode errorCode, String msg, boolean isTemporary) {
		super(errorCode, msg, isTemporary);
	}

	@Override
	public String getUserFacingErrorMessage() {
		String resourceString;
		switch (getErrorCode()) {
			case INVALID_CREDENTIALS:
				resourceString = MainApplication.getResourceString(R.string.authenticationFailedNotTemporary);
				break;
			case INVALID_PURCHASE:
				resourceString = MainApplication.getResourceString(R.string.alert_invalid_purchase);
				break;
			case PROJECT_CONFIGURATION:
				resourceString = MainApplication.getResourceString(R.string.alert_missing_shared_secret);
				break;
			// Codes other than the three above have no message, so callers receive null and need
			// their own fallback text.
			default:
				resourceString = null;
		}

		return resourceString;
	}
}
