/*
 * Receives the service manager's callbacks over AIDL and forwards each one, with the same
 * arguments, to the VSPManagerImpl given at construction. Nothing is filtered and no thread switch
 * happens here, so each VSPManagerImpl handler runs on whichever thread delivers the AIDL call.
 */
package jp.co.evvorix.toto.tvp;

import android.os.RemoteException;

import jp.co.evvorix.toto.tvm.api.ISKManagerAIDL;
import jp.co.evvorix.toto.tvm.api.ISKManagerListenerAIDL;

public class TVManagerListenerImpl extends ISKManagerListenerAIDL.Stub {

    VSPManagerImpl vspManager_;

    /**
     * 
     * Constructor.
     * 
     * @param vspManager
     *        the VSP manager.
     * */
    public TVManagerListenerImpl(VSPManagerImpl vspManager) {
        // The manager must be non-null, because every callback dereferences it without a check.
        vspManager_ = vspManager;
    }

    @Override
    public void onDisconnect(int spid) throws RemoteException {
        vspManager_.onDisconnect(spid);
    }

    @Override
    public void onJoin(int spid) throws RemoteException {
        vspManager_.onJoin(spid);
    }

    @Override
    public void onLeave(int spid) throws RemoteException {
        vspManager_.onLeave(spid);
    }

    @Override
    public void onReconnect(int spid) throws RemoteException {
        vspManager_.onReconnect(spid);
    }

    @Override
    public void onRecvAsync(int spid, byte[] data, boolean securelyPort) {
        vspManager_.onRecvAsync(spid, data, securelyPort);
    }

    @Override
    public void onRecvAsyncAROI(int spid, byte[] data, boolean securelyPort) {
        vspManager_.onRecvAsyncAROI(spid, data, securelyPort);
    }

    @Override
    public void onRecvSync(int spid, int sid, byte[] data, boolean securelyPort) {
        vspManager_.onRecvSync(spid, sid, data, securelyPort);
    }

    @Override
    public void onRecvSyncAROI(int spid, int sid, byte[] data, boolean securelyPort) {
        vspManager_.onRecvSyncAROI(spid, sid, data, securelyPort);
    }

    @Override
    public void onConnectService(ISKManagerAIDL skManager) throws RemoteException {
        // Passes the service interface received with this callback on to the manager unchanged.
        vspManager_.onConnectService(skManager);
    }
    
}
