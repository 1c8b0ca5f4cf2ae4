package com.adobe.symposium2017.operation.exceptions;

import com.adobe.symposium2017.ViewerException;
import com.adobe.symposium2017.ViewerExceptionCode;

/**
 * Exception that is thrown from an operation.
 */
public class OperationException extends ViewerException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor for OperationException.
	 * 
	 * @param errorCode
	 *            ViewerExceptionCode
	 * @param msg
	 *            String
	 */
	public OperationException(final ViewerExceptionCode errorCode, final String msg)
	{
		// There is no cause parameter, so any underlying failure must be described in the message
		// itself.
		super(errorCode, msg);
	}
}
