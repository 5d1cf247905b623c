package jp.co.evvorix.toto.tvp.api;

import android.graphics.Bitmap;
import android.os.RemoteException;

import java.util.List;

import jp.co.evvorix.toto.tvf.api.ActivationException;
import jp.co.evvorix.toto.tvf.api.AppInfo;
import jp.co.evvorix.toto.tvf.api.AppUpdateInfo;
import jp.co.evvorix.toto.tvf.api.LockedException;

/**
 * Extends ControlLock. downloadAndInstall, cancelDownload, cancelAllDownload, setListener and
 * uninstall declare LockedException: while the processing lock is held elsewhere they throw and do
 * not run.
 */
public interface TVAppPackageManager extends ControlLock {

	/**
	 * 搭載パッケージ一覧を更新する。
	 * 
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 * @throws ActivationException
	 */
	int updatePackageList() throws RemoteException, ActivationException;

	/**
	 * sourceに示すアプリ一覧を取得する。
	 * 
	 * @param source
	 *            取得対象のアプリの種別。
	 * @return 指定したアプリのパッケージ名一覧。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	String[] getInstalledPackageNames(int source) throws RemoteException;

	/**
	 * sourceに示すアプリ一覧から、
	 * バージョンが上がっているアプリを取得する。
	 * 
	 * @param source
	 *            取得対象のアプリの種別。
	 * @return 指定したアプリのパッケージ名一覧。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	String[] getUpdatablePackageNames(int source) throws RemoteException;

	/**
	 * sourceに示す新規アプリ一覧から、
	 * 新規ダウンロード可能なアプリを取得する。
	 * 
	 * @param source
	 *            取得対象のアプリの種別。
	 * @return 指定したアプリのパッケージ名一覧。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	String[] getNewPackageNames(int source) throws RemoteException;

	/**
	 * 指定したアプリのアプリ情報を取得する。
	 * 
	 * @param packagename
	 *            アプリのパッケージ名。
	 * @return 指定したアプリのアプリ情報。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	AppInfo getAppInfo(String packagename) throws RemoteException;

    /**
     * 指定したアプリのアップデート情報を取得する。
     * 
     * @param packagename
     *            アプリのパッケージ名。
     * @return 指定したアプリのアップデート情報。
     * @throws RemoteException
     *             リモートサービスが異常な場合にスローされる。
     */
    AppUpdateInfo getAppUpdateInfo(String packagename) throws RemoteException;
    
	/**
	 * sourceに示すアプリの情報をリスト形式で取得する。
	 * 
	 * @param source
	 *            取得対象のアプリの種別。
	 * @return 各アプリのアプリ情報のリスト。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	List<AppInfo> getInstalledAppInfos(int source) throws RemoteException;
	
	
	/**
	 * sourceに示すアプリ一覧から、
	 * バージョンが上がっているアプリの情報を取得する。
	 * 
	 * @param source
	 *            取得対象のアプリの種別。
	 * @return 指定したアプリの情報。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	List<AppUpdateInfo> getUpdatableAppInfos(int source) throws RemoteException;

	
	/**
	 * sourceに示す新規アプリ一覧から、
	 * 新規ダウンロード可能なアプリの情報を取得する。
	 * 
	 * @param source
	 *            取得対象のアプリの種別。
	 * @return 指定したアプリの情報。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	List<AppUpdateInfo> getNewAppInfos(int source) throws RemoteException;
	
	/**
	 * 指定したアプリのアイコンデータを取得する。
	 * 
	 * @param packagename
	 *            アプリのパッケージ名。
	 * @return アプリのアイコンデータ。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	Bitmap getAppIcon(String packagename) throws RemoteException;
	
	/**
	 * 指定したアプリのアイコンデータを取得する。
	 * 
	 * @param packagename
	 *            アプリのパッケージ名。
	 * @param isLarge
	 *            trueの場合アイコンの LARGE 画像を取得する。<br>
	 *            falseの場合SMALLを返す。<br><br>
	 * @param useDefault
	 *            有効な画像がない場合に、デフォルトのイメージファイルを適応する。<br>
	 *            trueの場合デフォルトファイルを返す。<br>
	 *            falseの場合nullを返す。<br>
	 * @return アプリのアイコンデータ。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	Bitmap getAppIcon(String packagename, boolean isLarge, boolean useDefault) throws RemoteException;
	
	/**
	 * 指定したアプリをダウンロードし、インストールする。
	 * 
	 * @param packagename
	 *            アプリのパッケージ名。
	 * @throws ActivationException
	 *             アクティベーションされていない。
	 * @throws LockedException
	 *             処理排他中の場合は、例外を返し、実行しない。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	int downloadAndInstall(String packagename) throws RemoteException,
			LockedException, ActivationException;

	/**
	 * 指定したアプリのダウンロードを中止する。
	 * 
	 * @param packagename
	 *            アプリのパッケージ名。
	 * @throws LockedException
	 *             処理排他中の場合は、例外を返し、実行しない。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	void cancelDownload(String packagename) throws RemoteException,
			LockedException;

	/**
	 * ダウンロード中のアプリのダウンロードを中止する。
	 * 
	 * @throws LockedException
	 *             処理排他中の場合は、例外を返し、実行しない。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 */
	void cancelAllDownload() throws RemoteException, LockedException;

	/**
	 * リスナーを設定する
	 * 
	 * @param listener
	 * @throws RemoteException
	 * @throws LockedException
	 */
	void setListener(Listener listener) throws RemoteException, LockedException;

	/**
	 * 指定したアプリをアンインストールする。
	 * 
	 * @param packagename
	 *            アプリのパッケージ名。
	 * @return 処理結果のStatus。
	 * @throws RemoteException
	 *             リモートサービスが異常な場合にスローされる。
	 * @throws LockedException
	 */
	int uninstall(String packagename) throws RemoteException, LockedException;
	
    /**
     * アップデート情報の取得先URLを取得する
     * 
     * @return 取得先URL
     * @throws RemoteException
     *             リモートサービスが異常な場合にスローされる。
     */
    String getUpdateUrl() throws RemoteException;

    /**
     * アップデート情報の取得先URLを設定する
     * 
     * @param url
     *            String
     * @throws RemoteException
     *             リモートサービスが異常な場合にスローされる。
     */
    void setUpdateUrl(String url) throws RemoteException;
	
	/**
	 * アプリインストーライベントリスナーを定義したインタフェースです。<br>
	 * アプリインストーライベントを受け取るアプリケーションは、このインタフェースを実装してリスナーを設定してください。<br>
	 * 
	 * @see #setListener(Listener)
	 */
	interface Listener {
		
		/**
		 * ダウンロード状況の進捗状態が変化した場合に呼び出されます。
		 * 
		 * @param packageName
		 *            パッケージ名
		 * @param done
		 *            ダウンロード済バイト数。
		 * @param total
		 *            総バイト数。
		 */
		void onDownloadProgressChanged(String packageName, int done, int total);
		
		/**
		 * ダウンロードの実行を終了した時に呼び出されます。
		 * 
		 * @param packageName
		 *            パッケージ名。
		 * @param result
		 *            処理結果のStatus。
		 */
		void onDownloadFinished(String packageName, int result);
		
		/**
		 * インストールの実行を終了した時に呼び出されます。
		 * 
		 * @param packageName
		 *            パッケージ名。
		 * @param result
		 *            処理結果のStatus。
		 */
		void onInstallFinished(String packageName, int result);
		
		/**
		 * アンインストールの実行を終了した時に呼び出されます。
		 * 
		 * @param packageName
		 *            パッケージ名
		 * @param result
		 *            処理結果のStatus。
		 */
		void onUninstallFinished(String packageName, int result);
	}
}
