package jp.co.evvorix.toto.tvp.api;

import android.os.RemoteException;

import jp.co.evvorix.toto.tvf.api.LockedException;

/**
 * setEnable, setPassword and setLevel require tryGetLock first and throw IllegalStateException
 * otherwise. setPassword and setLevel also throw IllegalArgumentException for invalid values.
 * tryAuthenticate returns false for a wrong password and throws LockedException when the lock
 * cannot be released.
 */
public interface TVParentalControlManager extends ControlLock {

	/**
	 * ペアレントコントロールが有効かどうかを取得する
	 * 
	 * @return ペアレントコントロールが有効ならtrue 無効ならfalse
	 * @throws RemoteException
	 *             リモートサービスでエラーが発行した場合
	 */
	boolean isEnable() throws RemoteException;

	/**
	 * ペアレントコントロール機能のパスワードがロックされているかどうかを取得する
	 * 
	 * @return ペアレントコントロール機能のパスワードがロックされている ならtrue 無効ならfalse
	 * @throws RemoteException
	 *             リモートサービスでエラーが発行した場合
	 */
	boolean isPasswordLocked() throws RemoteException;

	/**
	 * ペアレントコントロールレベルを取得する
	 * 
	 * @return レベル
	 * @throws RemoteException
	 *             リモートサービスでエラーが発行した場合
	 */
	int getLevel() throws RemoteException;

	/**
	 * 認証を試みる
	 * 
	 * @param password
	 *            認証に使うパスワード
	 * @exception LockedException
	 *                ロック解除に失敗した場合
	 * @throws RemoteException
	 *             リモートサービスでエラーが発行した場合
	 * @return パスワードがあっていたらtrue 間違えていたらfalse
	 */
	boolean tryAuthenticate(String password) throws RemoteException,
			LockedException;

	/**
	 * ペアレントコントロールの有効・無効を変更する
	 * 
	 * @param enable
	 *            有効にする場合はtrue
	 * @throws LockedException
	 *             ロック解除に失敗した場合
	 * @throws RemoteException
	 *             リモートサービスでエラーが発行した場合
	 * @throws IllegalStateException
	 *             事前にtryGetLockをしていない場合
	 */
	abstract void setEnable(boolean enable) throws RemoteException,
			LockedException, IllegalStateException;

	/**
	 * ペアレントコントロール機能のパスワードを変更する。
	 * 
	 * @param password
	 *            新しいパスワード
	 * @throws LockedException
	 *             ロック解除に失敗した場合
	 * @throws RemoteException
	 *             リモートサービスでエラーが発行した場合
	 * @throws IllegalStateException
	 *             事前にtryGetLockをしていない場合
	 * @exception IllegalArgumentException
	 *                パラメータが不正な場合
	 */
	abstract void setPassword(String password) throws RemoteException,
			LockedException, IllegalStateException, IllegalArgumentException;

	/**
	 * ペアレントコントロールレベル情報を更新する
	 * 
	 * @param level
	 *            コントロールレベル
	 * @throws RemoteException
	 *             リモートサービスでエラーが発行した場合
	 * @throws LockedException
	 *             ロック解除に失敗した場合
	 * @throws IllegalStateException
	 *             事前にtryGetLockをしていない場合
	 * @exception IllegalArgumentException
	 *                パラメータが不正な場合
	 */
	abstract void setLevel(int level) throws RemoteException, LockedException,
			IllegalStateException, IllegalArgumentException;

}
