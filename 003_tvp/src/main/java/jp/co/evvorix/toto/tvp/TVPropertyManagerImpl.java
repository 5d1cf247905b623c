/*
 * Wraps the remote property interface: locking, get and set, and import and export, whose status
 * codes become Java exceptions. It also passes property-change callbacks to registered listeners
 * on the handler's thread. Filesystem sizes for the data partition are read locally through
 * StatFs, without the service. The platform manager replaces aidl_ on connect and clears it on
 * disconnect. Every remote call reads aidl_ through getAIDL, which throws RemoteException while it
 * is null.
 */
package jp.co.evvorix.toto.tvp;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;
import android.os.StatFs;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.evvorix.toto.tvf.api.IllegalFormatException;
import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.IPropertyAIDL;
import jp.co.evvorix.toto.tvm.api.IPropertyListenerAIDL;
import jp.co.evvorix.toto.tvp.api.TVPropertyManager;

class TVPropertyManagerImpl implements TVPropertyManager {

	private static final Logger log = LoggerFactory.getLogger("TVPropertyManager");

	private static final String DATA_PARTITION = "/data";
	
	private IPropertyAIDL aidl_;
	private Context context_;
	private Handler handler_;
	/**
	 * Guarded by its own monitor; the callback copies it under that monitor before dispatching.
	 */
	private List<TVPropertyManager.Listener> listeners_ = new ArrayList<TVPropertyManager.Listener>();

	public TVPropertyManagerImpl(Context context, Handler handler) throws RemoteException {
		aidl_ = TVServiceBindingManager.getInstance().getPropertyAIDL();
		context_ = context;
		handler_ = handler;
		// aidlListener_ is already set here, because instance field initializers run before the
		// constructor body wherever they appear in the class.
		aidl_.setListener(aidlListener_);
	}
	
	@Override
	public boolean tryGetLock() throws RemoteException {
		log.trace("tryGetLock in");
		boolean ret = getAIDL().tryGetLock();
		log.trace("tryGetLock out {}", ret);
		return ret;
	}

	@Override
	public void releaseLock() throws RemoteException {
		log.trace("releaseLock in");
		getAIDL().releaseLock();
		log.trace("releaseLock out");
	}

	@Override
	public int setProperty(String key, String value) throws RemoteException,
			LockedException {
		log.trace("setProperty in {} {}", new Object[]{key, value});
		int[] result = new int[1];
		
		// Only the locked status becomes an exception; other return values go unchecked, and the
		// caller gets the service's out value.
		int aidlResult = getAIDL().setProperty(key, value, result);
		// -1001: property is locked
		if (aidlResult == AIDLResult.ERR_CONTROL_LOCKED) {
			throw new LockedException();
		}
		log.trace("setProperty out {}", result[0]);
		return result[0];
	}

	@Override
	public String getProperty(String key) throws RemoteException {
		log.trace("getProperty in {}", key);
		String[] value = new String[1];
		// The return code is only logged. value[0] starts as null, so null is returned if the
		// service leaves it unset.
		int ret = getAIDL().getProperty(key, value);
		log.trace("getProperty out {} {}", new Object[]{ret, value[0]});
		return value[0];
	}

	@SuppressWarnings("deprecation")
	@Override
	public long getFSSize() {
		log.trace("getFSSize in");
		StatFs statfs = new StatFs(DATA_PARTITION);
		// The cast to long comes before the multiply so it cannot overflow int: 2,000,000 blocks
		// of 4096 bytes gives 8,192,000,000, beyond the int maximum.
		long size = (long) statfs.getBlockCount() * statfs.getBlockSize();
		log.trace("getFSSize out ({})", size);
		return size;
	}

	@SuppressWarnings("deprecation")
	@Override
	public long getFSFreeSize() {
		log.trace("getFSFreeSize in");
		StatFs statfs = new StatFs(DATA_PARTITION);
		long size = (long) statfs.getAvailableBlocks() * statfs.getBlockSize();
		log.trace("getFSFreeSize out ({})", size);
		return size;
	}
	
	/**
	 * Runs on a binder thread. The listener array is copied under the lock, so later adds and
	 * removes do not affect this dispatch. Delivery is posted to handler_, so listeners run on the
	 * handler's thread, not the binder thread.
	 */
	IPropertyListenerAIDL aidlListener_ = new IPropertyListenerAIDL.Stub() {
		
		@Override
		public void onChangeProperty(final String key, final String value) throws RemoteException {
			log.trace("onChangeProperty in {} {}", new Object[]{key, value});
			
			TVPropertyManager.Listener[] tmp = null;
			
			synchronized(listeners_) {
				if (! listeners_.isEmpty()) {
					tmp = listeners_.toArray(new TVPropertyManager.Listener[listeners_.size()]);
				}
			}
			if (tmp != null && tmp.length > 0) {
				final TVPropertyManager.Listener[] ls = tmp;

				if (!listeners_.isEmpty()) {
					handler_.post(new Runnable() {
						@Override
						public void run() {
							for (TVPropertyManager.Listener l : ls) {
								l.onChangeProperty(key, value);
							}
						}
					});
				}
			}
			
			log.trace("onChangeWiFiState out");
		}
	};
	
	public void onConnectService() throws RemoteException {
		log.trace("onConnectService");
		
		// Fetches the interface again instead of reusing aidl_, which the disconnect callbacks set
		// to null, then registers the listener on it again.
		aidl_ = TVServiceBindingManager.getInstance().getPropertyAIDL();
		aidl_.setListener(aidlListener_);
	}
	
	public void onDisconnectService() {
		log.trace("onDisconnectService in");

		// Failures while unregistering are ignored, so aidl_ is always cleared.
		try {
			if (aidl_ != null) {
				aidl_.setListener(null); 
		    }
		} catch(Exception e) {}		
		aidl_ = null;
		
		log.trace("onDisconnectService out");
	}

	public void onDisconnectedService() {
		log.trace("onDisconnectedService in");

		aidl_ = null;

		log.trace("onDisconnectedService out");
	}
	
	@Override
	public void addPropertyListener(Listener listener) {
		log.trace("addPropertyListener in");
		// Null is rejected. Duplicates, judged by equals, are not added twice, so each listener is
		// called once per change.
		if (listener == null) {
			log.warn("Listner object is null.");
			throw new IllegalArgumentException("null object.");
		}
		synchronized(listeners_) {
			if (! listeners_.contains(listener)) {
				listeners_.add(listener);
			}
		}
		log.trace("addPropertyListener out");
	}

	@Override
	public void removePropertyListener(Listener listener) {
		log.trace("removePropertyListener in");
		// Null is silently ignored here, unlike in addPropertyListener.
		if (listener != null) {
			synchronized(listeners_) {
				listeners_.remove(listener);
			}
		}
		log.trace("removePropertyListener out");
	}

	@Override
	public void importProperties() throws RemoteException, LockedException,
			IOException, IllegalFormatException {
		importProperties(null);
	}

	public void importProperties(String path) throws RemoteException, LockedException,
			IOException, IllegalFormatException {
		log.trace("importProperties in {}", path);
		int error[] = new int[1];
		getAIDL().importProperties(path, error);
		log.debug("error={}", error[0]);
		
		// Each listed status becomes an exception, and any other value returns normally.
		// FileNotFoundException is a subclass of IOException, so catching IOException covers both.
		switch(error[0]) {
		case AIDLResult.ERR_IO:
			throw new IOException();
		case AIDLResult.ERR_IO_FILE_NOT_FOUND:
			throw new FileNotFoundException();
		case AIDLResult.ERR_ILLEGAL_FORMAT:
			throw new IllegalFormatException();
		case AIDLResult.ERR_CONTROL_LOCKED:
			throw new LockedException();
		case AIDLResult.ERR_UNKNOWN:
			throw new RemoteException();
		default:
			break;
		}
		log.trace("importProperties out");
	}

	@Override
	public void exportProperties() throws RemoteException, IOException {
		exportProperties(null);
	}

	public void exportProperties(String path) throws RemoteException, IOException {
		log.trace("exportProperties in {}", path);
		int error[] = new int[1];
		getAIDL().exportProperties(path, error);
		log.debug("error={}", error[0]);
		
		// Only I/O and unknown statuses are mapped here; any other value returns normally.
		switch(error[0]) {
		case AIDLResult.ERR_IO:
			throw new IOException();
		case AIDLResult.ERR_IO_FILE_NOT_FOUND:
			throw new FileNotFoundException();
		case AIDLResult.ERR_UNKNOWN:
			throw new RemoteException();
		default:
			break;
		}
		log.trace("exportProperties out");
	}

	protected IPropertyAIDL getAIDL() throws RemoteException {
		// Copied to a local so a disconnect on another thread cannot null it between the check and
		// the return.
		IPropertyAIDL aidl = aidl_;
		if (aidl == null) {
			log.error("Could not access TVManager.");
			throw new RemoteException();
		}
		return aidl;
	}
	
}
