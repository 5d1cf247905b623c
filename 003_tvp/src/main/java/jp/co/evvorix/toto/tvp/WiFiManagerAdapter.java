/*
 * Wraps a remote IWiFiManagerAIDL binder for the Wi-Fi configuration code. Most methods get the
 * current binder through getAIDL, which throws IllegalStateException until setAIDL supplies one.
 * They turn the service's int results and one-element error arrays into booleans or
 * LockedException. A controller listener stub, once registered with setControllerListener(true),
 * forwards the service's connect callbacks to whichever result and change listeners are set at
 * that moment. Access points are passed as WiFiAccessPointParcelable across the binder.
 */
package jp.co.evvorix.toto.tvp;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.util.IWiFiControlAdapter;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.IWiFiConfigurationListenerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiControllerListenerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiManagerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiManagerListenerAIDL;
import jp.co.evvorix.toto.tvm.api.WiFiAccessPointParcelable;

public class WiFiManagerAdapter {

	/**
	 * AIDL
	 */
	private IWiFiManagerAIDL aidl_;

	/**
	 * Guards only aidl_. A method that calls getAIDL twice may get two different binders if
	 * setAIDL runs in between.
	 */
	private Object LOCK = new Object();

	/**
	 * AIDLの設定.<br/><br/>
	 * 
	 * @param aidl
	 *            WiFiマネージャAIDL
	 */
	public void setAIDL(IWiFiManagerAIDL aidl) {
		synchronized (LOCK) {
			aidl_ = aidl;
		}
	}

	/**
	 * A missing binder raises the unchecked IllegalStateException, not RemoteException.
	 */
	protected IWiFiManagerAIDL getAIDL() {
		synchronized (LOCK) {
			if (aidl_ == null) {
				throw new IllegalStateException("Could not access TVManager.");
			}
			return aidl_;
		}
	}

	public int setListener(IWiFiManagerListenerAIDL listener)
			throws RemoteException {
		return getAIDL().setListener(listener);
	}

	public boolean tryGetLock() throws RemoteException {
		return getAIDL().tryGetLock();
	}

	/**
	 * Catches every exception, including the IllegalStateException raised when no binder is set.
	 */
	public void releaseLock() {
		try {
			getAIDL().releaseLock();
		} catch (Exception e) {
			//Nop
		}
	}

	public boolean isAvailableLock() throws RemoteException {
		return getAIDL().isAvailableLock();
	}

	public int startWiFiControl() throws RemoteException {
		return getAIDL().startWiFiControl();
	}

	public int stopWiFiControl() throws RemoteException {
		return getAIDL().stopWiFiControl();
	}

	/**
	 * The service writes an error code into error[0]. Only ERR_CONTROL_LOCKED becomes
	 * LockedException; any other code is ignored and the raw int is returned.
	 */
	public int startWiFiConfiguration() throws RemoteException,
			LockedException {
		int[] error = new int[1];
		int ret = getAIDL().startWiFiConfiguration(error);
		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		}
		return ret;
	}

	public int stopWiFiConfiguration() throws RemoteException,
			LockedException {
		int[] error = new int[1];
		int ret = getAIDL().stopWiFiConfiguration(error);
		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		}
		return ret;
	}

	public WiFiAccessPoint getAccessPoint() throws RemoteException {
		return getAIDL().getAccessPoint();
	}

	public void setAccessPoint(WiFiAccessPoint accessPoint)
			throws RemoteException, LockedException {

		// The lock check and setAccessPoint are two separate binder calls, so the lock can change
		// between them.
		if (getAIDL().isAvailableLock()) {
			WiFiAccessPointParcelable parcel;

			// A point that is already a WiFiAccessPointParcelable is passed as is; any other is
			// wrapped in a new one.
			if (accessPoint instanceof WiFiAccessPointParcelable) {
				parcel = (WiFiAccessPointParcelable) accessPoint;
			} else {
				parcel = new WiFiAccessPointParcelable(accessPoint);
			}
			getAIDL().setAccessPoint(parcel);
		} else {
			throw new LockedException();
		}
	}

	public int getWiFiState() throws RemoteException {
		return getAIDL().getWiFiState();
	}
	
	public String getHostAPSSID() throws RemoteException {
		return getAIDL().getHostAPSSID();
	}

	/**
	 * A different binder method from setFixedHostAPEnable: it checks isAvailableLock first and
	 * returns the service's raw int.
	 */
	public int setFixedHostAPEnalbe(boolean isEnable) 
			throws RemoteException, LockedException  {
		if (getAIDL().isAvailableLock()) {
			return getAIDL().setFixedHostAPEnalbe(isEnable);
		} else {
			throw new LockedException();
		}
	}

	public boolean isFixedHostAPEnable() throws RemoteException {
		return getAIDL().isFixedHostAPEnable();
	}

	/**
	 * Widens the parcel list to List<WiFiAccessPoint> without wrapping each element. An empty
	 * service result gives an empty list.
	 */
	public List<WiFiAccessPoint> getScanResults() throws RemoteException {
		List<WiFiAccessPointParcelable> parcels = getAIDL()
				.getScanResults();
		List<WiFiAccessPoint> aps = new ArrayList<WiFiAccessPoint>(
				parcels.size());
		for (WiFiAccessPointParcelable parcel : parcels) {
			aps.add(parcel);
		}
		return aps;
	}

	public void setConfigurationListener(IWiFiConfigurationListenerAIDL listener)
			throws RemoteException {

		int[] error = new int[1];
		getAIDL().setConfigurationListener(listener, error);

	}

	/**
	 * A lock error takes precedence over ret. For example, error[0] == ERR_CONTROL_LOCKED with ret
	 * 0 still throws, and any other error code with ret 0 returns true.
	 */
	public boolean enableNetwork(String ssid, String bssid, String password, WiFiSecurity security)
			throws LockedException, RemoteException {

		int[] error = new int[1];
		int ret = getAIDL().enableNetwork(ssid, bssid, password, security.value(), error);

		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		} else if (ret != 0) {
			return false;
		}

		return true;
	}

	/**
	 * Same rule as enableNetwork: locked throws, ret 0 gives true, and any other ret gives false.
	 */
	public boolean startHostAP() throws LockedException, RemoteException {

		int[] error = new int[1];
		int ret = getAIDL().startHostAP(error);

		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		} else if (ret != 0) {
			return false;
		}

		return true;
	}

	public boolean startBSSNetwork() throws LockedException, RemoteException {

		int[] error = new int[1];
		int ret = getAIDL().startBSSNetwork(error);

		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		} else if (ret != 0) {
			return false;
		}

		return true;
	}

	/**
	 * Unlike setFixedHostAPEnalbe, it checks no lock first and relies on the error array.
	 */
	public boolean setFixedHostAPEnable(boolean isEnable)
			throws LockedException, RemoteException {

		int[] error = new int[1];
		int ret = getAIDL().setFixedHostAPEnable(isEnable, error);

		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		} else if (ret != 0) {
			return false;
		}

		return true;
	}

	/**
	 * The count is passed to the service unchanged; WiFiConfigurator passes -1.
	 */
	public boolean startScan(int count) throws LockedException, RemoteException {

		int[] error = new int[1];
		int ret = getAIDL().startScan(count, error);

		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		} else if (ret != 0) {
			return false;
		}

		return true;
	}


	public void stopScan()
			throws LockedException, RemoteException {

		int[] error = new int[1];

		// The return value is not used; only a lock error is reported.
		getAIDL().stopScan(error);

		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		}

		return;
	}


	public void cancelEnableNetwork() throws LockedException, RemoteException {

		int[] error = new int[1];
		getAIDL().cancelEnableNetwork(error);
		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		}
		return;

	}

	/**
	 * TVコントローラのリスナ.
	 */
	private IWiFiControllerListenerAIDL controllerListener_ = new IWiFiControllerListenerAIDL.Stub() {

		// Each callback reads the listener field once into a local. Setting the field to null
		// between the check and the call therefore cannot cause a NullPointerException. The
		// service supplies no network id, so -1 is passed.
		public void onConnectSuccess(String SSID, String BSSID)
				throws RemoteException {
			IWiFiControlAdapter.OnConnectResultListener l = onConnectResultListener_;
			if (l != null) {
				l.onConnectSuccess(SSID, BSSID, -1);
			}
		}

		public void onConnectFail(String SSID, String BSSID)
				throws RemoteException {
			IWiFiControlAdapter.OnConnectResultListener l = onConnectResultListener_;
			if (l != null) {
				l.onConnectFail(SSID, BSSID);
			}
		}

		public void onErrorAuthenticating(String SSID, String BSSID)
				throws RemoteException {
			IWiFiControlAdapter.OnConnectResultListener l = onConnectResultListener_;
			if (l != null) {
				l.onErrorAuthenticating(SSID, BSSID);
			}
		}

		public void onEnabledFail() throws RemoteException {
			IWiFiControlAdapter.OnConnectResultListener l = onConnectResultListener_;
			if (l != null) {
				l.onEnabledFail();
			}
		}

		// Change events go to the separate OnConnectChangeListener, not the result listener.
		public void onConnected(String ssid, String bssid)
				throws RemoteException {
			IWiFiControlAdapter.OnConnectChangeListener l = onConnectChangeListener_;
			if (l != null) {
				l.onConnected(ssid, bssid, -1);
			}

		}

		public void onDisconnected(String ssid, String bssid)
				throws RemoteException {
			IWiFiControlAdapter.OnConnectChangeListener l = onConnectChangeListener_;
			if (l != null) {
				l.onDisconnected(ssid, bssid);
			}

		}
	};

	/**
	 * コントローラリスナの設定.<br/>
	 * <br/>
	 *
	 * @param isSet
	 * @throws RemoteException
	 */
	public void setControllerListener(boolean isSet) throws RemoteException {
		// Passing null for the listener unregisters it; the second argument is null in both cases.
		if (isSet) {
			getAIDL().setControllerListener(controllerListener_, null);
		} else {
			getAIDL().setControllerListener(null, null);
		}
	}

	/**
	 * WiFiConfigurator sets both listener fields in start and clears them in stop. While a field
	 * is null, the stub drops those events.
	 */
	private IWiFiControlAdapter.OnConnectResultListener onConnectResultListener_;

	private IWiFiControlAdapter.OnConnectChangeListener onConnectChangeListener_;

	/**
	 * 接続変化リスナの設定.<br/>
	 * <br/>
	 *
	 * @param listener
	 *            リスナ
	 */
	public void setOnConnectChangeListener(
			IWiFiControlAdapter.OnConnectChangeListener listener) {
		onConnectChangeListener_ = listener;
	}

	public void setOnConnectResultListener(IWiFiControlAdapter.OnConnectResultListener listener) {
		// Replaces any earlier listener; only one result listener receives events.
		onConnectResultListener_ = listener;

	}

	/**
	 * アクセスポイントを有効にする.<br/>
	 * <br/>
	 *
	 * @param accessPoint
	 *            アクセスポイント
	 * @param timeout
	 *            タイムアウト
	 * @return 成功した場合、true
	 * @throws LockedException
	 * @throws RemoteException
	 */
	public boolean enableNetwork(WiFiAccessPoint accessPoint,
								 long timeout)
			throws LockedException, RemoteException {

		// The timeout goes to enableNetworkAP unchanged; WiFiConfigurator passes milliseconds.
		int[] error = new int[1];
		WiFiAccessPointParcelable parcel;

		if (accessPoint instanceof WiFiAccessPointParcelable) {
			parcel = (WiFiAccessPointParcelable) accessPoint;
		} else {
			parcel = new WiFiAccessPointParcelable(accessPoint);
		}

		// The return and error handling follow the string-based enableNetwork: locked throws, ret
		// 0 gives true, and any other ret gives false.
		int ret = getAIDL().enableNetworkAP(parcel, timeout, error);

		if (error[0] == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		} else if (ret != 0) {
			return false;
		}

		return true;
	}
}
