package jp.co.evvorix.toto.tvp.api;

import android.os.RemoteException;

import jp.co.evvorix.toto.tvf.api.FWUpdateInfo;
import jp.co.evvorix.toto.tvf.api.FWUpdateMode;
import jp.co.evvorix.toto.tvf.api.FWUpdateStartResult;
import jp.co.evvorix.toto.tvf.api.FWUpdateStatus;

/**
 * Not a ControlLock, so no call here throws LockedException. Network and USB downloads have
 * separate enable flags, and only the network path has a configurable URL.
 */
public interface TVFWUpdateManager {

	/**
	 * 現在のソフトウェアバージョンを取得する。
	 * 
	 * @return ソフトウェアバージョン
	 * @throws RemoteException
	 */
	String getCurrentVersion() throws RemoteException;

	/**
	 * 最新のバージョン情報をリモートの管理サーバより取得する。
	 * 
	 * @return アップデート情報
	 * @throws RemoteException
	 */
	FWUpdateInfo fetchUpdateInfo() throws RemoteException;

	/**
	 * ファームウェアのアップデートを開始する。
	 * 
	 * @param mode
	 * @param bootCount
	 * @return アップデート開始結果
	 * @throws RemoteException
	 */
	FWUpdateStartResult startUpdate(FWUpdateMode mode, int bootCount) throws RemoteException;

	/**
	 * ネットワーク経由ダウンロードの接続先URLを設定する。
	 * 
	 * @param url
	 */
	void setNetworkDownloadUrl(String url) throws RemoteException;

	/**
	 * ネットワーク経由ダウンロードの有効・無効を設定する。
	 * 
	 * @param enabled
	 */
	void setNetworkDownloadEnabled(boolean enabled) throws RemoteException;

	/**
	 * ネットワーク経由ダウンロードの接続先URLを取得する。
	 * 
	 * @return 接続先URL
	 */
	String getNetworkDownloadUrl() throws RemoteException;

	/**
	 * ネットワーク経由ダウンロードが有効かを判定する。
	 * 
	 * @return true:ネットワーク経由ダウンロード機能がONの場合 false:ネットワーク経由ダウンロード機能がOFFの場合
	 */
	boolean isNetworkDownloadEnabled() throws RemoteException;

	/**
	 * USB経由のダウンロードを有効にする
	 * 
	 * @param enabled
	 *            USB経由ダウンロードの設定
	 * @throws RemoteException
	 */
	void setUsbDownloadEnabled(boolean enabled) throws RemoteException;

	/**
	 * USB経由のダウンロードが有効かを判定する
	 * 
	 * @return true: 有効の場合 false: 無効の場合
	 * @throws RemoteException
	 */
	boolean isUsbDownloadEnabled() throws RemoteException;

	/**
	 * USB経由のアップデートの状態を取得する
	 * 
	 * @return FWUpdateStatus
	 * @throws RemoteException
	 */
	FWUpdateStatus getUsbUpdateStatus() throws RemoteException;
}
