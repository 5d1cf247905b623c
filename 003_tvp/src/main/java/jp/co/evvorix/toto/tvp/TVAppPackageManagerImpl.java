/*
 * Forwards app list, info, icon, download, install and uninstall requests to the app-update
 * service interface held in aidl_, and relays the service's progress and result callbacks to one
 * client Listener. Every call gets the interface through getAIDL, which throws
 * IllegalStateException while aidl_ is null, so requests fail between the disconnect hooks and
 * onConnectService. Integer status codes become exceptions: -1201 to -1209 give
 * ActivationException, ERR_CONTROL_LOCKED gives LockedException where it is checked, and other
 * non-zero codes give RemoteException in updatePackageList and downloadAndInstall. Callbacks
 * arrive on aidlListener_ and are posted to handler_, which delivers them to whatever listener is
 * set at run time.
 */
package jp.co.evvorix.toto.tvp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.evvorix.toto.tvf.api.ActivationException;
import jp.co.evvorix.toto.tvf.api.AppInfo;
import jp.co.evvorix.toto.tvf.api.AppUpdateInfo;
import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.AppInfoParcelable;
import jp.co.evvorix.toto.tvm.api.AppUpdateInfoParcelable;
import jp.co.evvorix.toto.tvm.api.IAppUpdateAIDL;
import jp.co.evvorix.toto.tvm.api.IAppUpdateListenerAIDL;
import jp.co.evvorix.toto.tvp.api.TVAppPackageManager;

/**
 * TVAppPackageManagerImpl
 * 
 */
class TVAppPackageManagerImpl implements TVAppPackageManager {

    /**
     * Events.
     * 
     */
    static enum Event {
        /**
         * Tags each service callback so the task posted in notifyListener can pick the matching
         * Listener method.
         */
        DownloadProgress, DownlaodFinished, InstallFinished, UninstallFinished
    };

    /**
     * log.
     */
    private static Logger log = LoggerFactory.getLogger("TVAppPackageManager");

    /**
     * IAppUpdateAIDL.
     */
    IAppUpdateAIDL aidl_;

    /**
     * Context.
     */
    Context context_;

    /**
     * Handler.
     */
    Handler handler_ = null;

    /**
     * Listener.
     */
    Listener listener_ = null;

    /**
     * listenerLock_.
     */
    Object listenerLock_ = new Object();

    /**
     * IAppUpdateListenerAIDL
     */
    IAppUpdateListenerAIDL aidlListener_ = new IAppUpdateListenerAIDL.Stub() {

        // The stub methods run on the binder thread the service calls back on; they do no work
        // themselves and only queue the event to handler_.
        @Override
        public void onUninstallFinished(String packageName, int status) throws RemoteException {
            notifyListener(Event.UninstallFinished, packageName, status, 0);
        }

        @Override
        public void onInstallFinished(String packageName, int status) throws RemoteException {
            notifyListener(Event.InstallFinished, packageName, status, 0);
        }

        @Override
        public void onDownloadProgressChanged(String packageName, int currentSize, int allSize) throws RemoteException {
            notifyListener(Event.DownloadProgress, packageName, currentSize, allSize);
        }

        @Override
        public void onDownloadFinished(String packageName, int status) throws RemoteException {
            // For this event only arg1 reaches the listener, so the second status argument is not
            // used.
            notifyListener(Event.DownlaodFinished, packageName, status, status);
        }
    };

    /**
     * Construct Object.
     * 
     * @param context Context
     * @param handler Handler
     * @throws RemoteException
     */
    public TVAppPackageManagerImpl(Context context, Handler handler) throws RemoteException {
        // Reads the interface once at construction; if it is null, every later call throws
        // IllegalStateException until onConnectService replaces it.
        aidl_ = TVServiceBindingManager.getInstance().getAppUpdateAIDL();
        context_ = context;
        handler_ = handler;
    }

    @Override
    public boolean tryGetLock() throws RemoteException {
        return getAIDL().tryGetLock();
    }

    @Override
    public void releaseLock() throws RemoteException {
        getAIDL().releaseLock();
    }

    @Override
    public int updatePackageList() throws RemoteException, ActivationException {
        // A one-element array serves as an out slot: the service fills result[0] and returns the
        // status code separately.
        int[] result = new int[1];
        int error = getAIDL().updateAppList(result);
        // Status 0 returns the count in result[0], and -1201 to -1209 throw ActivationException.
        // Any other code falls out of the switch to RemoteException.
        switch (error) {
        case -1209:
        case -1208:
        case -1207:
        case -1206:
        case -1205:
        case -1204:
        case -1203:
        case -1202:
        case -1201:
            throw new ActivationException(StickGateClientImpl.activationErrorByAIDLResult(error));
        case 0:
            // OK
            return result[0];
        }
        throw new RemoteException();
    }

    @Override
    public String[] getInstalledPackageNames(int filter) throws RemoteException {
        List<String> array = getAIDL().getInstalledPackageNameList(filter);
        // Sizing the target array to the list makes toArray fill and return it rather than
        // allocate another.
        return array.toArray(new String[array.size()]);
    }

    @Override
    public String[] getUpdatablePackageNames(int filter) throws RemoteException {
        List<String> array = getAIDL().getUpdatablePackageNameList(filter);
        return array.toArray(new String[array.size()]);
    }

    @Override
    public String[] getNewPackageNames(int filter) throws RemoteException {
        List<String> array = getAIDL().getNewPackageNameList(filter);
        return array.toArray(new String[array.size()]);
    }

    @Override
    public AppInfo getAppInfo(String packageName) throws RemoteException {
        AppInfo ret = null;
        AppInfoParcelable result = getAIDL().getAppInfo(packageName);
        // A null parcel from the service means no info, which is returned to the caller as null.
        if (result != null) {
            ret = result.getInfo();
        }
        return ret;
    }

    @Override
    public AppUpdateInfo getAppUpdateInfo(String packageName) throws RemoteException {
        AppUpdateInfo ret = null;
        AppUpdateInfoParcelable result = getAIDL().getUpdateInfo(packageName);
        if (result != null) {
            ret = result.getInfo();
        }
        return ret;
    }

    @Override
    public Bitmap getAppIcon(String packageName) throws RemoteException {
        // Same as the three-argument form with largeSize and installedOnly both false.
        return getAIDL().getAppIcon(packageName, false, false);
    }

    @Override
    public Bitmap getAppIcon(String packageName, boolean largeSize, boolean installedOnly) throws RemoteException {
        return getAIDL().getAppIcon(packageName, largeSize, installedOnly);
    }

    @Override
    public int downloadAndInstall(String packageName) throws RemoteException, LockedException, ActivationException {
        int[] result = new int[1];
        int error = getAIDL().downloadAndInstall(packageName, result);
        switch (error) {
        case -1209:
        case -1208:
        case -1207:
        case -1206:
        case -1205:
        case -1204:
        case -1203:
        case -1202:
        case -1201:
            throw new ActivationException(StickGateClientImpl.activationErrorByAIDLResult(error));
        case 0:
            // OK
            return result[0];
        // Lock contention becomes LockedException; every other unlisted code becomes
        // RemoteException after the switch.
        case AIDLResult.ERR_CONTROL_LOCKED:
            // LOCKED
            throw new LockedException();
        }
        throw new RemoteException();
    }

    @Override
    public void cancelDownload(String packageName) throws RemoteException, LockedException {
        int ret = getAIDL().cancelDownload(packageName);
        // Only the lock code is turned into an exception; any other non-zero status is ignored.
        if (ret == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
    }

    @Override
    public void cancelAllDownload() throws RemoteException, LockedException {
        int ret = getAIDL().cancelAllDownload();
        if (ret == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
    }

    @Override
    public int uninstall(String packageName) throws RemoteException, LockedException {
        int[] result = new int[1];
        int ret = getAIDL().uninstall(packageName, result);
        if (ret == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        // result[0] is returned for any status other than the lock code.
        return result[0];
    }

    @Override
    public void setListener(Listener listener) throws RemoteException, LockedException {
        // The lock makes the field write and the service registration one step relative to the
        // posted tasks, which read listener_ under the same lock.
        synchronized (listenerLock_) {
            listener_ = listener;
            int ret = 0;
            if (listener != null) {
                // The service gets the shared aidlListener_ stub, never the client's Listener;
                // null is passed when the client clears its listener.
                ret = getAIDL().setListener(aidlListener_);
            } else {
                ret = getAIDL().setListener(null);
            }
            // listener_ is already assigned when this throws, so posted events still reach the new
            // listener after a LockedException.
            if (ret == AIDLResult.ERR_CONTROL_LOCKED) {
                throw new LockedException();
            }
        }
    }

    /**
     * ServiceConnected
     * 
     * @throws RemoteException
     */
    public void onConnectService() throws RemoteException {
        // Re-reads the interface after the binding reconnects; calls made before this throw
        // IllegalStateException.
        log.trace("onConnectService");
        // save interface
        aidl_ = TVServiceBindingManager.getInstance().getAppUpdateAIDL();
    }

    /**
     * onDisconnectService()
     */
    public void onDisconnectService() {
        // Clearing aidl_ makes every later request throw IllegalStateException instead of calling
        // a stale interface.
        aidl_ = null;
    }

    /**
     * onDisconnectedService()
     */
    public void onDisconnectedService() {
        aidl_ = null;
    }

    /**
     * get IAppUpdateAIDL.
     * 
     * @return IAppUpdateAIDL IAppUpdateAIDL
     */
    protected IAppUpdateAIDL getAIDL() {
        // Copied to a local so a concurrent disconnect cannot null the field between the check and
        // the return.
        IAppUpdateAIDL aidl = aidl_;
        if (aidl == null) {
            throw new IllegalStateException();
        }
        return aidl;
    }

    /**
     * send notify to listener.
     * 
     * @param ev Event
     * @param packageName packageName
     * @param arg1 result / currentSize
     * @param arg2 result / allSize
     */
    protected void notifyListener(final Event ev, final String packageName, final int arg1, final int arg2) {
        // Post
        handler_.post(new Runnable() {

            // Runs on handler_'s thread, so listener methods always execute there rather than on
            // the callback thread.
            @Override
            public void run() {
                Listener l;
                // The listener is read at delivery time: an event queued before setListener(null)
                // is dropped, and one queued before a swap goes to the new listener.
                synchronized (listenerLock_) {
                    // get listener
                    l = listener_;
                }
                if (l != null) {
                    // call
                    switch (ev) {
                    case DownloadProgress:
                        l.onDownloadProgressChanged(packageName, arg1, arg2);
                        break;
                    case DownlaodFinished:
                        l.onDownloadFinished(packageName, arg1);
                        break;
                    case InstallFinished:
                        l.onInstallFinished(packageName, arg1);
                        break;
                    case UninstallFinished:
                        l.onUninstallFinished(packageName, arg1);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public List<AppInfo> getInstalledAppInfos(int filter) throws RemoteException {
        List<AppInfo> ret = new ArrayList<AppInfo>();
        // Each parcel is unwrapped with getInfo into a new list owned by the caller; an empty
        // service list gives an empty result.
        List<AppInfoParcelable> array = getAIDL().getInstalledPackageInfoList(filter);
        for (AppInfoParcelable info : array) {
            ret.add(info.getInfo());
        }
        return ret;
    }

    @Override
    public List<AppUpdateInfo> getUpdatableAppInfos(int filter) throws RemoteException {
        List<AppUpdateInfo> ret = new ArrayList<AppUpdateInfo>();
        List<AppUpdateInfoParcelable> array = getAIDL().getUpdatablePackageInfoList(filter);
        for (AppUpdateInfoParcelable info : array) {
            ret.add(info.getInfo());
        }
        return ret;
    }

    @Override
    public List<AppUpdateInfo> getNewAppInfos(int filter) throws RemoteException {
        List<AppUpdateInfo> ret = new ArrayList<AppUpdateInfo>();
        List<AppUpdateInfoParcelable> array = getAIDL().getNewPackageInfoList(filter);
        for (AppUpdateInfoParcelable info : array) {
            ret.add(info.getInfo());
        }
        return ret;
    }

    @Override
    public String getUpdateUrl() throws RemoteException {
        // URL get and set pass straight through with no status check.
        return getAIDL().getUpdateUrl();
    }

    @Override
    public void setUpdateUrl(String url) throws RemoteException {
        getAIDL().setUpdateUrl(url);
    }
}
