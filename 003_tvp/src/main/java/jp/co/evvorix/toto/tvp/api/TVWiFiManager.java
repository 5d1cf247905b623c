package jp.co.evvorix.toto.tvp.api;

import android.net.wifi.WifiInfo;
import android.os.RemoteException;

import java.util.List;

import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;

/**
 * 「TVWM」を提供する TVWiFiManager
 * 
 */
public interface TVWiFiManager extends ControlLock {

	/**
	 * Receives WiFiState changes, the notifications that startWiFiControl turns on and
	 * stopWiFiControl turns off. It is installed through setStateListener; this interface has no
	 * matching remove method. The current state can also be polled with getWiFiState.
	 */
	public interface StateListener {

		/**
		 * WiFi状態変更
		 * 
		 * @param state
		 */
		public void onChangeWiFiState(WiFiState state);
	}

	/**
	 * The state is CONNECTING, SUCCESS or FAIL, paired with the access point concerned.
	 * enableNetwork only reports whether an attempt is under way, so this listener is where
	 * SUCCESS or FAIL becomes visible.
	 */
	public interface ConfigurationListener {

		/**
		 * WiFi接続設定の状態変更
		 * 
		 * @param state
		 * @param accessPoint
		 */
		public void onChangeConfigurationState(WiFiConfigurationState state, WiFiAccessPoint accessPoint);
	}

	/**
	 * WiFi状態通知を開始する
	 * 
	 * @throws RemoteException
	 */
	public void startWiFiControl() throws RemoteException;

	/**
	 * WiFi状態通知を停止する
	 * 
	 * @throws RemoteException
	 */
	public void stopWiFiControl() throws RemoteException;

	/**
	 * 接続情報を取得する
	 * 
	 * @return 接続情報
	 */
	public WifiInfo getConnectionInfo();

	/**
	 * WiFi状態を取得する
	 * 
	 * @return WiFi状態
	 * @throws RemoteException
	 */
	public WiFiState getWiFiState() throws RemoteException;

	/**
	 * WiFi接続設定を開始する
	 * 
	 * @return リターンコード
	 * @throws RemoteException
	 * @throws LockedException
	 */
	public int startWiFiConfiguration() throws RemoteException, LockedException;

	/**
	 * WiFi接続設定を終了する
	 */
	public void stopWiFiConfiguration();

	/**
	 * 接続可能なAPを取得する
	 * 
	 * @return 接続可能なAPリスト
	 */
	public List<WiFiAccessPoint> getWiFiAccessPoints();

	/**
	 * WiFi接続する
	 * 
	 * @param ssid
	 *            ESSID
	 * @param bssid
	 *            BSSID
	 * @param wifiSecurity
	 *            WiFiSecurity
	 * @return true：実行中、false：実行不可
	 * @throws RemoteException
	 * @throws LockedException
	 */
	public boolean enableNetwork(String ssid, String bssid, WiFiSecurity wifiSecurity) throws RemoteException,
			LockedException;

	/**
	 * WiFi接続する
	 * 
	 * @param ssid
	 *            ESSID
	 * @param bssid
	 *            BSSID
	 * @param wifiSecurity
	 *            WiFiSecurity
	 * @param password
	 *            パスワード
	 * @return true：実行中、false：実行不可
	 * @throws RemoteException
	 * @throws LockedException
	 */
	public boolean enableNetwork(String ssid, String bssid, WiFiSecurity wifiSecurity, String password)
			throws RemoteException, LockedException;

	/**
	 * WiFi接続をキャンセルする
	 */
	public void cancelEnableNetwork();

	/**
	 * WiFiリターンAPモードを変更する
	 * 
	 * @param enable
	 *            有効、無効
	 * @throws RemoteException
	 * @throws LockedException
	 */
	public void setFixedHostAPEnable(boolean enable) throws RemoteException, LockedException;

	/**
	 * WiFiリターンAPモードの状態を取得する
	 * 
	 * @return 有効（true）、無効（false）
	 * @throws RemoteException
	 */
	public boolean isFixedHostAPEnable() throws RemoteException;

	/**
	 * WiFiリターンモード用のSSIDを取得する
	 * 
	 * @return SSID
	 * @throws RemoteException
	 */
	public String getHostAPSSID() throws RemoteException;

	/**
	 * WiFi状態通知リスナを設定する
	 * 
	 * @param listener
	 */
	public void setStateListener(StateListener listener);

	/**
	 * WiFi接続通知リスナを設定する
	 * 
	 * @param listener
	 */
	public void setConfigurationListener(ConfigurationListener listener);
}
