/*
 * Exception that carries an int failure code, fixed at construction, beside the usual message and
 * cause.
 */
package jp.co.evvorix.toto.tvf.api;

public class ActivationException extends Exception {

	private static final long serialVersionUID = 2689373246871511092L;

	public final int code;

	public ActivationException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public ActivationException(int code, String msg, Throwable e) {
		super(msg, e);
		this.code = code;
	}

	public ActivationException(int code, Exception e) {
		super(e);
		this.code = code;
	}
	/**
	 * With no message or cause, getMessage() returns null, so only code identifies the failure.
	 */
	public ActivationException(int code) {
		this.code = code;
	}


}
