/*
 * Maps controller-type codes to enum values. IR_SP's 0x03 is the IR bit 0x01 and the SP bit 0x02
 * combined.
 */
package jp.co.evvorix.toto.tvf.api;

public enum AppControllerType {
	UNKNOWN(0x00),
	IR(0x01),
	SP(0x02),
	IR_SP(0x03)
	;
	
	private int intValue_;
	AppControllerType(int value) {
		this.intValue_ = value;
	}
	
	/**
	 * Unmatched codes, such as 4, fall back to UNKNOWN rather than null.
	 */
	public static AppControllerType valueOf(int value) {
		for (AppControllerType type : AppControllerType.values()) {
			if (type.value() == value) {
				return type;
			}
		}
		return UNKNOWN;
	}
	
	public int value() {
		return this.intValue_;
	}
}
