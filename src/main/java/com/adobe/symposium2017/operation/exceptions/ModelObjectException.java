package com.adobe.symposium2017.operation.exceptions;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.ViewerException;
import com.adobe.symposium2017.ViewerExceptionCode;

/**
 * ModelObjectException represents an error that occurred with a model object.
 */
public class ModelObjectException extends ViewerException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor for ModelObjectException.
     * 
     * @param errorCode
     *            ViewerExceptionCode
     * @param message
     *            String
     * @param cause
     *            Throwable
     */
    public ModelObjectException(final ViewerExceptionCode errorCode, final String message, final Throwable cause) {
        // The message is passed on unchanged. Unlike DistributionException, it adds no URL or
        // response code.
        super(errorCode, message, cause);
    }

    /**
     * @see com.adobe.symposium2017.ViewerException#getUserFacingErrorMessage()
     */
    @Override
    public String getUserFacingErrorMessage() {
        String message;
        // Only SEARCH_COLLECTION_NO_RESULTS maps to a resource string. Any other code returns a
        // fixed English text that is not localised.
        switch (this.getErrorCode()) {
        case SEARCH_COLLECTION_NO_RESULTS:
            message = MainApplication.getResourceString(R.string.no_results_found);
            break;
        default:
            message = "Unknown Model Object Exception";
            break;
        }
        return message;
    }
}
