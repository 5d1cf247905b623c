/*
 * Static factory for Logger instances. Both getLogger overloads build a new ErrorLogger on every
 * call, so warnings and errors reach android.util.Log and lower levels are dropped.
 */
package jp.co.evvorix.toto.tvf.log;

/**
 * A {@link Logger} class factory.
 *
 */
public class LoggerFactory {

	/**
	 * Private constructor.
	 *
	 */
	private LoggerFactory() {
	}

	/**
	 * Creates an instance of {@link Logger}.
	 * An instance of {@link ErrorLogger} is always created.
	 *
	 * @param clazz Can be any class whose name used as the tag.
	 * @return A Logger instance.
	 */
	public static Logger getLogger(Class<?> clazz) {
		return new ErrorLogger(clazz);
	}

	/**
	 * Creates an instance of {@link Logger}.
	 * An instance of {@link ErrorLogger} is always created.
	 *
	 * @param tag Tag.
	 * @return A Logger instance.
	 */
	public static Logger getLogger(String tag) {
		return new ErrorLogger(tag);
	}

	/**
	 * Helper method for creating an array of Object from variable number of arguments.
	 * This is intended for minimising extra coding when a method takes a variable number
	 * of object arguments.
	 *
	 * @param args Arguments that can be Object array.
	 * @return Object array.
	 */
	public static Object[] va(Object... args) {
		// Returns the array the varargs call built, e.g. va(a, b) gives a two-element Object[]
		// holding a and b.
		return args;
	}
}
