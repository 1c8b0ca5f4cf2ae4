package com.adobe.symposium2017.debug.log;

import java.io.PrintWriter;
import java.net.UnknownHostException;

/**
 * A wrapper of UnknownHostException whose printed stack trace is that of the wrapped exception. getCause() returns
 * null, so the wrapped exception does not appear in the cause chain.
 */
class DpsUnknownHostException extends Exception
{
	private final UnknownHostException _exception;

	public DpsUnknownHostException(final UnknownHostException exception)
	{
		// Message and cause come from the wrapped exception, but getCause below still reports
		// null.
		super(exception);
		_exception = exception;
	}

	@Override
	public void printStackTrace(final PrintWriter writer)
	{
		_exception.printStackTrace(writer);
	}

	@Override
	public Throwable getCause()
	{
		// Keeps the UnknownHostException out of the cause chain that Android's Log checks.
		return null;
	}
}
