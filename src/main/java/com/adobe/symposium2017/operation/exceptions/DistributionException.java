package com.adobe.symposium2017.operation.exceptions;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.ViewerException;
import com.adobe.symposium2017.ViewerExceptionCode;

/**
 * DistributionException is thrown when an error occurs during an operation that
 * involves external dependencies. This exceptions are typically associated with
 * a network error and context around that error, such as the response code of
 * a REST operation, or the URL associated with the operation.
 */
public class DistributionException extends ViewerException {
    private static final long serialVersionUID = 1L;

    private final String _url;
    private final int _responseCode;

    public DistributionException(final ViewerExceptionCode errorCode, final String message, final Throwable cause,
            final String url, final int responseCode) {
        // The message is joined to "URL: " with no separator, so callers should end it with a
        // space or punctuation. A null url reads as "Unknown", and the response code is always
        // appended.
        super(errorCode, message + "URL: " + ((url != null) ? url : "Unknown") + ", ResponseCode: " + responseCode,
                cause);

        _url = url;
        _responseCode = responseCode;
    }

    /**
     * Method getUrl.
     * 
     * @return String
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Method getResponseCode.
     * 
     * @return int
     */
    public int getResponseCode() {
        return _responseCode;
    }

    /**
     * @see com.adobe.symposium2017.ViewerException#getUserFacingErrorMessage()
     */
    @Override
    public String getUserFacingErrorMessage() {
        String message;
        // Only NOT_FOUND, BAD_RESPONSE and INVALID_TICKET get specific texts. Every other code
        // falls back to the issue-list update error.
        switch (this.getErrorCode()) {
        case NOT_FOUND:
            message = MainApplication.getResourceString(R.string.content_not_found);
            break;
        case BAD_RESPONSE:
            message = MainApplication.getResourceString(R.string.download_failed);
            break;
        case INVALID_TICKET:
            message = MainApplication.getResourceString(R.string.update_error_invalid_ticket);
            break;
        default:
            message = MainApplication.getResourceString(R.string.update_error_issue_list);
            break;
        }
        return message;
    }
}
