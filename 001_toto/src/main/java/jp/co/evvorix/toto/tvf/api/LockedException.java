/*
 * Exception with no message or cause, thrown when another client already holds the control lock.
 */
package jp.co.evvorix.toto.tvf.api;

/**
 * Thrown when another client holds the control lock (AIDLResult.ERR_CONTROL_LOCKED).
 */
public class LockedException extends Exception {

	private static final long serialVersionUID = -3502460386325263137L;

	public LockedException() {
	}

}
