/*
 * Exposes firmware update queries and settings by forwarding each call to the remote firmware
 * update service interface held in aidl_. FWUpdateMode is sent as its integer value, and the
 * integer codes the service returns are turned into FWUpdateStartResult and FWUpdateStatus values.
 * No callback is registered with the service, so the connect and disconnect handlers only replace
 * or clear aidl_. getAIDL throws IllegalStateException while aidl_ is cleared.
 */
package jp.co.evvorix.toto.tvp;

import android.os.RemoteException;

import jp.co.evvorix.toto.tvf.api.FWUpdateInfo;
import jp.co.evvorix.toto.tvf.api.FWUpdateMode;
import jp.co.evvorix.toto.tvf.api.FWUpdateStartResult;
import jp.co.evvorix.toto.tvf.api.FWUpdateStatus;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.IFWUpdateAIDL;
import jp.co.evvorix.toto.tvp.api.TVFWUpdateManager;

class TVFWUpdateManagerImpl implements TVFWUpdateManager {

    private static Logger log = LoggerFactory.getLogger("TVFWUpdateManager");
    IFWUpdateAIDL aidl_;

    public TVFWUpdateManagerImpl() throws RemoteException {
        aidl_ = TVServiceBindingManager.getInstance().getFWUpdateAIDL();
    }

    @Override
    public String getCurrentVersion() throws RemoteException {
        return getAIDL().getCurrentVersion();
    }

    @Override
    public FWUpdateInfo fetchUpdateInfo() throws RemoteException {
        return getAIDL().fetchUpdateInfo();
    }

    @Override
    public FWUpdateStartResult startUpdate(FWUpdateMode mode, int startTime) throws RemoteException {
        // mode must be non-null because its integer value is taken before the call; startTime is
        // passed through unchanged.
        int result = getAIDL().startUpdate(mode.value(), startTime);
        return FWUpdateStartResult.valueOf(result);
    }

    @Override
    public String getNetworkDownloadUrl() throws RemoteException {
        return getAIDL().getNetworkDownloadUrl();
    }

    @Override
    public void setNetworkDownloadUrl(String url) throws RemoteException {
        getAIDL().setNetworkDownloadUrl(url);
    }

    @Override
    public boolean isNetworkDownloadEnabled() throws RemoteException {
        return getAIDL().isNetworkDownloadEnabled();
    }

    @Override
    public void setNetworkDownloadEnabled(boolean enabled) throws RemoteException {
        getAIDL().setNetworkDownloadEnabled(enabled);
    }

    @Override
    public boolean isUsbDownloadEnabled() throws RemoteException {
        return getAIDL().isUsbDownloadEnabled();
    }

    @Override
    public void setUsbDownloadEnabled(boolean enabled) throws RemoteException {
        getAIDL().setUsbDownloadEnabled(enabled);
    }

    @Override
    public FWUpdateStatus getUsbUpdateStatus() throws RemoteException {
        int result = getAIDL().getUsbUpdateStatus();
        // The raw integer status is converted by FWUpdateStatus.valueOf before it reaches callers.
        return FWUpdateStatus.valueOf(result);
    }

    /**
     * 
     * Connect service.
     * 
     * @throws RemoteException
     */
    public void onConnectService() throws RemoteException {
        log.trace("onConnectService");
        aidl_ = TVServiceBindingManager.getInstance().getFWUpdateAIDL();
    }

    /**
     * 
     * Disconnect service.
     */
    public void onDisconnectService() {
        // No listener was registered with this service, so clearing the reference is all that
        // disconnection needs.
        aidl_ = null;
    }

    /**
     * 
     * Disconnected.
     */
    public void onDisconnectedService() {
        aidl_ = null;
    }

    /**
     * Return AIDL instance.
     * 
     * @return aidl instance.
     */
    protected IFWUpdateAIDL getAIDL() {
        // Read once into a local, so the null check and the returned reference agree.
        IFWUpdateAIDL aidl = aidl_;

        if (aidl == null) {
            throw new IllegalStateException();
        }

        return aidl;
    }
}
