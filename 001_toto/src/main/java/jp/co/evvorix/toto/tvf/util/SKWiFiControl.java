/*
 * Switches the device between joining an access point and hosting its own, using WiFiControl for
 * client networks, WiFiStateControl to turn the radio on or off, and HostApControl for the
 * hotspot. Scanning and connecting first stop the hotspot, wait 3 seconds, then ask
 * WiFiStateControl to enable Wi-Fi and continue in its callback. startHostAP disables Wi-Fi and
 * starts the hotspot in the disabled callback, so the code never turns both on. The hotspot SSID
 * is class-wide static state; setStickID must run before startHostAP, otherwise it is still null
 * when the hotspot config is built.
 */
package jp.co.evvorix.toto.tvf.util;

import android.content.Context;

import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

/*******************************************************************************
 * SkyLink用のWi-Fi制御補助クラス
 *******************************************************************************/
public class SKWiFiControl {
	private static final Logger logger = LoggerFactory.getLogger(SKWiFiControl.class);

	/** SoftAPの停止待ち時間(ミリ秒) */
	private static final long HOSTAP_WAIT_STOPPING_MILLIS = 3000L;
	/** HostAPのSSIDのPrefix */
	private static final String HOSTAP_SSID_PREFIX = "TV-";
	/** HostAPのSSID */
	private static String hostApSSID_;

	// Listeners
	public interface OnScanResultsAvailableListener extends WiFiControl.OnScanResultsAvailableListener {
		public void onEnabledSuccess();
		public void onEnabledFail();
	}
	public interface OnConnectResultListener extends WiFiControl.OnConnectResultListener {
		public void onEnabledFail();
	}
	public interface OnConnectChangeListener extends WiFiControl.OnConnectChangeListener {}
	
	
	/** Wi-Fi制御用のコントローラー */
	private WiFiControl control_;
	/**
	 * Enables and disables the radio asynchronously and reports back through the listeners passed
	 * to enable and disable.
	 */
	private WiFiStateControl stateControl_;
	/**
	 * Guards onConnectResultListener_, which is written by setConnectResultListener and read
	 * inside startBSSNetwork's callbacks.
	 */
	private Object listenerLock_ = new Object();
	private OnConnectResultListener onConnectResultListener_;
	private OnScanResultsAvailableListener onScanResultsAvailableListener_;
	private HostApControl hostApControl_;
	
	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public SKWiFiControl(Context context) {
		control_ = new WiFiControl(context);
		stateControl_ = new WiFiStateControl(context);
		hostApControl_ = new HostApControl(context);
	}
	
	/**
	 * HostAPのSSIDを取得する。ID付き。
	 * @return HostAPのSSID
	 */
	public static String getHostApSSID() {
		return hostApSSID_;
	}
	
	/**
	 * HostAPのSSIDのPrefixを取得する。
	 * @return HostAPのSSIDのPrefix
	 */
	public static String getHostApSSIDPrefix() {
		return HOSTAP_SSID_PREFIX;	
	}
	
	/**
	 * HostAPで使用するIDからSSIDを取得する。
	 * @param stickID 端末ID
	 * @return HostAPのSSID
	 */
	public static String getHostApSSID(int stickID) {
		// Uses 8-digit upper-case hex, e.g. 255 gives "TV-000000FF" and -1 gives "TV-FFFFFFFF".
		return getHostApSSID(String.format("%08X", stickID));
	}
	
	/**
	 * HostAPのSSIDを生成して取得する。
	 * @param skid HostAPのSSID ID部
	 * @return HostAPのSSID
	 */
	public static String getHostApSSID(String skid) {
		return new StringBuilder(HOSTAP_SSID_PREFIX).append(skid).toString();
	}
	
	/**
	 * Wi-FiのSkyLinkの端末ID設定する。
	 * @param id 設定する端末ID
	 */
	public static void setStickID(int id) {
		hostApSSID_ = getHostApSSID(id);
	}
	
	/**
	 * 接続結果取得リスナを設定する。BSS接続開始時に必ず登録しなければならない。
	 * @param listener WiFiControl機能の接続結果取得リスナ
	 */
	public void setConnectResultListener(OnConnectResultListener listener) {
		synchronized (listenerLock_) {
			onConnectResultListener_ = listener;
		}
		
		// The same listener is handed to control_ as well, so it hears results from both classes.
		control_.setConnectResultListener(listener);
	}

	/**
	 * 接続変化リスナを登録する。
	 * @param listener WiFiControl機能の接続変化リスナ
	 */
	public void setConnectChangeListener(OnConnectChangeListener listener) {
		control_.setConnectChangeListener(listener);
	}
	
	/**
	 * 周辺AP一覧取得スキャン完了待ちのリスナを登録する。
	 * @param listener WiFiControl機能の周辺AP一覧取得結果リスナ
	 */
	public void setScanResultsAvailableListener(OnScanResultsAvailableListener listener) {
		// Stored here so startScan's callbacks can report enable success or failure, and also
		// registered with control_.
		onScanResultsAvailableListener_ = listener;
		control_.setScanResultsAvailableListener(listener);
	}
	
	/**
	 * Wi-Fiの機能開始時などにBroadcastReceiverを登録する。
	 */
	public void registerBroadcastReceiver() {
		control_.registerBroadcastReceiver();
	}
	
	/**
	 * Wi-Fiの機能停止時などBroadcastReceiverを登録解除する。
	 */
	public void unregisterBroadcastReceiver() {
		control_.unregisterBroadcastReceiver();
	}
	
	/**
	 * Wi-Fiが接続可能な状態か否かを取得する。
	 * @return Wi-Fiが接続可能な状態か否か
	 */
	public boolean isEnabled() {
		return control_.isEnabled();
	}
	
	/**
	 * Wi-Fiの状態を取得する
	 * @return Wi-Fi状態（WifiManager準拠）
	 */
	public int getState() {
		return control_.getState();
	}
	
	/**
	 * 現在のSSIDを取得する。
	 * @return 現在の接続SSID
	 */
	public String getConnectionSSID() {
		return control_.getConnectionSSID();
	}
	
	/**
	 * 現在のIPアドレスを取得する。
	 * @return 現在のIPアドレス
	 */
	public String getConnectionIPAddress() {
		return control_.getConnectionIPAddress();
	}
	
	/**
	 * 周辺のAP一覧取得のスキャンを開始する。
	 * Wi-Fiが停止している場合は、有効化してから行う。
	 */
	public void startScan() {
		// Blocks the calling thread for 3 seconds if the hotspot was on or starting.
		stopHostAp_();
		stateControl_.enable(new WiFiStateControl.EnabledListener() {
			@Override
			public void onEnabledSuccess() {
				// The scan's return value is only logged; the listener hears onEnabledSuccess
				// whether or not the scan started.
				boolean result = control_.startScan();
				logger.debug("startScan {}", result);
				// Read once into a local, so the null check and the call use the same listener.
				OnScanResultsAvailableListener l = onScanResultsAvailableListener_;
				if (l != null) {
					l.onEnabledSuccess();
				} else {
					logger.warn("OnScanResultsAvailableListener null");
				}
			}
			
			@Override
			public void onEnabledFail() {
				OnScanResultsAvailableListener l = onScanResultsAvailableListener_;
				if (l != null) {
					l.onEnabledFail();
				} else {
					logger.warn("OnScanResultsAvailableListener null");
				}
			}
		});
	}
	
	/**
	 * BSSに接続を開始する。
	 * @param accessPoint アクセスポイント
	 * @param timeoutMillis 接続タイムアウト時間(ミリ秒)
	 */
	public void startBSSNetwork(final WiFiAccessPoint accessPoint, final long timeoutMillis) {
		logger.trace("startBSSNetwork SSID={}", accessPoint.getSSID());
		stopHostAp_();
		stateControl_.enable(new WiFiStateControl.EnabledListener() {
			@Override
			public void onEnabledSuccess() {
				// Copied under the lock so a concurrent setConnectResultListener cannot swap it
				// mid-callback.
				OnConnectResultListener listener;
				synchronized (listenerLock_) {
					listener = onConnectResultListener_;
				}
				final String ssid = accessPoint.getSSID();
				final String bssid = accessPoint.getBSSID();
				final int networkID = control_.addNetwork(ssid, bssid,
						accessPoint.getPassword(), accessPoint.getSecurity());
				// A negative ID means the network could not be added, so enableNetwork is not
				// tried.
				if (networkID < 0) {
					if (listener != null) {
						listener.onConnectFail(ssid, bssid);
					}
					return;
				}
				// Success is not reported from this method; only failures reach the listener here.
				if (!control_.enableNetwork(ssid, networkID, timeoutMillis)) {
					if (listener != null) {
						listener.onConnectFail(ssid, bssid);
					}
					return;
				}
			}
			
			@Override
			public void onEnabledFail() {
				OnConnectResultListener listener;
				synchronized (listenerLock_) {
					listener = onConnectResultListener_;
				}
				if (listener != null) {
					listener.onEnabledFail();
				}
			}
		});
	}

	/**
	 * すべてのBSS接続情報を無効にする。
	 */
	public void disableBSSNetwork() {
		control_.disableAllNetwork();
	}
	
	/**
	 * BSS接続情報で、現在接続中の情報以外すべてを無効にする。
	 */
	public void stopBSSNetworkConnecting() {
		control_.stopConnecting();
	}
	
	/**
	 * すべてのBSSの接続情報を削除する。SSID、BSSIDを対象外に指定できる。
	 * @param exceptSSID 対象外SSID
	 * @param exceptBSSID 対象外BSSID
	 * @param save 保存する場合はtrue、そうでない場合はfalse
	 */
	public void removeAllBSSNetwork(String exceptSSID, String exceptBSSID, boolean save) {
		// Networks matching the excepted SSID or BSSID are kept. The result is persisted with
		// saveConfiguration only when save is true.
		control_.removeAllNetwork(exceptSSID, exceptBSSID);
		if (save) {
			control_.saveConfiguration();
		}
	}
	
	/**
	 * HostAPの接続を開始する。
	 * BSS等に接続しているインターネット接続は停止される。
	 */
	public void startHostAP() {
		stateControl_.disable(new WiFiStateControl.DisabledListener() {
			@Override
			public void onDisabled() {
				startHostAp_();
			}
		});
	}

	/**
	 * Skips starting if the hotspot is already on or enabling. Exceptions are logged at debug
	 * level and not passed on, so callers get no failure signal.
	 */
	private void startHostAp_() {
		logger.debug("startHostAp");
		try {
			if (!hostApControl_.isStarted2()) {
				logger.debug("HostAP start " + hostApSSID_);
				hostApControl_.start2(hostApSSID_);
			}
		} catch (Exception e) {
			logger.debug("Caught exception from HostApControl.");
		}
	}

	/**
	 * Waits only when the hotspot was on or starting. An interrupt during the sleep lands in the
	 * catch and ends the wait early.
	 */
	private void stopHostAp_() {
		logger.debug("stopHostAp");
		try {
			if (hostApControl_.isStarted2()) {
				logger.debug("HostAP stop");
				hostApControl_.stop2();
				// HostAPの停止完了を待つ
				Thread.sleep(HOSTAP_WAIT_STOPPING_MILLIS);
			}
		} catch (Exception e) {
			logger.debug("Caught exception from HostApControl.");
		}
	}

}
