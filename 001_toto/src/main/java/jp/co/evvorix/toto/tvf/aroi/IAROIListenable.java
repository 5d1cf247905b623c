/*
 * Lets an object receive the remote listener used to send callbacks.
 */
package jp.co.evvorix.toto.tvf.aroi;

public interface IAROIListenable {
	public void setAROIRemoteListener(AROIRemoteListener remoteListener) throws Exception;
}
