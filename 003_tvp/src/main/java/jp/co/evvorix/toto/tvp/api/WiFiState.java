/*
 * Maps WiFi states to fixed integer codes and back, returning null for unmatched codes.
 */
package jp.co.evvorix.toto.tvp.api;

public enum WiFiState {

	BSS_CONNECTING(1),

	BSS_CONNECTED(2),

	HOSTAP(3),

	/**
	 * HOSTAP_FIX has ordinal 3 but code 5, so ordinal() cannot replace value().
	 */
	HOSTAP_FIX(5),

	SCAN(4);

	private WiFiState(int intValue) {
		this.intValue_ = intValue;
	}

	/**
	 * 数値に対応する状態を取得する
	 * 
	 * @param intValue
	 * @return 対応する状態、なければnull
	 */
	public static WiFiState valueOf(int intValue) {
		for (WiFiState mode : values()) {
			if (mode.value() == intValue) {
				return mode;
			}
		}
		return null;
	}

	public int value() {
		return intValue_;
	}

	private int intValue_;

}
