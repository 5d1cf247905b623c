package jp.co.evvorix.toto.tvf.aroi;

/**
 * Besides the usual message and cause, this can carry an exception class and a separate exception
 * message. Both stay null unless a constructor taking them is used.
 */
public class AROIException extends Exception {
	private static final long serialVersionUID = 9105362169742436971L;
	private Class<?> class_ = null;
	private String expMessage_;


	public AROIException() {
		super();
	}
	/**
	 * Instantiates a new aROI exception.
	 *
	 * @param detailMessage the detail message
	 */
	public AROIException(String detailMessage) {
		super(detailMessage);
	}
	/**
	 * Instantiates a new aROI exception.
	 *
	 * @param throwable the throwable
	 */
	public AROIException(Throwable throwable) {
		super(throwable);
	}
	/**
	 * Instantiates a new aROI exception.
	 *
	 * @param detailMessage the detail message
	 * @param throwable the throwable
	 */
	public AROIException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	/**
	 * Instantiates a new aROI exception.
	 *
	 * @param clazz the clazz
	 */
	public AROIException(Class<?> clazz) {
		super();
		class_ = clazz;
	}
	public AROIException(String detailMessage,Class<?> clazz) {
		super(detailMessage);
		class_ = clazz;
	}
	/**
	 * expMessage is kept apart from the detail message. getExceptionMessage returns null for every
	 * other constructor.
	 */
	public AROIException(String detailMessage,Class<?> clazz,String expMessage) {
		super(detailMessage);
		class_ = clazz;
		expMessage_ = expMessage;
	}
	public Class<?> getExceptionClass(){
		return class_;
	}
	public String getExceptionMessage() {
		return expMessage_;
	}
}
