/*
 * Exposes only the current firmware version, as a string.
 */
package jp.co.evvorix.toto.tvf.api;

public interface FWInfo {

	String getCurrentVersion();
}
