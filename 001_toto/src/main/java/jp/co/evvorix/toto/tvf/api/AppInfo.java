/*
 * Read-only view of an app: its names, version, controller type, and the SP app's package, class,
 * store and URL-scheme details for Android and iOS.
 */
package jp.co.evvorix.toto.tvf.api;

public interface AppInfo {
	String getName();
	String getPackageName();
	
	AppControllerType getControllerType();
	
	int getVersionCode();
	String getVersionName();
	String getDescription();
	
	String getSPAppPackageName();
	String getSPAppClassName();
	String getSPAppStoreInfoAndroid();
	
	String getSPAppURLScheme();
	String getSPAppStoreInfoIOS();
}
