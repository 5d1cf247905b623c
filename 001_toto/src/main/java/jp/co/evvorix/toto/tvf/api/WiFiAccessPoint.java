/*
 * Wi-Fi access point view: SSID, BSSID, password, security, signal level, WPS availability.
 */
package jp.co.evvorix.toto.tvf.api;

public interface WiFiAccessPoint {

	String getSSID();
	
	String getPassword();
	WiFiSecurity getSecurity();
	
	int getLevel();
	
	String getBSSID();
	
	boolean isWpsAvailable();
}
