/*
 * Pairs each connection-setup state with a fixed integer code, 1 to 3, and maps codes back to
 * constants by linear search.
 */
package jp.co.evvorix.toto.tvp.api;

public enum WiFiConfigurationState {

	CONNECTING(1),

	SUCCESS(2),

	FAIL(3);

	private WiFiConfigurationState(int intValue) {
		this.intValue_ = intValue;
	}

	/**
	 * 数値に対応する状態を取得する
	 * 
	 * @param intValue
	 * @return 対応する状態、なければnull
	 */
	public static WiFiConfigurationState valueOf(int intValue) {
		for (WiFiConfigurationState mode : values()) {
			if (mode.value() == intValue) {
				return mode;
			}
		}
		// Codes outside 1 to 3, such as 0, give null, not an exception.
		return null;
	}

	public int value() {
		return intValue_;
	}

	private int intValue_;

}
