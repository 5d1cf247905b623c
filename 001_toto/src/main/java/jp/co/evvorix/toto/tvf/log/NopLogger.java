/*
 * Logger that drops every call, warnings and errors included, for code that needs a Logger but no
 * output. Unlike ErrorLogger, it never calls android.util.Log or MessageFormatter, so placeholder
 * templates are never expanded.
 */
package jp.co.evvorix.toto.tvf.log;

/**
 * This implementation of Logger performs no operation.
 *
 */
public class NopLogger implements Logger {

	/**
	 * The label is discarded; nothing here stores state.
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
	 * Dummy.
	 *
	 * @param message Message.
	 */
	@Override
	public void warn(String message) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param arg1 Argument 1.
	 */
	@Override
	public void warn(String template, Object arg1) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param args Arguments.
	 */
	@Override
	public void warn(String template, Object... args) {
	}

	/**
	 * Dummy.
	 *
	 * @param message Message.
	 */
	@Override
	public void error(String message) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param arg1 Argument 1.
	 */
	@Override
	public void error(String template, Object arg1) {
	}

	/**
	 * Dummy.
	 *
	 * @param template Template.
	 * @param args Arguments.
	 */
	@Override
	public void error(String template, Object... args) {
	}

	/**
	 * Always false, so callers that guard debug-text building with this check skip that work
	 * entirely.
	 */
	@Override
	public boolean isDebugEnabled() {
		return false;
	}
}
