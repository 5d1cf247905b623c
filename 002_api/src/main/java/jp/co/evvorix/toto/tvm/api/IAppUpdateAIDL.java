/*
 * Defines a Binder IPC contract for an app update service. It covers package name and info
 * queries, app icons, a lock pair, download and install, cancel, uninstall, and reading or setting
 * an update URL. Stub is the service side: asInterface hands back the in-process object when one
 * is registered under the descriptor, and otherwise wraps the binder in Proxy. Each Proxy method
 * writes the interface token and its arguments into a Parcel, then sends them under a fixed
 * transaction code. Stub.onTransact reads the arguments back in the same order, calls the
 * implementation, and writes a no-exception marker followed by the result. Both sides must agree
 * on the codes and on the field order. For int[] parameters only the length crosses over: the
 * server fills a fresh array and the proxy copies it back into the caller's array.
 */
package jp.co.evvorix.toto.tvm.api;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * When the service is in another process, each method here runs through Proxy and Stub.onTransact,
 * so RemoteException covers transport failures. Int results are described as error codes in the
 * Proxy docs. Int array arguments carry results back to the caller; their incoming contents are
 * not sent.
 */
public interface IAppUpdateAIDL extends IInterface {
	/**
	 * The listener crosses the process boundary as a binder, so the service can call back into the
	 * client through it.
	 */
	public abstract int setListener(IAppUpdateListenerAIDL listener) throws RemoteException;
	public abstract boolean tryGetLock() throws RemoteException;
	public abstract void releaseLock() throws RemoteException;
	/**
	 * The caller supplies pending as an array of the wanted length, and the service writes its
	 * output into that array.
	 */
	public abstract int updateAppList(int[] pending) throws RemoteException;
	public abstract String[] getPackageNames() throws RemoteException;
	public abstract String[] getInstalledPackageNames() throws RemoteException;
	public abstract String[] getUpdatablePackageNames() throws RemoteException;
	public abstract String[] getNewPackageNames() throws RemoteException;
	/**
	 * May return null. Over IPC, a presence flag written before the object tells the proxy whether
	 * to build one.
	 */
	public abstract AppInfoParcelable getAppInfo(String packageName) throws RemoteException;
	public abstract AppUpdateInfoParcelable getUpdateInfo(String packageName)
			throws RemoteException;
	public abstract List<AppInfoParcelable> getInstalledPackageInfos()
			throws RemoteException;
	public abstract List<AppUpdateInfoParcelable> getUpdatablePackageInfos()
			throws RemoteException;
	public abstract List<AppUpdateInfoParcelable> getNewPackageInfos()
			throws RemoteException;
	/**
	 * The two booleans are sent as ints in declaration order, after packageName.
	 */
	public abstract Bitmap getAppIcon(String packageName, boolean largeSize, boolean nodisplay)
			throws RemoteException;
	/**
	 * Like updateAppList, error is an output array that the service fills and the proxy copies
	 * back.
	 */
	public abstract int downloadAndInstall(String packageName, int[] error)
			throws RemoteException;
	public abstract int cancelDownload(String packageName) throws RemoteException;
	public abstract int cancelAllDownload() throws RemoteException;
	public abstract int uninstall(String packageName, int[] error) throws RemoteException;
	public abstract String getUpdateUrl() throws RemoteException;
	public abstract void setUpdateUrl(String updateUrl) throws RemoteException;
	/**
	 * The Proxy names this parameter option and passes it unchanged as an int.
	 */
	public abstract List<String> getPackageNameList(int type)
			throws RemoteException;
	public abstract List<String> getInstalledPackageNameList(int type)
			throws RemoteException;
	public abstract List<String> getUpdatablePackageNameList(int type)
			throws RemoteException;
	public abstract List<String> getNewPackageNameList(int type)
			throws RemoteException;
	public abstract List<AppInfoParcelable> getInstalledPackageInfoList(int type)
			throws RemoteException;
	public abstract List<AppUpdateInfoParcelable> getUpdatablePackageInfoList(
			int type) throws RemoteException;
	public abstract List<AppUpdateInfoParcelable> getNewPackageInfoList(int type)
			throws RemoteException;


	/**
	 * ローカル呼び出しかどうかの判定
	 * ローカル呼び出しでない場合、Proxyを返す
	 */
	public static abstract class Stub extends Binder implements IAppUpdateAIDL {
		/**
		 * Written as the interface token by each proxy call and checked by enforceInterface in
		 * each onTransact case except INTERFACE_TRANSACTION. It is also the key for
		 * queryLocalInterface. Both processes must use the identical string or every call is
		 * rejected.
		 */
		private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IAppUpdateAIDL";
		/**
		 * Transaction codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION. The Proxy
		 * sends these codes and onTransact switches on them, so a renumbered code breaks clients
		 * that still use the old numbering. A new method needs a new, unused code.
		 */
		static final int TRANSACTION_setListener = 1;
		static final int TRANSACTION_tryGetLock = 2;
		static final int TRANSACTION_releaseLock = 3;
		static final int TRANSACTION_updateAppList = 4;
		static final int TRANSACTION_getPackageNames = 5;
		static final int TRANSACTION_getInstalledPackageNames = 6;
		static final int TRANSACTION_getUpdatablePackageNames = 7;
		static final int TRANSACTION_getNewPackageNames = 8;
		static final int TRANSACTION_getAppInfo = 9;
		static final int TRANSACTION_getUpdateInfo = 10;
		static final int TRANSACTION_getInstalledPackageInfos = 11;
		static final int TRANSACTION_getUpdatablePackageInfos = 12;
		static final int TRANSACTION_getNewPackageInfos = 13;
		static final int TRANSACTION_getAppIcon = 14;
		static final int TRANSACTION_downloadAndInstall = 15;
		static final int TRANSACTION_cancelDownload = 16;
		static final int TRANSACTION_cancelAllDownload = 17;
		static final int TRANSACTION_uninstall = 18;
		static final int TRANSACTION_getUpdateUrl = 19;
		static final int TRANSACTION_setUpdateUrl = 20;
		static final int TRANSACTION_getPackageNameList = 21;
		static final int TRANSACTION_getInstalledPackageNameList = 22;
		static final int TRANSACTION_getUpdatablePackageNameList = 23;
		static final int TRANSACTION_getNewPackageNameList = 24;
		static final int TRANSACTION_getInstalledPackageInfoList = 25;
		static final int TRANSACTION_getUpdatablePackageInfoList = 26;
		static final int TRANSACTION_getNewPackageInfoList = 27;

		/**
		 * Registering this object under the descriptor lets queryLocalInterface in the same
		 * process return it directly.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder yields null. In the same process the implementation is returned as is, so
		 * calls are plain Java calls with no parceling, and int[] arguments are filled in place.
		 * Otherwise a Proxy is built on each call to this method.
		 */
		public static IAppUpdateAIDL asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface iin = iBinder.queryLocalInterface(DESCRIPTOR);
			// The instanceof check returns the local object only if it really implements this
			// interface; a different local interface registered under the same descriptor falls
			// through to a Proxy.
			if (iin != null && iin instanceof IAppUpdateAIDL) {
				return (IAppUpdateAIDL) iin;
			}
			return new IAppUpdateAIDL.Stub.Proxy(iBinder);
		}

		@Override
		public IBinder asBinder() {
			// Stub is itself a Binder, so it serves as its own binder; Proxy instead returns the
			// remote one.
			return this;
		}

		/**
		 * The dispatch shape is the same in each case. It checks the token, reads the arguments in
		 * the order the matching Proxy method wrote them, and calls the implementation. It then
		 * writes the no-exception marker before the result, because the proxy calls readException
		 * before reading any value.
		 */
		@Override
		public boolean onTransact(int code, Parcel in, Parcel out, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the framework's descriptor query without a token check, since the caller may
			// not yet know which interface it is talking to.
			case INTERFACE_TRANSACTION:
				out.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_setListener: {
				in.enforceInterface(DESCRIPTOR);
				// A null strong binder becomes a null listener. A binder from another process is
				// wrapped by the listener's own Stub.asInterface.
				IAppUpdateListenerAIDL arg0 = IAppUpdateListenerAIDL.Stub.asInterface(in.readStrongBinder());
				int result = setListener(arg0);
				out.writeNoException();
				out.writeInt(result);
				return true;
			}
			case TRANSACTION_tryGetLock: {
				in.enforceInterface(DESCRIPTOR);
				boolean result = tryGetLock();
				out.writeNoException();
				// The boolean travels as int 1 or 0; the proxy treats any nonzero value as true.
				out.writeInt(result ? 1 : 0);
				return true;
			}
			case TRANSACTION_releaseLock: {
				in.enforceInterface(DESCRIPTOR);
				releaseLock();
				out.writeNoException();
				return true;
			}
			case TRANSACTION_updateAppList: {
				in.enforceInterface(DESCRIPTOR);
				// Only the length arrives, never the contents. The proxy sends -1 for a null
				// array, which becomes null here. Example: the caller passes new int[1], so 1 is
				// read and the implementation receives a zeroed int[1]. It sets pending[0], and
				// writeIntArray returns that element to the caller.
				int _arg0_length = in.readInt();
				int[] _arg0;
				if (_arg0_length < 0) {
					_arg0 = null;
				} else {
					_arg0 = new int[_arg0_length];
				}
				int _result = updateAppList(_arg0);
				out.writeNoException();
				out.writeInt(_result);
				// The result is written before the array, matching the proxy, which reads the int
				// result first and then the array.
				out.writeIntArray(_arg0);
				return true;
			}
			case TRANSACTION_getPackageNames: {
				in.enforceInterface(DESCRIPTOR);
				String[] _result = getPackageNames();
				out.writeNoException();
				// writeStringArray accepts null and writes a -1 length, which createStringArray on
				// the proxy side turns back into null.
				out.writeStringArray(_result);
				return true;
			}
			case TRANSACTION_getInstalledPackageNames: {
				in.enforceInterface(DESCRIPTOR);
				String[] _result = getInstalledPackageNames();
				out.writeNoException();
				out.writeStringArray(_result);
				return true;
			}
			case TRANSACTION_getUpdatablePackageNames: {
				in.enforceInterface(DESCRIPTOR);
				String[] _result = getUpdatablePackageNames();
				out.writeNoException();
				out.writeStringArray(_result);
				return true;
			}
			case TRANSACTION_getNewPackageNames: {
				in.enforceInterface(DESCRIPTOR);
				String[] _result = getNewPackageNames();
				out.writeNoException();
				out.writeStringArray(_result);
				return true;
			}
			case TRANSACTION_getAppInfo: {
				in.enforceInterface(DESCRIPTOR);
				String arg0 = in.readString();
				AppInfoParcelable result = getAppInfo(arg0);
				out.writeNoException();
				// The flag 1 or 0 precedes the object so the proxy can tell a null result from a
				// present one before invoking CREATOR.
				if (result != null) {
					out.writeInt(1);
					// PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value, so a
					// Parcelable may release resources it no longer needs after writing.
					result.writeToParcel(out, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					out.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getUpdateInfo: {
				in.enforceInterface(DESCRIPTOR);
				String arg0 = in.readString();
				AppUpdateInfoParcelable result = getUpdateInfo(arg0);
				out.writeNoException();
				if (result != null) {
					out.writeInt(1);
					result.writeToParcel(out, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					out.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_getInstalledPackageInfos: {
				in.enforceInterface(DESCRIPTOR);
				List<AppInfoParcelable> result = getInstalledPackageInfos();
				out.writeNoException();
				// writeTypedList writes -1 for a null list, which the proxy's createTypedArrayList
				// returns as null; an empty list stays empty.
				out.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getUpdatablePackageInfos: {
				in.enforceInterface(DESCRIPTOR);
				List<AppUpdateInfoParcelable> result = getUpdatablePackageInfos();
				out.writeNoException();
				out.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getNewPackageInfos: {
				in.enforceInterface(DESCRIPTOR);
				List<AppUpdateInfoParcelable> result = getNewPackageInfos();
				out.writeNoException();
				out.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getAppIcon: {
				in.enforceInterface(DESCRIPTOR);
				String arg0 = in.readString();
				// These ints are read in the same order Proxy.getAppIcon writes them: largeSize
				// first, then nodisplay.
				boolean arg1 = in.readInt() != 0;
				boolean arg2 = in.readInt() != 0;
				Bitmap result = getAppIcon(arg0, arg1, arg2);
				out.writeNoException();
				// The Bitmap uses the same presence flag pattern as the Parcelable results above.
				if (result != null) {
					out.writeInt(1);
					result.writeToParcel(out, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
				} else {
					out.writeInt(0);
				}
				return true;
			}
			case TRANSACTION_downloadAndInstall: {
				in.enforceInterface(DESCRIPTOR);
				String arg0 = in.readString();
				// This is the output array handling of updateAppList, applied to the second
				// argument. The string is read first because the proxy writes packageName before
				// the length.
				int _arg1_length = in.readInt();
				int[] _arg1;
				if (_arg1_length < 0) {
					_arg1 = null;
				} else {
					_arg1 = new int[_arg1_length];
				}
				int result = downloadAndInstall(arg0, _arg1);
				out.writeNoException();
				out.writeInt(result);
				out.writeIntArray(_arg1);
				return true;
			}
			case TRANSACTION_cancelDownload: {
				in.enforceInterface(DESCRIPTOR);
				String arg0 = in.readString();
				int result = cancelDownload(arg0);
				out.writeNoException();
				out.writeInt(result);
				return true;
			}
			case TRANSACTION_cancelAllDownload: {
				in.enforceInterface(DESCRIPTOR);
				int _result = cancelAllDownload();
				out.writeNoException();
				out.writeInt(_result);
				return true;
			}
			case TRANSACTION_uninstall: {
				in.enforceInterface(DESCRIPTOR);
				String arg0 = in.readString();
				// Same output array handling as downloadAndInstall. The array is allocated at the
				// caller's length, so the proxy's readIntArray gets a matching size back.
				int _arg1_length = in.readInt();
				int[] _arg1;
				if (_arg1_length < 0) {
					_arg1 = null;
				} else {
					_arg1 = new int[_arg1_length];
				}
				int result = uninstall(arg0, _arg1);
				out.writeNoException();
				out.writeInt(result);
				out.writeIntArray(_arg1);
				return true;
			}
			case TRANSACTION_getUpdateUrl: {
				in.enforceInterface(DESCRIPTOR);
				String result = getUpdateUrl();
				out.writeNoException();
				// writeString accepts null, so a null URL reaches the proxy as null.
				out.writeString(result);
				return true;
			}
			case TRANSACTION_setUpdateUrl: {
				in.enforceInterface(DESCRIPTOR);
				String arg0 = in.readString();
				setUpdateUrl(arg0);
				out.writeNoException();
				return true;
			}
			case TRANSACTION_getPackageNameList: {
				in.enforceInterface(DESCRIPTOR);
				// The option int is passed straight to the implementation; no validation happens
				// on this side.
				int arg0 = in.readInt();
				List<String> _result = getPackageNameList(arg0);
				out.writeNoException();
				out.writeStringList(_result);
				return true;
			}
			case TRANSACTION_getInstalledPackageNameList: {
				in.enforceInterface(DESCRIPTOR);
				int arg0 = in.readInt();
				List<String> result = getInstalledPackageNameList(arg0);
				out.writeNoException();
				out.writeStringList(result);
				return true;
			}
			case TRANSACTION_getUpdatablePackageNameList: {
				in.enforceInterface(DESCRIPTOR);
				int arg0 = in.readInt();
				List<String> result = getUpdatablePackageNameList(arg0);
				out.writeNoException();
				out.writeStringList(result);
				return true;
			}
			case TRANSACTION_getNewPackageNameList: {
				in.enforceInterface(DESCRIPTOR);
				int arg0 = in.readInt();
				List<String> result = getNewPackageNameList(arg0);
				out.writeNoException();
				out.writeStringList(result);
				return true;
			}
			case TRANSACTION_getInstalledPackageInfoList: {
				in.enforceInterface(DESCRIPTOR);
				int arg0 = in.readInt();
				List<AppInfoParcelable> result = getInstalledPackageInfoList(arg0);
				out.writeNoException();
				out.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getUpdatablePackageInfoList: {
				in.enforceInterface(DESCRIPTOR);
				int arg0 = in.readInt();
				List<AppUpdateInfoParcelable> result = getUpdatablePackageInfoList(arg0);
				out.writeNoException();
				out.writeTypedList(result);
				return true;
			}
			case TRANSACTION_getNewPackageInfoList: {
				in.enforceInterface(DESCRIPTOR);
				int arg0 = in.readInt();
				List<AppUpdateInfoParcelable> result = getNewPackageInfoList(arg0);
				out.writeNoException();
				out.writeTypedList(result);
				return true;
			}
			}
			// Codes not matched above, including framework codes such as ping or dump, go to
			// Binder's default handling.
			return super.onTransact(code, in, out, flags);
		}

		/**
		 * Proxyクラス
		 * ローカル呼び出しでない場合に使用
		 */
		private static class Proxy implements IAppUpdateAIDL {
			/**
			 * The remote binder that every proxy method transacts on; the Proxy holds no other
			 * state.
			 */
			private IBinder mRemote;

			Proxy(IBinder proxy) {
				mRemote = proxy;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Answered locally from the constant with no transaction, unlike the remote
			 * INTERFACE_TRANSACTION query.
			 */
			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * リスナーを登録
			 * @param listener
			 * @return ErrorCode
			 */
			@Override
			public int setListener(IAppUpdateListenerAIDL listener)
					throws RemoteException {
				// Both parcels are recycled in finally, so they return to the pool even when
				// transact or readException throws. The result is read only after readException
				// has confirmed success.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null listener is sent as a null binder, which onTransact turns back into a
					// null listener.
					_data.writeStrongBinder((listener != null) ? listener.asBinder() : null);
					mRemote.transact(Stub.TRANSACTION_setListener, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public boolean tryGetLock() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_tryGetLock, _data, _reply, 0);
					_reply.readException();
					// Any nonzero int is read as true, mirroring the 1 or 0 written by onTransact.
					_result = (0!=_reply.readInt());
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			@Override public void releaseLock() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_releaseLock, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			/**
			 * アプリの更新リストを取得する
			 * @param pending[0] 保留中のアプリ数
			 * @return ErrorCode
			 */
			@Override
			public int updateAppList(int[] pending) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// -1 marks a null array; otherwise only the length is sent, so values the
					// caller preset in pending are not seen by the service.
					if (pending == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(pending.length);
					}
					mRemote.transact(Stub.TRANSACTION_updateAppList, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
					// readIntArray copies into the caller's array. It expects the reply length to
					// match, which holds because onTransact allocated its array from the length
					// sent above.
					if (pending != null) _reply.readIntArray(pending);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * all packageNameを取得。
			 * 最新情報ではない \n
			 * Error時はnullが帰る。
			 * @return パッケージ名の配列
			 */
			@Override
			public String[] getPackageNames() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getPackageNames, _data, _reply, 0);
					_reply.readException();
					// createStringArray returns null when the service returned a null array, which
					// the Javadoc above describes as the error case.
					_result = _reply.createStringArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * インストール済みのパッケージ名を取得 \n
			 * 最新情報ではない \n
			 * Error時はnullが帰る \n
			 * 自アプリは含まれない
			 * @return パッケージ名の配列
			 */
			@Override
			public String[] getInstalledPackageNames() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getInstalledPackageNames, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * 更新があるパッケージ名を取得 \n
			 * 最新情報ではない
			 * Error時はnullが帰る
			 * @return パッケージ名の配列
			 */
			@Override
			public String[] getUpdatablePackageNames() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUpdatablePackageNames, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * 未インストールのパッケージ名を取得 \n
			 * 最新情報ではない
			 * Error時はnullが帰る
			 * @return パッケージ名の配列
			 */
			@Override
			public String[] getNewPackageNames() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String[] _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getNewPackageNames, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArray();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * packageNameに対応するAppInfoを取得。
			 * Error時はnullが帰る。
			 * @return AppInfoParcelable
			 */
			@Override
			public AppInfoParcelable getAppInfo(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				AppInfoParcelable _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_getAppInfo, _data, _reply, 0);
					_reply.readException();
					// A zero flag means the service returned null, and no object bytes follow.
					if (_reply.readInt() != 0) {
						_result = AppInfoParcelable.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * packageNameに対応するAppUpdateInfoを取得。
			 * Error時はnullが帰る。
			 * @return AppUpdateInfoParcelable
			 */
			@Override
			public AppUpdateInfoParcelable getUpdateInfo(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				AppUpdateInfoParcelable _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_getUpdateInfo, _data, _reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0) {
						_result = AppUpdateInfoParcelable.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * インストール済みのパッケージのAppInfoParcelableを取得 \n
			 * 最新情報ではない \n
			 * Error時はnullが帰る \n
			 * 自アプリは含まれない
			 * @return AppInfoParcelableの配列
			 */
			@Override
			public List<AppInfoParcelable> getInstalledPackageInfos()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<AppInfoParcelable> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getInstalledPackageInfos, _data, _reply, 0);
					_reply.readException();
					// createTypedArrayList yields null when the service wrote a null list, and a
					// new ArrayList otherwise.
					_result = _reply.createTypedArrayList(AppInfoParcelable.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * 更新があるパッケージのAppUpdateInfoを取得 \n
			 * 最新情報ではない
			 * Error時はnullが帰る
			 * @return AppUpdateInfoParcelableの配列
			 */
			@Override
			public List<AppUpdateInfoParcelable> getUpdatablePackageInfos()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<AppUpdateInfoParcelable> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUpdatablePackageInfos, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(AppUpdateInfoParcelable.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * 未インストールのパッケージのAppUpdateInfoを取得 \n
			 * 最新情報ではない
			 * Error時はnullが帰る
			 * @return AppUpdateInfoParcelableの配列
			 */
			@Override
			public List<AppUpdateInfoParcelable> getNewPackageInfos()
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<AppUpdateInfoParcelable> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getNewPackageInfos, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(AppUpdateInfoParcelable.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * AppInfoからアイコン画像を取得する。
			 * @param packageName
			 * @param largeSize trueでTVM用のランチャーアイコンを取得（サイズ大きめ）
			 * @param nodisplay trueで表示対象ではないアイコンを取得
			 * @return AppIcon
			 */
			@Override
			public Bitmap getAppIcon(String packageName, boolean largeSize, boolean nodisplay)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Bitmap _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					// The booleans are encoded as 1 or 0 in the order onTransact reads them.
					_data.writeInt(largeSize ? 1 : 0);
					_data.writeInt(nodisplay ? 1 : 0);
					mRemote.transact(Stub.TRANSACTION_getAppIcon, _data, _reply, 0);
					_reply.readException();
					if (_reply.readInt() != 0) {
						_result = Bitmap.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * ダウンロード・インストール開始する。
			 * @return ErrorCode
			 */
			@Override
			public int downloadAndInstall(String packageName, int[] error)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					// Same output array protocol as updateAppList: only the length or -1 is sent.
					if (error == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(error.length);
					}
					mRemote.transact(Stub.TRANSACTION_downloadAndInstall, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
					// The array is skipped for a null caller array, because the service then
					// received null and wrote a -1 length.
					if (error != null) _reply.readIntArray(error);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * 個別指定でダウンロード・インストールをキャンセルする。
			 * @return ErrorCode
			 */
			@Override
			public int cancelDownload(String packageName) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					mRemote.transact(Stub.TRANSACTION_cancelDownload, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * すべてのダウンロード・インストールをキャンセルする
			 * @return ErrorCode
			 */
			@Override public int cancelAllDownload() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_cancelAllDownload, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * アンインストール開始する。
			 * @return ErrorCode
			 */
			@Override
			public int uninstall(String packageName, int[] error)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(packageName);
					if (error == null) {
						_data.writeInt(-1);
					} else {
						_data.writeInt(error.length);
					}
					mRemote.transact(Stub.TRANSACTION_uninstall, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
					// The array is copied back only when the caller supplied one, matching the
					// null path in onTransact.
					if (error != null) _reply.readIntArray(error);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * UpdateUrlを取得
			 */

			@Override
			public String getUpdateUrl() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				String _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getUpdateUrl, _data, _reply, 0);
					_reply.readException();
					// readString returns null if the service returned null.
					_result = _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			

			/**
			 * UpdateUrlを設定
			 */
			@Override public void setUpdateUrl(String updateUrl) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null updateUrl is written as a null string and arrives at the
					// implementation as null.
					_data.writeString(updateUrl);
					mRemote.transact(Stub.TRANSACTION_setUpdateUrl, _data, _reply, 0);
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * option で指定された ApplicationInfo.flags のパッケージ名の配列を返す。<br>
			 * #0x00000080 FLAG_UPDATED_SYSTEM_APP
			 * #0x00800000 FLAG_INSTALLED
			 * @param option
			 * @return パッケージ名の配列
			 */
			@Override
			public List<String> getPackageNameList(int option)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The option value is sent unchanged; any filtering by flags happens in the
					// service implementation.
					_data.writeInt(option);
					mRemote.transact(Stub.TRANSACTION_getPackageNameList, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * option で指定された ApplicationInfo.flags かつ インストール済みのパッケージ名の配列を返す。<br>
			 * #0x00000080 FLAG_UPDATED_SYSTEM_APP
			 * @param option
			 * @return パッケージ名の配列
			 */
			@Override
			public List<String> getInstalledPackageNameList(int option)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(option);
					mRemote.transact(Stub.TRANSACTION_getInstalledPackageNameList, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * option で指定された ApplicationInfo.flags かつ 更新可能のパッケージ名の配列を返す。<br>
			 * #0x00000080 FLAG_UPDATED_SYSTEM_APP
			 * @param option
			 * @return パッケージ名の配列
			 */
			@Override
			public List<String> getUpdatablePackageNameList(int option)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(option);
					mRemote.transact(Stub.TRANSACTION_getUpdatablePackageNameList, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * option で指定された ApplicationInfo.flags かつ 未インストールのパッケージ名の配列を返す。<br>
			 * #0x00000080 FLAG_UPDATED_SYSTEM_APP
			 * @param option
			 * @return パッケージ名の配列
			 */
			@Override
			public List<String> getNewPackageNameList(int option)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<String> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(option);
					mRemote.transact(Stub.TRANSACTION_getNewPackageNameList, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createStringArrayList();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * option で指定された ApplicationInfo.flags かつ インストール済みのAppInfoParcelableを取得 <br>
			 * #0x00000080 FLAG_UPDATED_SYSTEM_APP
			 * 最新情報ではない <br>
			 * 自アプリは含まれない
			 * @return AppInfoParcelableの配列
			 */
			@Override
			public List<AppInfoParcelable> getInstalledPackageInfoList(int option)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<AppInfoParcelable> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(option);
					mRemote.transact(Stub.TRANSACTION_getInstalledPackageInfoList, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(AppInfoParcelable.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * option で指定された ApplicationInfo.flags かつ 更新可能のAppUpdateInfoを取得<br>
			 * #0x00000080 FLAG_UPDATED_SYSTEM_APP<br>
			 * 最新情報ではない
			 * @return AppUpdateInfoParcelableの配列
			 */
			@Override
			public List<AppUpdateInfoParcelable> getUpdatablePackageInfoList(
					int option) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<AppUpdateInfoParcelable> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(option);
					mRemote.transact(Stub.TRANSACTION_getUpdatablePackageInfoList, _data, _reply, 0);
					_reply.readException();
					_result = _reply.createTypedArrayList(AppUpdateInfoParcelable.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			/**
			 * option で指定された ApplicationInfo.flags かつ 未インストールのAppUpdateInfoを取得
			 * #0x00000080 FLAG_UPDATED_SYSTEM_APP
			 * 最新情報ではない
			 * @return AppUpdateInfoParcelableの配列
			 */
			@Override
			public List<AppUpdateInfoParcelable> getNewPackageInfoList(int option)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				List<AppUpdateInfoParcelable> _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(option);
					mRemote.transact(Stub.TRANSACTION_getNewPackageInfoList, _data, _reply, 0);
					_reply.readException();
					// Same null-or-list decoding as getNewPackageInfos, but the service selects by
					// the option passed above.
					_result = _reply.createTypedArrayList(AppUpdateInfoParcelable.CREATOR);
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}
}
