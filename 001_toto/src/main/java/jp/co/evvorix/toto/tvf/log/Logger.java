package jp.co.evvorix.toto.tvf.log;

/**
 * An interface to logging functions for Android.
 *
 */
public interface Logger extends ILogger {

}
