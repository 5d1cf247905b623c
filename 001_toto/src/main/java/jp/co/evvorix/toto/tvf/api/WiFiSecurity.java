/*
 * Wi-Fi security kinds, coded 0 for WPA, 1 for WEP and 2 for NONE. valueOf(int) returns null for
 * any other code.
 */
package jp.co.evvorix.toto.tvf.api;

public enum WiFiSecurity {

	WPA (0),
	WEP (1),
	NONE(2);
	
	private int intValue_;
	
	WiFiSecurity(int value) {
		this.intValue_ = value;
	}
	
	public static WiFiSecurity valueOf(int value) {
		for(WiFiSecurity security: values()) {
			if (security.value() == value) {
				return security;
			}
		}
		return null;
	}
	
	public int value() {
		return this.intValue_;
	}
	
}
