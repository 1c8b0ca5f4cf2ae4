package com.adobe.symposium2017;

/**
 * Base of the app's checked exceptions: carries a {@link ViewerExceptionCode}.
 */
public class ViewerException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ViewerExceptionCode _errorCode;

    public ViewerException(ViewerExceptionCode errorCode, String message) {
        this(errorCode, message, (Throwable) null);
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause) {
        super(message, cause);
        _errorCode = errorCode;
    }

    /**
     * Whether the failure is temporary is not read by any caller; the flag is accepted and dropped.
     */
    public ViewerException(ViewerExceptionCode errorCode, String message, boolean isTemporary) {
        this(errorCode, message, (Throwable) null);
    }

    public ViewerExceptionCode getErrorCode() {
        return _errorCode;
    }

    /**
     * A text for the user, or null when the subclass has none; this base gives the message.
     */
    public String getUserFacingErrorMessage() {
        return getMessage();
    }

    @Override
    public String toString() {
        return super.toString() + " [" + _errorCode + "]";
    }
}
