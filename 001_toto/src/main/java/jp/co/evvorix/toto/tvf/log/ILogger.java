package jp.co.evvorix.toto.tvf.log;

/**
 * An interface of logging functions for Android.
 *
 */
public interface ILogger {

	/**
	 * Sets current label.
	 *
	 * @param label Label string.
	 */
	public void setLabel(String label);

	/**
	 * Logs a message at the TRACE level.
	 *
	 * @param msg Message.
	 */
	public void trace(String msg);

	/**
	 * Logs a message at the TRACE level.
	 *
	 * @param format Template.
	 * @param arg1 Argument 1.
	 */
	public void trace(String format, Object arg1);

	/**
	 * Logs a message at the TRACE level.
	 *
	 * @param format Template.
	 * @param arguments Arguments.
	 */
	public void trace(String format, Object... arguments);

	/**
	 * Logs a message at the DEBUG level.
	 *
	 * @param msg Message.
	 */
	public void debug(String msg);

	/**
	 * Logs a message at the DEBUG level.
	 *
	 * @param format Template.
	 * @param arg1 Argument 1.
	 */
	public void debug(String format, Object arg1);

	/**
	 * Logs a message at the DEBUG level.
	 *
	 * @param format Template.
	 * @param arguments Arguments.
	 */
	public void debug(String format, Object... arguments);

	/**
	 * Logs a message at the INFO level.
	 *
	 * @param msg Message.
	 */
	public void info(String msg);

	/**
	 * Logs a message at the INFO level.
	 *
	 * @param format Template.
	 * @param arg1 Argument 1.
	 */
	public void info(String format, Object arg1);

	/**
	 * Logs a message at the INFO level.
	 *
	 * @param format Template.
	 * @param arguments Arguments.
	 */
	public void info(String format, Object... arguments);

	/**
	 * Logs a message at the WARN level.
	 *
	 * @param msg Message.
	 */
	public void warn(String msg);

	/**
	 * Logs a message at the WARN level.
	 *
	 * @param format Template.
	 * @param arg1 Argument 1.
	 */
	public void warn(String format, Object arg1);

	/**
	 * Logs a message at the WARN level.
	 *
	 * @param format Template.
	 * @param arguments Arguments.
	 */
	public void warn(String format, Object... arguments);

	/**
	 * Logs a message at the ERROR level.
	 *
	 * @param msg Message.
	 */
	public void error(String msg);

	/**
	 * Logs a message at the ERROR level.
	 *
	 * @param format Template.
	 * @param arg1 Argument 1.
	 */
	public void error(String format, Object arg1);

	/**
	 * Logs a message at the ERROR level.
	 *
	 * @param format Template.
	 * @param arguments Arguments.
	 */
	public void error(String format, Object... arguments);

	/**
	 * Return whether Debug Enabled
	 *
	 * @return true if Debug Enabled, false if not Enabled
	 */
	public boolean isDebugEnabled();

}
