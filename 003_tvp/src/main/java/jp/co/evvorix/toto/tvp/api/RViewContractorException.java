package jp.co.evvorix.toto.tvp.api;

/**
 * Thrown by RViewContractor.bindRView when no contractor has been constructed yet or the context
 * is null.
 */
public class RViewContractorException extends Exception {
	
	/**
	 * Keep this value fixed so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 4823997364868969708L;
	
	/**
	 * Constructs a new {@code Exception} that includes the current stack trace.
	 */
	public RViewContractorException() {
	}
	
	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified detail message.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 */
	public RViewContractorException(String detailMessage) {
		super(detailMessage);
	}
	
	/**
	 * Constructs a new {@code Exception} with the current stack trace and the
	 * specified cause.
	 * 
	 * @param throwable
	 *            the cause of this exception.
	 */
	public RViewContractorException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Constructs a new {@code Exception} with the current stack trace, the
	 * specified detail message and the specified cause.
	 * 
	 * @param detailMessage
	 *            the detail message for this exception.
	 * @param throwable
	 *            the cause of this exception.
	 */
	public RViewContractorException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
