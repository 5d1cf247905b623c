/*
 * Exception with no message or cause, thrown when a file's contents don't match the expected
 * format.
 */
package jp.co.evvorix.toto.tvf.api;

/**
 * Thrown when a file does not have the expected format (AIDLResult.ERR_ILLEGAL_FORMAT).
 */
public class IllegalFormatException extends Exception {

	private static final long serialVersionUID = 4315726042287720358L;

	public IllegalFormatException() {
	}

}
