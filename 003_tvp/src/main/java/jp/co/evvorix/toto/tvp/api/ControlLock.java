/*
 * Contract for trying to take, then releasing, an exclusive remote lock.
 */
package jp.co.evvorix.toto.tvp.api;

import android.os.RemoteException;

public interface ControlLock {
	boolean tryGetLock() throws RemoteException;
	
	void releaseLock() throws RemoteException;
}
