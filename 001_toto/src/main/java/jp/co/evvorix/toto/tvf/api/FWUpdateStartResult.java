/*
 * Result of starting a firmware update, coded 0 to 2. valueOf(int) gives null for unknown codes,
 * so callers must check.
 */
package jp.co.evvorix.toto.tvf.api;

public enum FWUpdateStartResult {
	OK(0),
	NG(1),
	DOWNLOADING(2);
	
	private int intValue_;

	FWUpdateStartResult(int value) {
		this.intValue_ = value;
	}

	public static FWUpdateStartResult valueOf(int value) {
		for(FWUpdateStartResult type: values()) {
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
