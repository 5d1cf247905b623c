package jp.co.evvorix.toto.tvp.api;

import android.os.RemoteException;

import java.io.IOException;

import jp.co.evvorix.toto.tvf.api.IllegalFormatException;
import jp.co.evvorix.toto.tvf.api.LockedException;

/**
 * 「TVPM」を提供する TVPropertyManager
 * 
 */
public interface TVPropertyManager extends ControlLock {

	/**
	 * One call per changed property, carrying the key and its new value as strings. Listeners are
	 * attached with addPropertyListener and detached with removePropertyListener, so keep the
	 * reference you added in order to remove that same instance later.
	 */
	public interface Listener {

		/**
		 * プロパティ変更
		 * 
		 * @param key
		 *            キー
		 * @param value
		 *            値
		 */
		public void onChangeProperty(String key, String value);
	}

	/**
	 * プロパティを変更する
	 * 
	 * @param key
	 *            キー
	 * @param value
	 *            変更する値
	 * @return リターンコード
	 * @throws LockedException
	 * @throws RemoteException
	 */
	public int setProperty(String key, String value) throws RemoteException, LockedException;

	/**
	 * プロパティを取得する
	 * 
	 * @param key
	 *            キー
	 * @return 値
	 * @throws RemoteException
	 */
	public String getProperty(String key) throws RemoteException;

	/**
	 * ファイルシステムのサイズを取得する
	 * 
	 * @return サイズ
	 */
	public long getFSSize();

	/**
	 * ファイルシステムの空き容量を取得する
	 * 
	 * @return 空き容量
	 */
	public long getFSFreeSize();

	/**
	 * プロパティ変更リスナを登録する
	 * 
	 * @param listener
	 */
	public void addPropertyListener(Listener listener);

	/**
	 * プロパティ変更リスナの登録を解除する
	 * 
	 * @param listener
	 */
	public void removePropertyListener(Listener listener);

	/**
	 * プロパティをインポートする
	 * 
	 * @throws RemoteException
	 * @throws LockedException
	 * @throws IOException
	 * @throws IllegalFormatException
	 */
	public void importProperties() throws RemoteException, LockedException, IOException, IllegalFormatException;

	/**
	 * プロパティをエクスポートする
	 * 
	 * @throws RemoteException
	 * @throws IOException
	 */
	public void exportProperties() throws RemoteException, IOException;
}
