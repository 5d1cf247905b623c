/*
 * Keeps one process-wide instance that hands out the per-feature managers and passes service
 * connection events on to them. initialize must run first; it sets the context, the handler, the
 * VSP manager, the callback listener and the gate client. The synchronized getters create each
 * manager lazily. onConnectService stores the remote interface and registers the listener. It then
 * notifies the VSP manager and each manager created so far, and sets the ready flag last. Both
 * disconnect paths clear the flag first, notify the same managers, then drop the interface. Remote
 * calls go through getAIDL, which throws IllegalStateException while no interface is held.
 */
package jp.co.evvorix.toto.tvp;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.ISKManagerAIDL;
import jp.co.evvorix.toto.tvp.api.StickGateClient;
import jp.co.evvorix.toto.tvp.api.TVAppPackageManager;
import jp.co.evvorix.toto.tvp.api.TVBluetoothManager;
import jp.co.evvorix.toto.tvp.api.TVFWUpdateManager;
import jp.co.evvorix.toto.tvp.api.TVParentalControlManager;
import jp.co.evvorix.toto.tvp.api.TVPlatformManager;
import jp.co.evvorix.toto.tvp.api.TVPropertyManager;
import jp.co.evvorix.toto.tvp.api.TVWiFiManager;
import jp.co.evvorix.toto.tvp.api.VSPManager;

class TVPlatformManagerImpl implements TVPlatformManager {
	
	private static final Logger log = LoggerFactory.getLogger("TVPlatformManager");

	/**
	 * Created eagerly when the class loads; because the constructor is private, getInstance always
	 * returns this object.
	 */
	private static final TVPlatformManagerImpl INSTANCE_ = new TVPlatformManagerImpl();
	
	/**
	 * Volatile so that isReady, which does not synchronize, sees the writes made under the lock in
	 * the connection callbacks.
	 */
	private volatile boolean isReady_ = false;

	private Context context_;
	private Handler handler_;

	private VSPManagerImpl vspManager_;
	private TVManagerListenerImpl aidlListener_;

	private TVWiFiManagerImpl wifiManager_;
	private TVPropertyManagerImpl propManager_;
	private TVParentalControlManagerImpl parentalManager_;
	private TVAppPackageManagerImpl apkManager_;
	private TVFWUpdateManagerImpl fwuManager_;
	private TVBluetoothManagerImpl btManager_;
	private StickGateClient sgClient_;
	
	/**
	 * Written only under the lock by the connection callbacks but read without it. getAIDL and
	 * isFinish copy it to a local first, so the null check and the call see the same reference.
	 */
	private ISKManagerAIDL skManagerAIDL_ = null;
	
	private TVPlatformManagerImpl() {
	}
	
	public static TVPlatformManager getInstance() {
		return INSTANCE_;
	}
	
	/**
	 * Must run before any getter or service callback. They use context_, handler_ and vspManager_,
	 * and the callbacks dereference vspManager_ without a null check. new Handler() binds to the
	 * calling thread's Looper, as does the program's one RViewManager, created at the first call.
	 */
	public void initialize(Context context) {
		context_ = context;
		
		handler_ = new Handler();
		vspManager_ = new VSPManagerImpl(context);
		aidlListener_ = new TVManagerListenerImpl(vspManager_);
		sgClient_ =  new StickGateClientImpl();
		if (AROIRViewController.rviewManager_ == null) {
			AROIRViewController.rviewManager_ = new RViewManager();
		}
	}

	@Override
	public boolean isReady() {
		return isReady_;
	}
	
	@Override
	public void startPairing() throws IllegalStateException, RemoteException {
		
		log.trace("startPairing in");
		// Before a connection or after a disconnect, getAIDL throws IllegalStateException; a
		// RemoteException from the service passes straight to the caller.
		getAIDL().startPairing();
		log.trace("startPairing out");
	}

	@Override
	public void stopPairing() {

		log.trace("stopPairing in");
		// Unlike startPairing, every failure is caught and only logged, including
		// IllegalStateException when no service is held.
		try {
			getAIDL().stopPairing();
		} catch(Exception e) {
			log.warn("Failed to stop pairing. {}", e.getMessage());
		}
		log.trace("stopPairing out");
	}
	
	@Override
    public String getPairingAuthCode() throws RemoteException {

		log.trace("getPairingAuthCode in");
		String code = getAIDL().getPairingAuthCode();
		log.trace("getPairingAuthCode out {}", code);
		return code;
	}

	@Override
	public void startAutoRunApplication() throws RemoteException {

		log.trace("startAutoRunApplication in");
		// The service reports its status through a one-element out array. Any nonzero value, for
		// example error[0] == 3, becomes a bare RemoteException, so the specific code is lost.
		final int[] error = new int[1];
		getAIDL().startAutoRunApplication(0, error);
		if (error[0] != 0) {
			throw new RemoteException();
		}
		log.trace("startAutoRunApplication out");
	}

	@Override
	synchronized
    public TVWiFiManager getWiFiManager() throws RemoteException {

		// Built at most once under this object's lock and then reused. The connection callbacks
		// skip null fields, so only managers created here are notified of connects and
		// disconnects.
		if (wifiManager_ == null) {
			log.debug("Create TVWiFiManager");
			wifiManager_ = new TVWiFiManagerImpl(context_, handler_);
		}
		return wifiManager_;
    }

	@Override
	synchronized
    public TVPropertyManager getPropertyManager() throws RemoteException {

		// TVPropertyManagerImpl's constructor fetches the property interface and registers a
		// listener. If it throws RemoteException, the field stays null and the next call tries
		// again.
		if (propManager_ == null) {
			log.debug("Create TVPropertyManager");
			propManager_ = new TVPropertyManagerImpl(context_, handler_);
		}
		return propManager_;
	}

	@Override
	synchronized
	public TVAppPackageManager getAppPackageManager() throws RemoteException {

		if (apkManager_ == null) {
			log.debug("Create TVAppPackageManager");
			apkManager_ = new TVAppPackageManagerImpl(context_, handler_);
		}
		return apkManager_;
	}

	@Override
	synchronized
	public TVFWUpdateManager getFWUpdateManager() throws RemoteException {

		if (fwuManager_ == null) {
			log.debug("Create TVFWUpdateManager");
			fwuManager_ = new TVFWUpdateManagerImpl();
		}
		return fwuManager_;
	}

	@Override
	synchronized
	public TVParentalControlManager getParentalControlManager()
			throws RemoteException {

		if (parentalManager_ == null) {
			log.debug("Create TVParentalControlManager");
			parentalManager_ = new TVParentalControlManagerImpl(context_, handler_);
		}
		return parentalManager_;
	}

	@Override
	synchronized
	public TVBluetoothManager getBluetoothManager() throws RemoteException {

		if (btManager_ == null) {
			log.debug("Create TVBluetoothManager");
			btManager_ = new TVBluetoothManagerImpl(context_, handler_);
		}
		return btManager_;
	}
	
	@Override
	public StickGateClient getStickGateClient() throws RemoteException {
		return sgClient_;
	}

	/**
	 * Returns false both when no service is held and when the remote call fails, so false cannot
	 * tell these cases apart.
	 */
	public boolean isFinish() {
		ISKManagerAIDL aidl = skManagerAIDL_;
		if (aidl != null) {
			try {
				return aidl.isFinish();
			} catch (RemoteException e) {
				log.warn(e.getMessage());
			}
		}
		return false;
	}

	synchronized
	public void onConnectService(ISKManagerAIDL aidl) throws RemoteException {
		log.trace("onConnectService in");

		// Stored before the remote calls below. If started or setListener throws, the method exits
		// with the interface already set and isReady_ unchanged.
		skManagerAIDL_ = aidl;
		log.debug("send STARTED");
		skManagerAIDL_.started();
		log.debug("set ADIL Listener");
		skManagerAIDL_.setListener(aidlListener_);

		// Called without a null check because initialize always creates vspManager_; before
		// initialize this throws NullPointerException.
		vspManager_.onConnectService(aidl);
		if (btManager_ != null) {
			btManager_.onConnectService();
		}
		if (wifiManager_ != null) {
			wifiManager_.onConnectService();
		}
		if (propManager_ != null) {
			propManager_.onConnectService();
		}
		if (parentalManager_ != null) {
			parentalManager_.onConnectService();
		}
		if (apkManager_ != null) {
			apkManager_.onConnectService();
		}
		if (fwuManager_ != null) {
			fwuManager_.onConnectService();
		}

		// Set only after every existing manager has been notified, so isReady returning true means
		// all of them are connected.
		isReady_ = true;
		log.trace("onConnectService out");
	}
	
	synchronized
	public void onDisconnectService() {
		log.trace("onDisconnectService in");
		
		// Cleared before any teardown, so callers polling isReady stop while the managers are
		// being disconnected.
		isReady_ = false;
        try {
        	if (skManagerAIDL_ != null) {
            	skManagerAIDL_.setListener(aidlListener_);
        	}
        } catch(Exception e) {}
		vspManager_.onDisconnectService();
		if (btManager_ != null) {
			btManager_.onDisconnectService();
		}
		if (wifiManager_ != null) {
			wifiManager_.onDisconnectService();
		}
		if (propManager_ != null) {
			propManager_.onDisconnectService();
		}
		if (parentalManager_ != null) {
			parentalManager_.onDisconnectService();
		}
		if (apkManager_ != null) {
			apkManager_.onDisconnectService();
		}
		if (fwuManager_ != null) {
			fwuManager_.onDisconnectService();
		}
		if (skManagerAIDL_ != null) {
			// The field is nulled before the remote calls, so getAIDL fails from here on whatever
			// happens below. Each call has its own try, so finished is still sent if removing the
			// listener fails.
			ISKManagerAIDL tmp = skManagerAIDL_;
			skManagerAIDL_ = null;
			try { tmp.setListener(null); } catch(Exception e) {}
			try { log.debug("send FINISHED"); tmp.finished(); } catch(Exception e) {}
		}
		
		log.trace("onDisconnectService out");
	}
	
	synchronized
	public void onDisconnectedService() {
		// Makes no calls on the remote interface; it only notifies the managers and drops the
		// reference, whereas onDisconnectService first unregisters and sends finished.
		log.trace("onDisconnectedService in");
		
		isReady_ = false;
		vspManager_.onDisconnectedService();
		if (btManager_ != null) {
			btManager_.onDisconnectedService();
		}
		if (wifiManager_ != null) {
			wifiManager_.onDisconnectedService();
		}
		if (propManager_ != null) {
			propManager_.onDisconnectedService();
		}
		if (parentalManager_ != null) {
			parentalManager_.onDisconnectedService();
		}
		if (apkManager_ != null) {
			apkManager_.onDisconnectedService();
		}
		if (fwuManager_ != null) {
			fwuManager_.onDisconnectedService();
		}
		skManagerAIDL_ = null;

		log.trace("onDisconnectedService out");
	}
	
	/**
	 * Throws the unchecked IllegalStateException, unlike the property manager's getAIDL, which
	 * throws RemoteException.
	 */
	private ISKManagerAIDL getAIDL() {
		ISKManagerAIDL tmp = skManagerAIDL_;
		if (tmp == null) {
			throw new IllegalStateException();
		}
		return tmp;
	}

	@Override
	public VSPManager getVSPManager() {
		return vspManager_;
	}

	@Override
	public int getActivationState() throws RemoteException {
		final int[] error = new int[1];
    	// Uses the same out-array status check as startAutoRunApplication; the returned state is
    	// meaningful only when error[0] is 0.
    	int state = getAIDL().getActivationState(error);
    	if (error[0] != 0) {
    		throw new RemoteException();
    	}
    	return state;
	}

}
