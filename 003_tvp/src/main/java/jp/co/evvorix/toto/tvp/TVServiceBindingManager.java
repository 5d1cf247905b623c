/*
 * Keeps one process-wide binding to the manager service in step with the activity lifecycle, and
 * hands out the service's per-feature interfaces. onResume binds the service. When the binding
 * arrives, a Handler runnable registers this object with the service, retrying every 500 ms for
 * the first ten failures and every 3000 ms after that. On success it passes the resulting manager
 * interface to the platform manager and fires the current activity's ReadyListener. The service's
 * calls to keepConnection block on a ConnectionKeeper until disconnectService releases them.
 * finish, reached from onPause, onStop or onDestroy, stops retries, disconnects, unbinds and
 * clears curActivity_, so the next lifecycle call initializes afresh.
 */
package jp.co.evvorix.toto.tvp;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.IAppUpdateAIDL;
import jp.co.evvorix.toto.tvm.api.IBluetoothAIDL;
import jp.co.evvorix.toto.tvm.api.IFWUpdateAIDL;
import jp.co.evvorix.toto.tvm.api.IParentalControlAIDL;
import jp.co.evvorix.toto.tvm.api.IPropertyAIDL;
import jp.co.evvorix.toto.tvm.api.ISKConnectionAIDL;
import jp.co.evvorix.toto.tvm.api.ISKConnectionListenerAIDL;
import jp.co.evvorix.toto.tvm.api.ISKDebugAIDL;
import jp.co.evvorix.toto.tvm.api.ISKManagerAIDL;
import jp.co.evvorix.toto.tvm.api.IWiFiManagerAIDL;
import jp.co.evvorix.toto.tvp.api.TVPlatform;

/**
 * This object is itself the listener stub passed to connectService, so the service calls
 * keepConnection on it from a binder thread. The connect runnable runs on the thread whose Looper
 * built connectServiceHandler_.
 */
class TVServiceBindingManager extends ISKConnectionListenerAIDL.Stub implements LifeCycleControl {

    private static final Logger log = LoggerFactory.getLogger(TVServiceBindingManager.class);

    /**
     * Eagerly created singleton, so every activity shares one binding, handle and listener map.
     */
    private static final TVServiceBindingManager INSTANCE = new TVServiceBindingManager();

    /**
     * Set in initialize from TVPlatform.getManager(), so it stays null until the first onCreate,
     * onStart or onResume; onPause checks for that.
     */
    private TVPlatformManagerImpl manager_;

    public static TVServiceBindingManager getInstance() {
        return INSTANCE;
    }

    /**
     * 現在アクティブなActivity
     */
    private Activity curActivity_ = null;

    /**
     * Captured from the first activity seen after startup or a finish, and sent with every
     * connectService request until the next initialize.
     */
    private String packageName_ = null;
    private String className_ = null;

    /**
     * ManagerService 接続ハンドル
     */
    private int handle_ = -1;

    /**
     * True from a successful bindService until finish. It stops repeated onResume calls from
     * binding twice and tells the connect runnable whether retrying is still wanted.
     */
    private boolean isConnectingService_ = false;

    /**
     * Both are rebuilt in initialize. The runnable is posted on each service connection and
     * reposts itself after failures; finish removes any pending copy.
     */
    private Handler connectServiceHandler_ = null;
    private Runnable connServiceRunnable_ = null;

    /** Interface for StickManagerService */
    private ISKConnectionAIDL skConnectionAIDL_ = null;

    /**
     * Recreated on each initialize; its monitor is what holds the service's keepConnection call.
     */
    private ConnectionKeeper keeper_;

    /**
     * Set by finish and reset only by initialize, so later onPause, onStop and onDestroy calls do
     * not finish a second time.
     */
    private boolean isFinished_ = false;

    /**
     * Counts failed attempts since initialize and is not reset on success, so after ten failures
     * in a session every later retry uses the slow delay.
     */
    private int retryCount_ = 0;

    /**
     * Delays are in milliseconds: failures 1 to 10 wait 500 ms each, about 5 s in total, and every
     * later failure waits 3000 ms with no limit.
     */
    private static final int QUICK_RETRY_TIME = 500;
    private static final int QUICK_RETRY_MAX_COUNT = 10;
    private static final int SLOW_RETRY_TIME = 3000;

    /** The manager service's package, that of its broadcast actions. */
    private static final String SERVICE_PACKAGE = "jp.co.evvorix.toto.tvm";

    /**
     * 各Activity用のリスナー
     * key  : Activity
     * value: ReadyListener
     */
    private Map<Activity, ReadyListener> listeners_ = new HashMap<Activity, ReadyListener>();

    /**
     * ライフサイクルの onCreate に対応
     * @param activity
     */
    @Override
    public void onCreate(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Invalid activity. (activity is null.");
        }
        // A null curActivity_ marks the first lifecycle call after startup or after finish, and
        // only that call runs initialize; later calls just switch the current activity.
        if (curActivity_ == null) {
            initialize(activity);
        }
        curActivity_ = activity;
    }

    /**
     * ライフサイクルの onStart に対応
     * @param activity
     */
    @Override
    public void onStart(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Invalid activity. (activity is null)");
        }
        // Same rule as onCreate: a start after finish has cleared curActivity_ reinitializes
        // before this activity becomes current.
        if (curActivity_ == null) {
            initialize(activity);
        }
        curActivity_ = activity;
    }

    /**
     * ライフサイクルの onResume に対応
     * @param activity
     */
    @Override
    public void onResume(Activity activity, ReadyListener l) {
        if (activity == null) {
            throw new IllegalArgumentException("Invalid activity. (activity is null)");
        }
        if (curActivity_ == null) {
            initialize(activity);
        }
        curActivity_ = activity;

        // The stored listener is replaced only when it differs by identity, so passing null
        // replaces an earlier listener with null.
        ReadyListener curL = listeners_.get(activity);
        if (curL != l) {
            listeners_.put(activity, l);
        }

        // With flags 0 (no BIND_AUTO_CREATE), this binding does not create the service;
        // onServiceConnected arrives once the service is running.
        if (isConnectingService_ == false) {
            Intent intent = new Intent(ISKConnectionAIDL.class.getName());
            // Android 5+ refuses implicit service intents: name the manager service's package.
            intent.setPackage(SERVICE_PACKAGE);
            // Binds through the application context rather than the activity, and finish unbinds
            // through that same context.
            boolean ret = curActivity_.getApplicationContext().bindService(intent, connection_, 0);
            // On false the flag stays false, so the next onResume tries to bind again.
            if (ret) {
                isConnectingService_ = true;
            } else {
                log.error("bindService Error");
            }
        }
    }

    /**
     * ライフサイクルの onPause に対応
     * @param activity
     */
    @Override
    public void onPause(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Invalid activity. (activity is null)");
        }

        log.debug("onPause [{}] cur={} old={}", (curActivity_ == activity), curActivity_, activity);

        if (manager_ != null) {
            // manager_ decides whether this pause ends the session; if asking it throws, the
            // default true treats the pause as finishing.
            boolean isFinishByManager = true;
            try {
                isFinishByManager = manager_.isFinish();
            } catch (Exception e) {
                // do nothing
            }

            // isFinished_ keeps the onStop and onDestroy that follow from finishing again.
            if (isFinishByManager && !isFinished_) {
                finish();

                listeners_.clear();
            }
        }
    }

    /**
     * ライフサイクルの onStop に対応
     * @param activity
     */
    @Override
    public void onStop(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("Invalid activity. (activity is null)");
        }

        log.debug("onStop [{}] cur={} old={} isFin={}", (curActivity_ == activity), curActivity_, activity, isFinished_);

        // Only stopping the current activity finishes. Stopping an older activity after a newer
        // one became current leaves the connection up.
        if (curActivity_ == activity && !isFinished_) {
            finish();

            listeners_.clear();
        }
    }

    /**
     * ライフサイクルの onDestroy に対応
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {
        if (activity == null) {
            throw new IllegalArgumentException("activity is null.");
        }

        log.debug("onDestroy [{}] cur={} old={} isFin={}", (curActivity_ == activity), curActivity_, activity, isFinished_);

        if (curActivity_ == activity) {
            if (!isFinished_) {
                finish();

                listeners_.clear();
            }
        } else {
            // A destroyed activity that is not current only loses its ReadyListener entry, so the
            // map does not keep it.
            listeners_.remove(activity);
        }
    }

    /**
     * ISKConnectionAIDL を使って ManagerService に接続する為の ServiceConnection
     */
    private ServiceConnection connection_ = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            log.info("StickManagerService Connected");

            // The interface is stored before the runnable is posted because connectService calls
            // through it.
            skConnectionAIDL_ = ISKConnectionAIDL.Stub.asInterface(service);

            // Connecting goes through the handler so that the same runnable can repost itself with
            // retry delays.
            connectServiceHandler_.post(connServiceRunnable_);
        };

        public void onServiceDisconnected(ComponentName name) {
            log.info("StickManagerService Disonnected");

            // 切断時は内部リソースクリーンなどあるが
            // これはシステム側の都合で自動切断された場合のみのコールバックになる想定
            // アプリから事前に disconnect 後のOnDisconnectカリバックはない
            onDisconnectedService();
        };
    };

    private void initialize(Context context) {
        log.trace("initialize in");

        // The cast requires TVPlatform.getManager() to return the TVPlatformManagerImpl that this
        // class calls back into.
        this.manager_ = (TVPlatformManagerImpl) TVPlatform.getManager();
        this.manager_.initialize(context);

        isFinished_ = false;
        retryCount_ = 0;
        keeper_ = new ConnectionKeeper();
        // new Handler() takes the Looper of the calling thread, so the runnable and all its
        // retries run on the thread of the lifecycle call that initialized.
        connectServiceHandler_ = new Handler();
        connServiceRunnable_ = new Runnable() {
            @Override
            public void run() {
                // Shares the lock with finish: once finish has cleared isConnectingService_, a
                // runnable that runs afterwards returns without connecting.
                synchronized (TVServiceBindingManager.this) {
                    if (!isConnectingService_) {
                        return ;
                    }
                    if (!connectService()) {
                        long time;
                        // Example: failures one through ten raise retryCount_ to 10 and wait 500
                        // ms each; on the eleventh, 10 < 10 is false, so it and all later failures
                        // wait 3000 ms.
                        if (retryCount_ < QUICK_RETRY_MAX_COUNT) {
                            retryCount_++;
                            time = QUICK_RETRY_TIME;
                            log.debug("Failed to connect service. Retry {}msec after...", time);
                        } else {
                            time = SLOW_RETRY_TIME;
                            log.warn("Failed to connect service. Retry {}msec after...", time);
                        }
                        connectServiceHandler_.postDelayed(this, time);
                    }
                }
            }
        };

        packageName_ = context.getPackageName();
        className_ = context.getClass().getName();

        log.trace("initialize out");
    }

    private void finish() {
        log.debug("finish in");

        synchronized (this) {
            isConnectingService_ = false;
            // Stopping retries comes first so that no attempt reconnects during teardown.
            // disconnectService then releases the keeper while the interface is still set, and
            // only then is the binding removed.
            connectServiceHandler_.removeCallbacks(connServiceRunnable_);
        }

        disconnectService();

        log.debug("unbindService");
        try {
            // Any exception here, such as the connection no longer being registered, is only
            // logged, so finish still marks the session ended.
            curActivity_.getApplicationContext().unbindService(connection_);
        } catch (Exception e) {
            log.warn("unbindService... Exception (" + e + ")");
        }

        if (!isFinished_) {
            isFinished_ = true;
        }

        // Clearing the current activity makes the next onCreate, onStart or onResume run
        // initialize again.
        curActivity_ = null;

        log.debug("finish out");
    }

    /**
     * ManagerService に接続しインスタンスサービスから TVManagerAIDL の取得などを行う
     */
    private boolean connectService() {
        log.debug("connect service...");

        // Returns true only when a manager interface was obtained and handed to manager_. A null
        // interface or a thrown call returns false, and the runnable retries.
        ISKManagerAIDL skManagerAIDL = null;
        try {
            try {
                handle_ = -1;
                // A failed attempt may have released the keeper: this attempt's keepConnection
                // holds again.
                keeper_.setConnect();
                // Passing this registers the listener stub; the service can then call
                // keepConnection on it and stay blocked there until the keeper is released.
                handle_ = skConnectionAIDL_.connectService(packageName_, className_, this);
                skManagerAIDL = skConnectionAIDL_.getManager(handle_);
            } catch (RemoteException e) {
                log.warn("ISKConnectionAIDL... RemoteException! ({})", e);
                //continue
            } catch (IllegalStateException e) {
                log.warn("ISKConnectionAIDL... IllegalStateException! ({})", e);
                //continue
            }

            // RemoteException and IllegalStateException from the calls above are only logged and
            // leave skManagerAIDL null, so they count as an ordinary failed attempt with no
            // disconnect.
            if (skManagerAIDL == null) {
                log.debug("Could not get TVManager AIDL.");
                return false;
            } else {
                log.info("Service Manager AIDL is got.");
                try {
                    manager_.onConnectService(skManagerAIDL);
                    // The lookup uses the current activity, so only that activity receives
                    // onReady.
                    ReadyListener l = listeners_.get(curActivity_);
                    if (l != null) {
                        l.onReady();
                    }
                } catch (RemoteException e) {
                    log.warn("ISKConnectionAIDL... RemoteException! ({})", e);
                    // Rethrown so that the outer catch runs disconnectService and returns false;
                    // when onConnectService throws, onReady is not called.
                    throw e;
                } catch (IllegalArgumentException e) {
                    log.warn("ISKConnectionAIDL... IllegalArgumentException! ({})", e);
                    throw e;
                }
            }

        } catch (Exception e) {
            log.error("ConnectService Exception! (" + e + ")");
            disconnectService();
            return false;
        }

        return true;
    }

    private void disconnectService() {

        log.info("disconnect service...");

        try {
            // Only a positive handle counts as registered. In that case manager_ is told first,
            // then the keeper is released so the service's blocked keepConnection returns -1.
            if (handle_ > 0 && skConnectionAIDL_ != null) {
                try {
                    manager_.onDisconnectService();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                keeper_.disconnect();
            }
        } catch (Exception e) { /* 万が一のservice接続失敗対策 */
            e.printStackTrace();
        }

        // Reset in every case, so the getters throw IllegalStateException until a new connection
        // is stored.
        handle_ = -1;
        skConnectionAIDL_ = null;

    }

    /**
     * 予期しないサービス切断
     *
     */
    private void onDisconnectedService() {

        log.info("disconnect*ed* service...");

        try {
            // Unlike disconnectService, this path does not release the keeper, and manager_
            // receives the separate onDisconnectedService notice.
            manager_.onDisconnectedService();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // isConnectingService_ stays true and the binding stays registered, so when the system
        // reconnects, onServiceConnected posts the runnable again.
        handle_ = -1;
        skConnectionAIDL_ = null;

    }

    public ISKManagerAIDL getManagerAIDL() throws RemoteException {
        // The field is read once into a local so that a concurrent disconnect cannot null it
        // between the check and the call. The getters below follow the same pattern.
        ISKConnectionAIDL aidl = skConnectionAIDL_;
        if (aidl == null) { /* サービス利用準備ができていない */
            throw new IllegalStateException();
        }
        return aidl.getManager(handle_);
    }

    public IWiFiManagerAIDL getWifiAIDL() throws RemoteException {
        ISKConnectionAIDL aidl = skConnectionAIDL_;
        if (aidl == null) { /* サービス利用準備ができていない */
            throw new IllegalStateException();
        }
        return aidl.getWiFi(handle_);
    }

    public IAppUpdateAIDL getAppUpdateAIDL() throws RemoteException {
        ISKConnectionAIDL aidl = skConnectionAIDL_;
        if (aidl == null) { /* サービス利用準備ができていない */
            throw new IllegalStateException();
        }
        return aidl.getAppUpdate(handle_);
    }
    public IFWUpdateAIDL getFWUpdateAIDL() throws RemoteException {
        ISKConnectionAIDL aidl = skConnectionAIDL_;
        if (aidl == null) { /* サービス利用準備ができていない */
            throw new IllegalStateException();
        }
        return aidl.getFWUpdate(handle_);
    }

    public IPropertyAIDL getPropertyAIDL() throws RemoteException {
        ISKConnectionAIDL aidl = skConnectionAIDL_;
        if (aidl == null) { /* サービス利用準備ができていない */
            throw new IllegalStateException();
        }
        return aidl.getSKProperty(handle_);
    }

    public IParentalControlAIDL getParentalControlAIDL() throws RemoteException {
        ISKConnectionAIDL aidl = skConnectionAIDL_;
        if (aidl == null) { /* サービス利用準備ができていない */
            throw new IllegalStateException();
        }
        return aidl.getParentalControl(handle_);
    }

    public IBluetoothAIDL getBluetoothAIDL() throws RemoteException {
        ISKConnectionAIDL aidl = skConnectionAIDL_;
        if (aidl == null) {
            throw new IllegalStateException();
        }
        return aidl.getBluetooth(handle_);
    }

    /**
     * Unlike the other getters, this one passes the caller's handle instead of handle_.
     */
    public ISKDebugAIDL getDebugAIDL(int handle) throws RemoteException {
        ISKConnectionAIDL aidl = skConnectionAIDL_;
        if (aidl == null) {
            throw new IllegalStateException();
        }
        return aidl.getDebugIF(handle);
    }

    @Override
    public int keepConnection(int flags, int timeout) throws RemoteException {
        try {
            keeper_.keepConnection();
        } catch (InterruptedException e) {
            return 0;
        }

        return -1;
    }

    class ConnectionKeeper {

        /**
         * Starts true, so a keepConnection that arrives before any disconnect blocks.
         */
        boolean isConnect_ = true;

        public synchronized void setConnect() {
            isConnect_ = true;
        }

        public synchronized void keepConnection() throws InterruptedException {

            // The flag is checked again after every wake-up, so only disconnect ends the wait; a
            // setConnect that lands before the waiter wakes keeps it blocked.
            while (isConnect_) {
                this.wait();
            }
        }

        public synchronized void disconnect() {
            isConnect_ = false;
            // notifyAll wakes every blocked keepConnection call, and each one sees the flag false
            // and returns.
            this.notifyAll();
        }
    }

}
