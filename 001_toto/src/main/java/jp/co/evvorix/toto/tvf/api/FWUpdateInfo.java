/*
 * Describes a firmware update: forced flag, version, mode, date, description.
 */
package jp.co.evvorix.toto.tvf.api;

public interface FWUpdateInfo {

	boolean isForceUpdate();
	String getVersion();
	FWUpdateMode getMode();
	String getDate();
	String getDescription();
}
