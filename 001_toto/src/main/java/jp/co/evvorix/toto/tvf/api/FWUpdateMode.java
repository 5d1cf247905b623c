/*
 * Firmware update modes with int codes 1 to 3. valueOf(int) returns null for any other code, such
 * as 0.
 */
package jp.co.evvorix.toto.tvf.api;

public enum FWUpdateMode {
	NETWORK (1),
	USB(2),
	FACTORY(3);
	
	private int intValue_;
	
	FWUpdateMode(int value) {
		this.intValue_ = value;
	}
	
	public static FWUpdateMode valueOf(int value) {
		for(FWUpdateMode type: values()) {
			if (type.value() == value) {
				return type;
			}
		}
		return null;
	}
	
	public int value() {
		return this.intValue_;
	}
}
