/*
 * Firmware update status coded 0 to 3. It shares the start result's first three codes and adds
 * NOTHING as 3, and unknown codes map to null.
 */
package jp.co.evvorix.toto.tvf.api;

public enum FWUpdateStatus {
	OK(0),
	NG(1),
	DOWNLOADING(2),
	NOTHING(3);
	
	private int intValue_;

	FWUpdateStatus(int value) {
		this.intValue_ = value;
	}

	public static FWUpdateStatus valueOf(int value) {
		for(FWUpdateStatus result: values()) {
			if (result.value() == value) {
				return result;
			}
		}
		return null;
	}
	
	public int value() {
		return this.intValue_;
	}
}
