package jp.co.evvorix.toto.tvf.util;

/**
 * WiFiControlのラッパークラス用のインターフェース
 *
 */
public interface IWiFiControlAdapter {


	/**
	 * スキャン結果取得リスナ
	 *
	 */
	public interface OnScanResultsAvailableListener
			extends WiFiControl.OnScanResultsAvailableListener {
		/**
		 * スキャン完了時に呼ばれるコールバックメソッド
		 */
		public void onEnabledSuccess();

		/**
		 * 有効可に失敗した場合に呼ばれるコールバックメソッド
		 */
		public void onEnabledFail();
	}

	/**
	 * 接続結果取得リスナ
	 *
	 */
	public interface OnConnectResultListener
			extends WiFiControl.OnConnectResultListener {
		/**
		 * 有効可に失敗した場合に呼ばれるコールバックメソッド
		 */
		public void onEnabledFail();
	}

	/**
	 * 接続変化リスナ
	 *
	 */
	public interface OnConnectChangeListener
			extends WiFiControl.OnConnectChangeListener {
	}


	/**
	 * SSID、BSSIDを削除した事を通知するリスナ
	 */
	public interface OnRemoveNetworkListener {
		/**
		 * 対象のSSID、BSSIDが削除された
		 */
		public void onNetworkRemoved();
	}

}
