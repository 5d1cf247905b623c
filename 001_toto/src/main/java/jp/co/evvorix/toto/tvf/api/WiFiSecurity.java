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
		for(WiFiSecurity value2: values()) {
			if (value2.value() == value) {
				return value2;
			}
		}
		return null;
	}
	
	public int value() {
		return this.intValue_;
	}
	
}
