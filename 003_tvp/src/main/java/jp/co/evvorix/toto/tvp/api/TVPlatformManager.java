package jp.co.evvorix.toto.tvp.api;

import android.os.RemoteException;

/**
 * startAutoRunApplication and startPairing can throw IllegalStateException. stopPairing and
 * getVSPManager declare no RemoteException, but every other manager getter does.
 */
public interface TVPlatformManager {
	/**
	 * Service準備完了判定
	 * @return 準備完了ならtrue
	 */
	boolean isReady();
	
	/**
	 * 自動起動アプリケーションを起動する。
	 * 
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 * @throws IllegalStateException
	 */
	void startAutoRunApplication() throws IllegalStateException, RemoteException;
	
	/**
	 * スマートフォンとのペアリングを開始する。
	 * 
	 * @throws IllegalStateException
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	void startPairing() throws IllegalStateException, RemoteException;

	/**
	 * {@link #startPairing()}を終了する。
	 */
	void stopPairing();
	
	/**
	 * スマートフォンからのペアリング認証コードを取得する
	 * 
	 * @return ペアリング認証コード
	 * @throws RemoteException
	 */
	String getPairingAuthCode() throws RemoteException;

	/**
	 * 認証状態を取得する。
	 * 
	 * @return 認証情報の状態
	 * @throws RemoteException
	 */
	int getActivationState() throws RemoteException;

	/**
	 * VSPManagerを取得する。
	 * 
	 * @return VSPManagerを返す。
	 */
	VSPManager getVSPManager();
	
	/**
	 * 無線LAN機能を操作するためのManagerを取得する。
	 * 
	 * @return 無線LANのManagerを返す。
	 */
	TVWiFiManager getWiFiManager() throws RemoteException;

	/**
	 * プロパティストレージの操作を行うManagerを取得する
	 * 
	 * @return プロパティストレージのManagerを返す
	 * @throws RemoteException
	 */
	public TVPropertyManager getPropertyManager() throws RemoteException;

	/**
	 * アプリインストーラ機能を操作するためのManagerを取得する。
	 * 
	 * @return インストーラのManagerを返す
	 * @throws RemoteException
	 */
	public TVAppPackageManager getAppPackageManager() throws RemoteException;

	/**
	 * FWアップデート機能を操作するために使用するインタフェースを取得する。
	 * 
	 * @return FWアップデートのManagerを返す
	 * @throws RemoteException
	 */
	public TVFWUpdateManager getFWUpdateManager() throws RemoteException;
	
	/**
	 * ペアレントコントロール機能を操作するために使用するインタフェースを取得する。
	 * 
	 * @return ペアレントコントロールのManagerを返す
	 * @throws RemoteException
	 */
	public TVParentalControlManager getParentalControlManager()
			throws RemoteException;

	/**
	 * Bluetooth機能を操作するために使用するインタフェースを取得する。
	 * 
	 * @return Bluetooth機能のManagerを返す
	 * @throws RemoteException
	 */
	TVBluetoothManager getBluetoothManager() throws RemoteException;

	/**
	 * stickgateの情報を取得するクライアントを取得する。
	 * 
	 * @return StickGateのクライアントクラスを返す
	 * @throws RemoteException
	 */
	public StickGateClient getStickGateClient() throws RemoteException;
	
	/**
	 * SPとの接続が行われたことを通知する broadcast action
	 */
	public static final String ACTION_SP_CONNECTED = "jp.co.evvorix.toto.tvm.sp.SP_CONNECTED";
	
	/**
	 * SPとの接続が切れたことを通知する broadcast action
	 */
	public static final String ACTION_SP_DISCONNECTED = "jp.co.evvorix.toto.tvm.sp.SP_DISCONNECTED";

	/**
	 * ACTION_SP_CONNECTED, ACTION_SP_DISCONNECTED 通知に付加されるextraデータのkey。
	 * extraデータはSPのID
	 */
	public static final String EXTRA_SPID = "spid";
}
