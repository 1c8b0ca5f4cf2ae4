/*
 * Static logging front end over android.util.Log, gated by DpsLogCategory: a call returns without
 * output when its category is disabled. Otherwise the error, info, warning and assert-level
 * overloads format the message with createFormattedString and write it under the category's tag.
 * An UnknownHostException is wrapped in DpsUnknownHostException before it is logged. toast also
 * shows the message on screen through ChromeToast. The private constructor keeps the class from
 * being instantiated.
 */
package com.adobe.symposium2017.debug.log;

import android.util.Log;
import android.widget.Toast;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.chrome.ChromeCustomization;
import com.adobe.symposium2017.chrome.ChromeToast;
import com.adobe.symposium2017.model.Entity;

import java.net.UnknownHostException;
import java.util.Locale;

/**
 * Each log entry method includes a Log Category, so logging can be enabled or disabled per category.
 */
@SuppressWarnings("unused"/*Log messages*/)
public final class DpsLog
{
	public static void d(final DpsLogCategory category, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
		}
	}

	public static void d(final DpsLogCategory category, final Throwable throwable)
	{
		if (category.isEnabled())
		{
		}
	}

	public static void d(final DpsLogCategory category, final Throwable throwable, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
		}
	}

	public static void e(final DpsLogCategory category, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			Log.e(category.getTag(), createFormattedString(format, args));
		}
	}

	public static void e(final DpsLogCategory category, final Throwable throwable)
	{
		if (category.isEnabled())
		{
			if (throwable instanceof UnknownHostException)
			{
				// Android's Log drops the whole stack trace when an UnknownHostException appears
				// anywhere in the cause chain. The wrapper reports no cause and prints the wrapped
				// trace itself, so the trace still reaches the log.
				Log.e(category.getTag(), "", new DpsUnknownHostException((UnknownHostException) throwable));
			}
			else
			{
				Log.e(category.getTag(), "", throwable);
			}
		}
	}

	public static void e(final DpsLogCategory category, final Throwable throwable, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			if (throwable instanceof UnknownHostException)
			{
				Log.e(category.getTag(), createFormattedString(format, args), new DpsUnknownHostException((UnknownHostException) throwable));
			}
			else
			{
				Log.e(category.getTag(), createFormattedString(format, args), throwable);
			}
		}
	}

	public static void i(final DpsLogCategory category, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			Log.i(category.getTag(), createFormattedString(format, args));
		}
	}

	public static void v(final DpsLogCategory category, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
		}
	}

	public static void w(final DpsLogCategory category, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			Log.w(category.getTag(), createFormattedString(format, args));
		}
	}

	public static void w(final DpsLogCategory category, final Throwable throwable)
	{
		if (category.isEnabled())
		{
			if (throwable instanceof UnknownHostException)
			{
				// Same wrapping as in the error overloads, applied to warnings so the host
				// failure's trace is not dropped.
				Log.w(category.getTag(), new DpsUnknownHostException((UnknownHostException) throwable));
			}
			else
			{
				Log.w(category.getTag(), throwable);
			}
		}
	}

	public static void w(final DpsLogCategory category, final Throwable throwable, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			if (throwable instanceof UnknownHostException)
			{
				Log.w(category.getTag(), createFormattedString(format, args), new DpsUnknownHostException((UnknownHostException) throwable));
			}
			else
			{
				Log.w(category.getTag(), createFormattedString(format, args), throwable);
			}
		}
	}

	public static void wtf(final DpsLogCategory category, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			Log.wtf(category.getTag(), createFormattedString(format, args));
		}
	}

	public static void wtf(final DpsLogCategory category, final Throwable throwable)
	{
		if (category.isEnabled())
		{
			if (throwable instanceof UnknownHostException)
			{
				Log.wtf(category.getTag(), new DpsUnknownHostException((UnknownHostException) throwable));
			}
			else
			{
				Log.wtf(category.getTag(), throwable);
			}
		}
	}

	public static void wtf(final DpsLogCategory category, final Throwable throwable, final String format, final Object... args)
	{
		if (category.isEnabled())
		{
			if (throwable instanceof UnknownHostException)
			{
				Log.wtf(category.getTag(), createFormattedString(format, args), new DpsUnknownHostException((UnknownHostException) throwable));
			}
			else
			{
				Log.wtf(category.getTag(), createFormattedString(format, args), throwable);
			}
		}
	}

	public static void toast(
			final DpsLogCategory category,
			final ChromeCustomization chromeCustomization,
			final String format,
			final Object... args)
	{
		// Unlike the other methods, this one accepts a null category and simply does nothing with
		// it.
		if (category != null && category.isEnabled())
		{
			// A null format yields a null message. The warning below then logs the text "null",
			// and no toast is shown.
			final String message = format == null ? null : createFormattedString(format, args);

			// Log the message as a warning as well as showing it in a toast.
			Log.w(category.getTag(), String.valueOf(message));

			if (message != null)
			{
				// The toast uses the application context rather than a caller-supplied one, styled
				// by the given chrome customization.
				ChromeToast.show(MainApplication.getAppContext(), message, Toast.LENGTH_LONG, chromeCustomization);
			}
		}
	}

	private DpsLog()
	{
		super();
	}

	/**
	 * Formats with Locale.US so numbers look the same whatever the device locale is. Any exception
	 * from String.format, including one from a null format, becomes its toString text instead of
	 * propagating, so formatting cannot throw into the logging caller.
	 */
	private static String createFormattedString(final String format, final Object... args)
	{
		String message;
		try
		{
			// For example, format "%d" with the argument "x" logs the
			// IllegalFormatConversionException text in place of a message.
			message = String.format(Locale.US, format, args);
		}
		catch (final Exception e)
		{
			// for when the args do not match the format
			message = e.toString();
		}

		return message;
	}


	/**
	 * Returns the entity's name, and falls back to its entity id only when the name is null. An
	 * empty name is returned as is.
	 */
	public static String getName( final Entity<?> entity )
	{
		return ( entity.getName() == null ) ? entity.getEntityId() : entity.getName();
	}
}
