/*
 * Describes an app's update state. getStatus returns one of the APP_STATUS values 0 to 3,
 * alongside the latest version, a forced-update flag, a message, an icon URL, and two
 * string-to-string maps.
 */
package jp.co.evvorix.toto.tvf.api;

import java.util.Map;

public interface AppUpdateInfo {

	public static final int APP_STATUS_INSTALLED = 0x0;
	public static final int APP_STATUS_UPDATE = 0x1;
	public static final int APP_STATUS_NEW = 0x2;
	public static final int APP_STATUS_NOT_INSTALLABLE = 0x3;

	public abstract String getName();

	public abstract String getPackageName();

	public abstract AppControllerType getControllerType();

	public abstract int getStatus();

	public abstract boolean isForceUpdate();

	public abstract int getLatestVersionCode();

	public abstract String getLatestVersionName();

	public abstract String getMessage();

	public abstract Map<String, String> getDetails();

	public abstract Map<String, String> getExtensions();

	public abstract String getLargeIconURL();

}
