/*
 * Turns Wi-Fi on or off through WifiManager and reports the result to a listener. The report comes
 * at once when the radio is already in the requested state, or later from a Wi-Fi state-changed
 * broadcast. enable and disable store the pending listener, register the shared receiver and
 * request the change. onBroadcastReceive takes that listener out under the same lock and
 * unregisters the receiver once no request is pending. It then calls the listener outside the
 * lock.
 */
package jp.co.evvorix.toto.tvf.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

/**
 * WiFi切り替え制御
 */
public class WiFiStateControl{
	private static final Logger logger = LoggerFactory
			.getLogger(WiFiStateControl.class);

	public interface EnabledListener{
		void onEnabledSuccess();
		void onEnabledFail();
	}
	public interface DisabledListener{
		void onDisabled();
	}

	private Context context_;
	private WifiManager manager_;
	private EnabledListener enableListener_;
	private DisabledListener disabledListener_;

	public WiFiStateControl(Context context){
		context_ = context;
		manager_ = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * 有効化
	 * @param listener
	 */
	public void enable(EnabledListener listener){
		// Lets the failure callback run after the lock is released, just as the success callback
		// does.
		boolean refused = false;
		// 無効→有効のsyncに対しての同期化
		synchronized (this) {
			// Cleared first so that an already-enabled radio does not leave an older listener
			// behind for a later broadcast to fire.
			enableListener_ = null;
			int state = manager_.getWifiState();
			logger.debug("enable {}", state);
			// Already enabling: waits for the broadcast instead of requesting the change again.
			if( state == WifiManager.WIFI_STATE_ENABLING ){
				enableListener_ = listener;
				registerBroadcastReceiver();
				return;
			}else if( state == WifiManager.WIFI_STATE_ENABLED ){
				// Already enabled: with a listener, control falls through to onEnabledSuccess
				// after the lock is released.
				if( listener == null ){
					return;
				}
			}else{
				// Listener and receiver are set before setWifiEnabled so that a broadcast sent
				// right after the request finds them.
				enableListener_ = listener;
				registerBroadcastReceiver();
				if( manager_.setWifiEnabled(true) ){
					return;
				}
				// Refused: no broadcast will come, so the request fails now.
				enableListener_ = null;
				releaseBroadcastReceiver();
				if( listener == null ){
					return;
				}
				refused = true;
			}
		}
		if( refused ){
			listener.onEnabledFail();
			return;
		}
		// 既に有効化なのでイベント実行
		listener.onEnabledSuccess();
	}

	/**
	 * 無効化
	 * @param listener
	 */
	public synchronized void disable(DisabledListener listener){
		// 有効→無効のsyncに対しての同期化
		synchronized (this) {
			int state = manager_.getWifiState();
			logger.debug("disable {}", state);
			// Already disabling: waits for the broadcast instead of requesting the change again.
			if( state == WifiManager.WIFI_STATE_DISABLING ){
				disabledListener_ = listener;
				registerBroadcastReceiver();
				return;
			}else if( state == WifiManager.WIFI_STATE_DISABLED ){
				if( listener == null ){
					return;
				}
			}else{
				// Set before the request for the same reason as in enable.
				disabledListener_ = listener;
				registerBroadcastReceiver();
				if( !manager_.setWifiEnabled(false) ){
					// Refused: no broadcast will come, so the request is dropped.
					disabledListener_ = null;
					releaseBroadcastReceiver();
				}
				return;
			}
		}

		// 既に無効化なのでイベント実行
		listener.onDisabled();
	}


	public void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		context_.registerReceiver(broadcastReceiver_, intentFilter);
	}

	public void unregisterBroadcastReceiver() {
		context_.unregisterReceiver(broadcastReceiver_);
	}

	/**
	 * Called under the lock once a request has ended: the shared receiver stays while the other
	 * request still waits on it.
	 */
	private void releaseBroadcastReceiver() {
		// Example: if an enable is pending and a disable finishes, enableListener_ is still set,
		// so the receiver stays registered.
		if( enableListener_ == null && disabledListener_ == null ){
			unregisterBroadcastReceiver();
		}
	}

	public void onBroadcastReceive(Context context, Intent intent){
		String action = intent.getAction();

		// WIFI接続状態変化通知
		if (!action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			return;
		}

		// State
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		int preState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		logger.debug("WIFI_STATE_CHANGED_ACTION {} -> {}", preState, state);

		// Acts only on transitions out of ENABLING or DISABLING. ENABLING to ENABLED gives
		// success; ENABLING to any other state gives failure.
		if( preState == WifiManager.WIFI_STATE_ENABLING ){
			// 有効化イベント発火
			EnabledListener listener;
			synchronized (this) {
				// A broadcast with no pending listener, such as one sent after a refused request,
				// is ignored.
				if( enableListener_ == null ){
					return;
				}
				listener = enableListener_;
				// Taking and clearing under the lock fires each listener once, and the callback
				// runs outside the lock.
				enableListener_ = null;
				releaseBroadcastReceiver();
			}
			if( state == WifiManager.WIFI_STATE_ENABLED ){
				listener.onEnabledSuccess();
			}else{
				listener.onEnabledFail();
			}

		}else if( preState == WifiManager.WIFI_STATE_DISABLING ){
			// 無効化イベント発火
			DisabledListener listener;
			synchronized (this) {
				if( disabledListener_ == null ){
					return;
				}
				listener = disabledListener_;
				disabledListener_ = null;
				releaseBroadcastReceiver();
			}
			// A disable that ends in any other state gets no callback.
			if( state == WifiManager.WIFI_STATE_DISABLED ){
				listener.onDisabled();
			}
		}
	}

	private BroadcastReceiver broadcastReceiver_ = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceive(context, intent);
		}
	};
}
