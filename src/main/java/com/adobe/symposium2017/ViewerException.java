package com.adobe.symposium2017;

/**
 * Base of the app's checked exceptions: carries a {@link ViewerExceptionCode} and can say whether
 * the failure is temporary (worth a retry).
 */
public class ViewerException extends Exception {
    private static final long serialVersionUID = 1L;

    private final ViewerExceptionCode _errorCode;
    private final boolean _isTemporary;

    public ViewerException(ViewerExceptionCode errorCode, String message) {
        this(errorCode, message, null, false);
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause) {
        this(errorCode, message, cause, false);
    }

    public ViewerException(ViewerExceptionCode errorCode, String message, boolean isTemporary) {
        this(errorCode, message, null, isTemporary);
    }

    private ViewerException(ViewerExceptionCode errorCode, String message, Throwable cause, boolean isTemporary) {
        super(message, cause);
        _errorCode = errorCode;
        _isTemporary = isTemporary;
    }

    public ViewerExceptionCode getErrorCode() {
        return _errorCode;
    }

    public boolean isTemporary() {
        return _isTemporary;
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
