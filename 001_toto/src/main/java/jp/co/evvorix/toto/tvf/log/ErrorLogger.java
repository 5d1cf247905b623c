/*
 * Logger for Android that only outputs warnings and errors, through android.util.Log under a tag
 * fixed at construction. Trace, debug, info and setLabel discard their input, and isDebugEnabled
 * reports false. The templated overloads expand SLF4J-style "{}" placeholders with
 * MessageFormatter before logging. LoggerFactory returns this class for every logger it creates.
 */
package jp.co.evvorix.toto.tvf.log;

import android.util.Log;

import org.slf4j.helpers.MessageFormatter;

/**
 * This implementation logs error messages.
 *
 */
public class ErrorLogger implements Logger {

	/** The TAG. */
	private final String TAG;

	/**
	 * Constructor specifying the tag used for logging.
	 *
	 * @param tag The tag used for logging.
	 */
	public ErrorLogger(String tag) {
		TAG = tag;
	}

	/**
	 * Constructor specifying the tag used for logging as class's name.
	 *
	 * @param clazz The tag used for logging as class's name.
	 */
	public ErrorLogger(Class<?> clazz) {
		// Uses the fully qualified name, e.g. "jp.co.evvorix.toto.tvf.util.HostApControl" for
		// HostApControl's logger.
		TAG = clazz.getName();
	}

	/**
	 * The label is ignored; output always carries TAG.
	 */
	@Override
	public void setLabel(String label) {
	}

	/**
	 * Dummy.
	 *
	 * @param message Message.
	 */
	@Override
	public void trace(String message) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param arg1 Argument 1.
	 */
	@Override
	public void trace(String template, Object arg1) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param args Arguments.
	 */
	@Override
	public void trace(String template, Object... args) {
	}

	/**
	 * Dummy.
	 *
	 * @param message Message.
	 */
	@Override
	public void debug(String message) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param arg1 Argument 1.
	 */
	@Override
	public void debug(String template, Object arg1) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param args Arguments.
	 */
	@Override
	public void debug(String template, Object... args) {
	}

	/**
	 * Dummy.
	 *
	 * @param message Message.
	 */
	@Override
	public void info(String message) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param arg1 Argument 1.
	 */
	@Override
	public void info(String template, Object arg1) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param args Arguments.
	 */
	@Override
	public void info(String template, Object... args) {
	}

	/**
	 * Logs a message at the WARN level.
	 *
	 * @param message Message.
	 */
	@Override
	public void warn(String message) {
		Log.w(TAG, message);
	}

	/**
	 * Logs a message at the WARN level.
	 *
	 * @param template Template.
	 * @param arg1 Argument 1.
	 */
	@Override
	public void warn(String template, Object arg1) {
		// The second argument is null, so only the first "{}" is filled, e.g. "start2 out :{}"
		// with true becomes "start2 out :true".
		String message = format(template, arg1, null);
		Log.w(TAG, message);
	}

	/**
	 * Logs a message at the WARN level.
	 *
	 * @param template Template.
	 * @param args Arguments.
	 */
	@Override
	public void warn(String template, Object... args) {
		// Fills the placeholders from the array left to right.
		String message = format(template, args);
		Log.w(TAG, message);
	}

	/**
	 * Logs a message at the ERROR level.
	 *
	 * @param message Message.
	 */
	@Override
	public void error(String message) {
		Log.e(TAG, message);
	}

	/**
	 * Logs a message at the ERROR level.
	 *
	 * @param template Template.
	 * @param arg1 Argument 1.
	 */
	@Override
	public void error(String template, Object arg1) {
		String message = format(template, arg1, null);
		Log.e(TAG, message);
	}

	/**
	 * Logs a message at the ERROR level.
	 *
	 * @param template Template.
	 * @param args Arguments.
	 */
	@Override
	public void error(String template, Object... args) {
		String message = format(template, args);
		Log.e(TAG, message);
	}

	/**
	 * Callers that check this before building debug text skip that work.
	 */
	@Override
	public boolean isDebugEnabled() {
		return false;
	}

	/**
	 * Gives message string from template and up to 2 arguments.
	 *
	 * @param template Template.
	 * @param arg1 Argument 1.
	 * @param arg2 Argument 2.
	 * @return Message string.
	 */
	private String format(String template, Object arg1, Object arg2) {
		// Returns only the expanded text of MessageFormatter's result.
		return MessageFormatter.format(template, arg1, arg2).getMessage();
	}

	/**
	 * Gives message string from template and arguments.
	 *
	 * @param template Template.
	 * @param args Arguments.
	 * @return Message string.
	 */
	private String format(String template, Object[] args) {
		return MessageFormatter.arrayFormat(template, args).getMessage();
	}
}
