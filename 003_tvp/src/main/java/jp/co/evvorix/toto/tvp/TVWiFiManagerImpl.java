/*
 * Exposes the manager service's Wi-Fi interface to apps through a WiFiManagerAdapter, adding a
 * thread hand-off for callbacks and error handling for teardown. The constructor and
 * onConnectService fetch the current IWiFiManagerAIDL from the binding singleton and attach the
 * state callback. onDisconnectService and onDisconnectedService clear the AIDL and drop the app's
 * listeners. Remote callbacks are reposted to the supplied Handler, where the app listener is read
 * under this object's lock, the same lock the setters take. Connection info comes from the
 * platform WifiManager rather than the service.
 */
package jp.co.evvorix.toto.tvp;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.IWiFiConfigurationListenerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiManagerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiManagerListenerAIDL;
import jp.co.evvorix.toto.tvm.api.WiFiAccessPointParcelable;
import jp.co.evvorix.toto.tvp.api.TVWiFiManager;
import jp.co.evvorix.toto.tvp.api.WiFiConfigurationState;
import jp.co.evvorix.toto.tvp.api.WiFiState;

class TVWiFiManagerImpl implements TVWiFiManager {

    private static Logger log = LoggerFactory.getLogger("TVWiFiManager");

    private Context context_;
    private Handler handler_;

    /**
     * Every service call below goes through this adapter, which is given the AIDL and the
     * callbacks through its setters.
     */
    private WiFiManagerAdapter adapter_ = new WiFiManagerAdapter();
    private TVWiFiManager.StateListener stateListener_;
    private TVWiFiManager.ConfigurationListener configListener_;
    private IWiFiManagerAIDL aidl_;
    /**
     * The platform Wi-Fi service, fetched in the constructor and again in onConnectService; only
     * getConnectionInfo reads it.
     */
    private WifiManager manager_;

    public TVWiFiManagerImpl(Context context, final Handler handler)
            throws RemoteException {
        context_ = context;
        handler_ = handler;

        // Throws IllegalStateException if the binding has no service connection yet, so this
        // object can only be built after the service is ready.
        aidl_ = TVServiceBindingManager.getInstance().getWifiAIDL();
        adapter_.setAIDL(aidl_);
        adapter_.setListener(aidlStateListener);

        manager_ = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    IWiFiManagerListenerAIDL aidlStateListener = new IWiFiManagerListenerAIDL.Stub() {

        @Override
        public void onChangeWiFiState(final int state, final int option) {
            log.trace("onChangeWiFiState in {} {}", state, option);
            // This unlocked check skips posting when no listener is set. The posted task reads the
            // field again under the lock, so a listener cleared after posting is not called.
            if (stateListener_ == null) {
                return ;
            }
            handler_.post(new Runnable() {
                @Override
                public void run() {
                    final StateListener l;
                    synchronized (TVWiFiManagerImpl.this) {
                        l = stateListener_;
                    }
                    if (l != null) {
                        // Both the int-to-enum conversion and the app callback run on handler_'s
                        // thread.
                        l.onChangeWiFiState(WiFiState.valueOf(state));
                    }
                }
            });
            log.trace("onChangeWiFiState out");
        }
    };

    IWiFiConfigurationListenerAIDL aidlConfigListener_ = new IWiFiConfigurationListenerAIDL.Stub() {

        @Override
        public void onChangeConfigurationState(final int state, final WiFiAccessPointParcelable accessPoint) throws RemoteException {
            log.trace("onChangeConfigurationState in {} {}", state, accessPoint);

            if (configListener_ == null) {
                return ;
            }

            WiFiConfigurationState value;
            // Example: 1 maps to CONNECTING and 2 to SUCCESS, while 3, -1 or any other value
            // besides 0 maps to FAIL; 0 is passed to the listener as null.
            switch (state) {
            case 0:
                value = null;
                break;
            case 1:
                value = WiFiConfigurationState.CONNECTING;
                break;
            case 2:
                value = WiFiConfigurationState.SUCCESS;
                break;
            default:
                value = WiFiConfigurationState.FAIL;
                break;
            }
            // Copied into a final local so the anonymous Runnable can capture it.
            final WiFiConfigurationState configState = value;

            handler_.post(new Runnable() {

                @Override
                public void run() {
                    final ConfigurationListener l;
                    synchronized (TVWiFiManagerImpl.this) {
                        l = configListener_;
                    }
                    if (l != null) {
                        l.onChangeConfigurationState(configState, accessPoint);
                    }
                }
            });


            log.trace("onChangeConfigurationState out");
        }
    };

    @Override
    public boolean tryGetLock() throws RemoteException {
        return adapter_.tryGetLock();
    }

    @Override
    public void releaseLock() throws RemoteException {
        adapter_.releaseLock();
    }

    @Override
    public void startWiFiControl() throws RemoteException {
        adapter_.startWiFiControl();
    }

    @Override
    public void stopWiFiControl() throws RemoteException {
        adapter_.stopWiFiControl();
    }

    @Override
    public WiFiState getWiFiState() throws RemoteException {
        return WiFiState.valueOf(adapter_.getWiFiState());
    }

    @Override
    public WifiInfo getConnectionInfo() {
        return manager_.getConnectionInfo();
    }

    @Override
    public int startWiFiConfiguration() throws RemoteException, LockedException {
        log.trace("startWiFiConfiguration in");

        int result = adapter_.startWiFiConfiguration();
        // A negative result is a failure, and no callback is attached. Zero, or a positive value
        // meaning already started, both go on to attach the configuration callback.
        if (result < 0) {
            log.warn("Faild to startWiFiConfiguration. {}", result);
        } else {
            if (result > 0) {
                log.debug("Already started.");
            }
            try {
                adapter_.setConfigurationListener(aidlConfigListener_);
            } catch (RemoteException e) {
                log.warn("Faild to set listener. {}", e.getMessage());
                // If the callback cannot be attached, configuration is stopped before rethrowing
                // so that it is not left running without one.
                stopWiFiConfiguration();
                throw e;
            }
        }

        log.trace("startWiFiConfiguration out {}", result);
        return result;
    }

    @Override
    public void stopWiFiConfiguration() {
        log.trace("stopWiFiConfiguration in");

        // Each step has its own catch, so a failure to detach the callback does not prevent
        // stopping configuration.
        try {
            adapter_.setConfigurationListener(null);
        } catch (Exception e) {
            // do nothing.
        }
        try {
            adapter_.stopWiFiConfiguration();
        } catch (Exception e) {
            log.info("Failed to stopWiFiConfiguration. ({})", e.getMessage());
        }

        log.trace("stopWiFiConfiguration out");
    }

    @Override
    public boolean enableNetwork(String ssid, String bssid,
            WiFiSecurity security) throws RemoteException, LockedException {
        // Forwards with a null password. Note that the adapter takes the password before security,
        // the reverse of this method's order.
        return enableNetwork(ssid, bssid, security, null);
    }

    @Override
    public boolean enableNetwork(String ssid, String bssid,
            WiFiSecurity security, String password) throws RemoteException, LockedException {
        log.trace("enableNetwork in");

        boolean result = adapter_.enableNetwork(ssid, bssid, password, security);

        log.trace("enableNetwork out {}", result);
        return result;
    }

    @Override
    public void setFixedHostAPEnable(boolean isEnable) throws RemoteException, LockedException {
        log.trace("setFixedHostAP in {}", isEnable);

        adapter_.setFixedHostAPEnable(isEnable);

        log.trace("setFixedHostAP out");
    }

    @Override
    public boolean isFixedHostAPEnable() throws RemoteException {
        return adapter_.isFixedHostAPEnable();
    }

    @Override
    public String getHostAPSSID() throws RemoteException {
        return adapter_.getHostAPSSID();
    }

    /* アクセスポイントのリストを取得.
     */
    List<WiFiAccessPoint> apListCache_;
    /**
     * Any exception from the adapter yields an empty list, so callers cannot tell a failed scan
     * from a scan that found no access points.
     */
    @Override
    public List<WiFiAccessPoint> getWiFiAccessPoints() {
        List<WiFiAccessPoint> list;
        try {
            list = adapter_.getScanResults();
        } catch (Exception e) {
            log.warn("Failed to get ScanResutls. {}", e.getMessage());
            list = new ArrayList<WiFiAccessPoint>(); /* 空っぽの結果を返す */
        }
        return list;
    }

    @Override
    public void cancelEnableNetwork() {
        log.trace("cancelEnableNetwork in");

        // Failures are logged and swallowed, so cancelling never throws.
        try {
            adapter_.cancelEnableNetwork();
        } catch (Exception e) {
            log.warn("Faild to cancel. ({})", e.getMessage());
        }


        log.trace("cancelEnableNetwork out");
    }

    /**
     * Synchronized to pair with the locked read in the posted callbacks; the configuration setter
     * below works the same way.
     */
    @Override
    public synchronized void setStateListener(StateListener listener) {
        stateListener_ = listener;
    }

    @Override
    public synchronized void setConfigurationListener(
            ConfigurationListener listener) {
        configListener_ = listener;
    }


    /**
     * Fetches the AIDL again after a reconnect and reattaches only the state callback; throws
     * IllegalStateException if the binding has no connection.
     */
    public void onConnectService() throws RemoteException {
        log.trace("onConnectService");
        manager_ = (WifiManager) context_.getSystemService(Context.WIFI_SERVICE);
        aidl_ = TVServiceBindingManager.getInstance().getWifiAIDL();
        adapter_.setAIDL(aidl_);
        adapter_.setListener(aidlStateListener);
    }

    public void onDisconnectService() {
        // All four adapter steps share one try, so an exception skips the remaining ones, while
        // the fields below are cleared in every case.
        try {
            adapter_.setConfigurationListener(null);
            adapter_.setListener(null);
            adapter_.stopWiFiConfiguration();
            adapter_.setAIDL(null);
        } catch (Exception e) {
            // do nothing
        }
        aidl_ = null;
        // The app's listeners are dropped here, so they receive no callbacks until they are set
        // again.
        stateListener_ = null;
        configListener_ = null;
    }

    public void onDisconnectedService() {
        try {
            // Only the adapter's AIDL is cleared, since the service connection is already gone; no
            // remote detach or stop is attempted.
            adapter_.setAIDL(null);
        } catch (Exception e) {
            // do nothing
        }
        aidl_ = null;
        stateListener_ = null;
        configListener_ = null;
    }

}
