package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.data.WiFiAccessPointImpl;
import jp.co.evvorix.toto.tvf.util.SKWiFiControl;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.IWiFiConfigurationListenerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiControllerListenerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiManagerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiManagerListenerAIDL;
import jp.co.evvorix.toto.tvm.api.WiFiAccessPointParcelable;
import jp.co.evvorix.toto.tvm.api.WiFiState;

/**
 * Part of the stand-in for the device's manager service: its IWiFiManagerAIDL. The access points
 * in range are the ones a test gives it; connecting succeeds when one of them has the SSID and
 * password asked for. The Wi-Fi state changes as the clients ask, and each client whose Wi-Fi
 * control is started hears it. The host AP SSID is built from the stick's id as the stick builds
 * it. Calls that carry an error array answer -1001 while another client holds the lock.
 */
public class WiFiPart extends Part {

    /** The stick's id, from which the host AP SSID is built. */
    private static final int STICK_ID = 0x5A17C0DE;

    /** Configuration states told to the configuration listener: CONNECTING, SUCCESS, FAIL. */
    private static final int CONNECTING = 1;
    private static final int SUCCESS = 2;
    private static final int FAIL = 3;

    private final List<WiFiAccessPoint> inRange_ = new ArrayList<WiFiAccessPoint>();
    private int state_ = WiFiState.HOSTAP;
    private int stateBeforeScan_ = WiFiState.HOSTAP;
    private WiFiAccessPointParcelable saved_ = null;
    private boolean fixedHostAP_ = false;
    private int cancelCount_ = 0;

    private final Map<Integer, IWiFiManagerListenerAIDL> stateListeners_ =
            new ConcurrentHashMap<Integer, IWiFiManagerListenerAIDL>();
    private final Set<Integer> controlStarted_ = ConcurrentHashMap.newKeySet();
    private final Set<Integer> configurationStarted_ = ConcurrentHashMap.newKeySet();
    private final Map<Integer, IWiFiConfigurationListenerAIDL> configurationListeners_ =
            new ConcurrentHashMap<Integer, IWiFiConfigurationListenerAIDL>();
    private final Map<Integer, IWiFiControllerListenerAIDL> controllerListeners_ =
            new ConcurrentHashMap<Integer, IWiFiControllerListenerAIDL>();

    WiFiPart(ManagerServiceStandIn service) {
        super(service);
    }

    /** An access point comes in range. */
    public synchronized void addAccessPoint(String ssid, String bssid, WiFiSecurity security, int level,
            String password) {
        inRange_.add(new WiFiAccessPointImpl(ssid, password, security, bssid, level, false));
    }

    private synchronized int getState() {
        return state_;
    }

    /** How many times a client has asked cancelEnableNetwork. */
    public synchronized int cancelCount() {
        return cancelCount_;
    }

    @Override
    synchronized void clientLeft(int handle) {
        stateListeners_.remove(handle);
        controlStarted_.remove(handle);
        configurationStarted_.remove(handle);
        configurationListeners_.remove(handle);
        controllerListeners_.remove(handle);
        super.clientLeft(handle);
    }

    /** Changes the state and tells it to every client whose Wi-Fi control is started. */
    private void changeState(int state) {
        synchronized (this) {
            state_ = state;
        }
        for (Integer handle : controlStarted_) {
            IWiFiManagerListenerAIDL l = stateListeners_.get(handle);
            if (l != null) {
                try {
                    l.onChangeWiFiState(state, 0);
                } catch (RemoteException e) {
                    // the client's process is gone
                }
            }
        }
    }

    /**
     * Connects to the access point in range of this SSID when the password matches: the state goes
     * through BSS_CONNECTING to BSS_CONNECTED, or back where it was.
     */
    private boolean connect(String ssid, String password, WiFiAccessPoint asked) {
        int before = getState();
        changeState(WiFiState.BSS_CONNECTING);
        boolean found = false;
        synchronized (this) {
            for (WiFiAccessPoint ap : inRange_) {
                if (ap.getSSID().equals(ssid) && TextUtils.equals(ap.getPassword(), password)) {
                    found = true;
                    saved_ = new WiFiAccessPointParcelable(asked);
                }
            }
        }
        changeState(found ? WiFiState.BSS_CONNECTED : before);
        return found;
    }

    @Override
    IBinder binderFor(final int handle) {
        return ManagerServiceStandIn.remote(new IWiFiManagerAIDL.Stub() {

            @Override
            public int setListener(IWiFiManagerListenerAIDL listener) {
                if (listener == null) {
                    stateListeners_.remove(handle);
                } else {
                    stateListeners_.put(handle,
                            IWiFiManagerListenerAIDL.Stub.asInterface(ManagerServiceStandIn.remote(listener.asBinder())));
                }
                return AIDLResult.OK;
            }

            @Override
            public boolean tryGetLock() {
                return WiFiPart.this.tryGetLock(handle);
            }

            @Override
            public void releaseLock() {
                WiFiPart.this.releaseLock(handle);
            }

            @Override
            public boolean isAvailableLock() {
                return !isLockedFor(handle);
            }

            @Override
            public int startWiFiControl() {
                controlStarted_.add(handle);
                return AIDLResult.OK;
            }

            @Override
            public int stopWiFiControl() {
                controlStarted_.remove(handle);
                return AIDLResult.OK;
            }

            @Override
            public WiFiAccessPointParcelable getAccessPoint() {
                synchronized (WiFiPart.this) {
                    return saved_;
                }
            }

            @Override
            public void setAccessPoint(WiFiAccessPointParcelable accessPoint) {
                synchronized (WiFiPart.this) {
                    if (!isLockedFor(handle)) {
                        saved_ = accessPoint;
                    }
                }
            }

            @Override
            public int getWiFiState() {
                return getState();
            }

            @Override
            public String getHostAPSSID() {
                return SKWiFiControl.getHostApSSID(STICK_ID);
            }

            @Override
            public int setFixedHostAPEnalbe(boolean isEnable) {
                return setFixedHostAPEnable(isEnable, null);
            }

            @Override
            public boolean isFixedHostAPEnable() {
                synchronized (WiFiPart.this) {
                    return fixedHostAP_;
                }
            }

            @Override
            public List<WiFiAccessPointParcelable> getScanResults() {
                // a scan does not reveal the passwords
                List<WiFiAccessPointParcelable> results = new ArrayList<WiFiAccessPointParcelable>();
                synchronized (WiFiPart.this) {
                    for (WiFiAccessPoint ap : inRange_) {
                        results.add(new WiFiAccessPointParcelable(new WiFiAccessPointImpl(ap.getSSID(), "",
                                ap.getSecurity(), ap.getBSSID(), ap.getLevel(), ap.isWpsAvailable())));
                    }
                }
                return results;
            }

            @Override
            public void setScanResults(List<WiFiAccessPointParcelable> results) {
                synchronized (WiFiPart.this) {
                    inRange_.clear();
                    if (results != null) {
                        inRange_.addAll(results);
                    }
                }
            }

            @Override
            public int setControllerListener(IWiFiControllerListenerAIDL listener, int[] error) {
                setError(error, AIDLResult.OK);
                if (listener == null) {
                    controllerListeners_.remove(handle);
                } else {
                    controllerListeners_.put(handle,
                            IWiFiControllerListenerAIDL.Stub.asInterface(ManagerServiceStandIn.remote(listener.asBinder())));
                }
                return AIDLResult.OK;
            }

            @Override
            public int setConfigurationListener(IWiFiConfigurationListenerAIDL listener, int[] error) {
                setError(error, AIDLResult.OK);
                if (listener == null) {
                    configurationListeners_.remove(handle);
                } else {
                    configurationListeners_.put(handle,
                            IWiFiConfigurationListenerAIDL.Stub.asInterface(ManagerServiceStandIn.remote(listener.asBinder())));
                }
                return AIDLResult.OK;
            }

            @Override
            public int enableNetwork(String ssid, String bssid, String password, int security, int[] error)
                    throws RemoteException {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                WiFiAccessPointParcelable ap = new WiFiAccessPointParcelable(
                        new WiFiAccessPointImpl(ssid, password, WiFiSecurity.valueOf(security), bssid));
                IWiFiConfigurationListenerAIDL l = configurationListeners_.get(handle);
                if (l != null) {
                    l.onChangeConfigurationState(CONNECTING, ap);
                }
                boolean success = connect(ssid, password, ap);
                if (l != null) {
                    l.onChangeConfigurationState(success ? SUCCESS : FAIL, ap);
                }
                return AIDLResult.OK;
            }

            @Override
            public int enableNetworkAP(WiFiAccessPointParcelable accessPoint, long connectTimeout, int[] error)
                    throws RemoteException {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                boolean success = connect(accessPoint.getSSID(), accessPoint.getPassword(), accessPoint);
                IWiFiControllerListenerAIDL l = controllerListeners_.get(handle);
                if (l != null) {
                    if (success) {
                        l.onConnectSuccess(accessPoint.getSSID(), accessPoint.getBSSID());
                    } else {
                        l.onConnectFail(accessPoint.getSSID(), accessPoint.getBSSID());
                    }
                }
                return AIDLResult.OK;
            }

            @Override
            public int startHostAP(int[] error) {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                changeState(isFixedHostAPEnable() ? WiFiState.HOSTAP_FIX : WiFiState.HOSTAP);
                return AIDLResult.OK;
            }

            /** Goes back to the saved access point; the controller listener hears the connection. */
            @Override
            public int startBSSNetwork(int[] error) throws RemoteException {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                WiFiAccessPointParcelable ap = getAccessPoint();
                if (ap == null || !connect(ap.getSSID(), ap.getPassword(), ap)) {
                    return AIDLResult.ERR_UNKNOWN;
                }
                IWiFiControllerListenerAIDL l = controllerListeners_.get(handle);
                if (l != null) {
                    l.onConnected(ap.getSSID(), ap.getBSSID());
                }
                return AIDLResult.OK;
            }

            @Override
            public int setFixedHostAPEnable(boolean isEnable, int[] error) {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                synchronized (WiFiPart.this) {
                    fixedHostAP_ = isEnable;
                }
                if (isEnable) {
                    changeState(WiFiState.HOSTAP_FIX);
                } else if (getState() == WiFiState.HOSTAP_FIX) {
                    changeState(WiFiState.HOSTAP);
                }
                return AIDLResult.OK;
            }

            @Override
            public int startScan(int count, int[] error) {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                synchronized (WiFiPart.this) {
                    if (state_ != WiFiState.SCAN) {
                        stateBeforeScan_ = state_;
                    }
                }
                changeState(WiFiState.SCAN);
                return AIDLResult.OK;
            }

            @Override
            public int stopScan(int[] error) {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                int before;
                synchronized (WiFiPart.this) {
                    before = (state_ == WiFiState.SCAN) ? stateBeforeScan_ : 0;
                }
                if (before != 0) {
                    changeState(before);
                }
                return AIDLResult.OK;
            }

            /** Answers 1 when this client's configuration is already started. */
            @Override
            public int startWiFiConfiguration(int[] error) {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                return configurationStarted_.add(handle) ? AIDLResult.OK : 1;
            }

            @Override
            public int stopWiFiConfiguration(int[] error) {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                configurationStarted_.remove(handle);
                return AIDLResult.OK;
            }

            @Override
            public int cancelEnableNetwork(int[] error) {
                if (isLockedFor(handle, error)) {
                    return AIDLResult.ERR_CONTROL_LOCKED;
                }
                synchronized (WiFiPart.this) {
                    cancelCount_++;
                }
                return AIDLResult.OK;
            }
        });
    }
}
