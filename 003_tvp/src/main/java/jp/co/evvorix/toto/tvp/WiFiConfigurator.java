/*
 * Drives one Wi-Fi connection attempt through a WiFiManagerAdapter and reports progress to a
 * single Listener through an Android Handler. start registers this object as both the
 * connect-result and the connect-change listener on the adapter and starts a scan. enableNetwork
 * then fills in a missing BSSID from the scan results, records the target access point, sets the
 * private State to ENABLE_NETWORK and schedules the real connect one second later on a Timer
 * thread. The adapter's result callbacks move the state back to IDLE and post a Status, retrying
 * failures up to three times first. stop detaches both listeners and stops the scan.
 */
package jp.co.evvorix.toto.tvp;

import android.os.Handler;
import android.os.RemoteException;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.data.WiFiAccessPointImpl;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvf.util.IWiFiControlAdapter;

/**
 * WiFi構成.
 */
class WiFiConfigurator implements
        IWiFiControlAdapter.OnConnectResultListener, IWiFiControlAdapter.OnConnectChangeListener {

    /**
     * Status values sent to the Listener. FINISH is sent only from onDisconnect, and RECOVER_FAIL
     * can carry a null access point when no earlier connection succeeded.
     */
    public enum Status {
        IDLE, WAIT, SUCCESS, FAIL, RECOVER_SUCCESS, RECOVER_FAIL, FINISH
    }

    /**
     * リスナー.
     */
    public interface Listener {

        /**
         * Runs on the Handler's thread through Handler.post, not on the thread that changed the
         * state.
         */
        public void onChangeStatus(Status status, WiFiAccessPoint accessPoint);

    }

    private static final Logger log = LoggerFactory
            .getLogger(WiFiConfigurator.class);
    /**
     * One minute, passed as the timeout of every manager_.enableNetwork call in this class.
     */
    private static final long ENABLE_NETWORK_TIMEOUT_MILLIS = 1 * 60 * 1000;
    /**
     * 200 s, used when a session starts or the caller reads access points or begins a connect.
     */
    private static final long WATCHDOG_TIMEOUT_MILLIS = 200 * 1000;
    /**
     * 10 s, used once a connect attempt has ended in success or failure.
     */
    private static final long WATCHDOG_SHORT_TIMEOUT_MILLIS = 10 * 1000;
    private static final long WIFISCAN_SLEEP_MILLIS = 10000;
    /**
     * Guards only listener_, separately from the instance monitor, so setListener and
     * onChangeStatus do not wait on the synchronized methods.
     */
    private final Object listenerLock_ = new Object();
    /**
     * Written under the instance lock; getState and the timer tasks read it without that lock, so
     * it and the access points are volatile.
     */
    private volatile State state_ = State.IDLE;
    private Listener listener_;
    /**
     * Last access point that reached SUCCESS; it stays null until then, and RECOVER_FAIL then
     * carries null.
     */
    private volatile WiFiAccessPoint oldAccessPoint_;
    /**
     * Target of the most recent enableNetwork; it stays set after success, so onDisconnect sends
     * FINISH only before the first enableNetwork.
     */
    private volatile WiFiAccessPoint newAccessPoint_;
    private Timer watchdogTimer_;
    private WiFiManagerAdapter manager_;
    private Handler handler_;
    /**
     * Retries left for the current target; enableNetwork sets it to 3 and onErrorAuthenticating
     * sets it to 0.
     */
    int retryCount_;

    /**
     * コンストラクタ.
     *
     * @param handler
     *            ハンドラ
     * @param manager
     *            WiFiマネージャ
     */
    public WiFiConfigurator(Handler handler, WiFiManagerAdapter manager) {
        handler_ = handler;
        manager_ = manager;
    }

    /**
     * WiFi構成を開始する.<br/> <br/>
     * リスナーを登録し、スキャンを開始する.
     *
     * @throws RemoteException
     * @throws LockedException
     */
    public synchronized void start() throws RemoteException, LockedException {

        // If a listener call or startScan throws, the finally block clears both listeners and the
        // exception propagates before the watchdog starts; a false return from startScan still
        // counts as success here.
        boolean result = false;
        try {
            manager_.setOnConnectResultListener(this);
            manager_.setOnConnectChangeListener(this);
            manager_.startScan(-1);
            result = true;
        } finally {
            if (!result) {
                manager_.setOnConnectResultListener(null);
                manager_.setOnConnectChangeListener(null);
            }
        }

        startWatchdogTimer(WATCHDOG_TIMEOUT_MILLIS);
        return;
    }

    /**
     * WiFi構成を終了する.<br/> <br/>
     */
    public synchronized void stop() {
        // Detaches both listeners before stopping the scan, so no callback reaches this object
        // after stop. Any exception from stopScan, including LockedException or the adapter's
        // IllegalStateException, is caught, so stop always completes.
        stopWatchdogTimer();
        manager_.setOnConnectChangeListener(null);
        manager_.setOnConnectResultListener(null);
        try {
            manager_.stopScan();
        } catch (Exception e) {
            log.debug("");
        }
        return;
    }

    /**
     * ステートの取得
     *
     * @return ステート
     */
    public State getState() {
        // The volatile read skips the instance lock, so the value may change right after it is
        // returned.
        return state_;
    }

    /**
     * アクセスポイントの取得.<br/> <br/>
     *
     * @return アクセスポイント
     * @throws RemoteException
     */
    public synchronized List<WiFiAccessPoint> getAccessPoints()
            throws RemoteException {

        startWatchdogTimer(WATCHDOG_TIMEOUT_MILLIS);

        // Returns the list the adapter builds on each call.
        return manager_.getScanResults();
    }

    /**
     * BSSネットワークを起動する.<br/> <br/> アクセスポイントを指定しBSSネットワークを起動する. 終了はコールバックで通知される.
     *
     * @param ssid
     * @param bssid
     * @param password
     * @param security
     * @return true
     * @throws RemoteException
     */
    public synchronized boolean enableNetwork(final String ssid,
                                              String bssid, final String password,
                                              final WiFiSecurity security) throws RemoteException {
        // A non-null password is logged only as "****".
        log.trace(
                "enableNetwork in (SSID={}, bssid={}, pass={}, security={})",
                LoggerFactory.va(ssid, bssid, password == null ? null : "****", security));

        startWatchdogTimer(WATCHDOG_TIMEOUT_MILLIS);

        // Runs only when an SSID is given without a BSSID, and takes the first scan result whose
        // SSID matches exactly. For example, with results ("Home","aa") and ("Home","bb"), ssid
        // "Home" gives bssid "aa". With no match, bssid stays null.
        if (bssid == null && ssid != null) {
            List<WiFiAccessPoint> aps = manager_.getScanResults();
            for (WiFiAccessPoint ap : aps) {
                String apSSID = ap.getSSID();
                if (apSSID != null && apSSID.equals(ssid)) {
                    bssid = ap.getBSSID();
                    log.debug("Hit BSSID={}", bssid);
                    break;
                }
            }
        }

        // Each failure that reaches onConnectFail while the count is positive schedules one more
        // attempt. If every attempt fails, there are at most four before RECOVER_FAIL.
        retryCount_ = 3;
        newAccessPoint_ = new WiFiAccessPointImpl(ssid, password, security, bssid);
        // The state is set before WAIT is posted and before the timer fires, so the task and the
        // adapter callbacks see ENABLE_NETWORK.
        state_ = State.ENABLE_NETWORK;
        onChangeStatus(Status.WAIT, newAccessPoint_);

        // 1秒後に新しいアクセスポイントを有効にする
        final Timer timer = new Timer();
        // The connect runs on the new Timer's thread after 1000 ms, outside this lock. This method
        // returns true at once, and the outcome arrives only through the callbacks.
        timer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        // One task per timer: its thread ends with it.
                        timer.cancel();
                        log.debug("startBSSNetwork");
                        boolean ret = false;
                        try {
                            // newAccessPoint_ is read when the task runs, so a second
                            // enableNetwork within that second makes both tasks use the newer
                            // point.
                            ret = manager_.enableNetwork(newAccessPoint_,
                                    ENABLE_NETWORK_TIMEOUT_MILLIS);
                        } catch (Exception e) {
                            log.error("Failed to startBSSNetwork. err={}", e);
                        }
                        // Both a false return and an exception leave ret false and enter the same
                        // retry path as an adapter failure callback. That path takes the instance
                        // lock from this timer thread.
                        if (!ret) {
                            onConnectFail(newAccessPoint_.getSSID(),
                                    newAccessPoint_.getBSSID());
                        }
                    }
                }, 1000);
        log.trace("enableNetwork out (true)");
        return true;
    }

    /**
     * Already posted runnables keep the listener they captured. A null listener drops only
     * statuses raised later.
     */
    public void setListener(Listener listener) {
        synchronized (listenerLock_) {
            listener_ = listener;
        }
    }

    /**
     * onPause処理.
     */
    public void onPause() {
        // Only the watchdog stops here; the adapter listeners stay attached.
        stopWatchdogTimer();
    }

    /**
     * Connection-change events are accepted and ignored; only the result callbacks drive the
     * state.
     */
    public void onConnected(String ssid, String bssid, int networkId) {

    }

    @Override
    public void onDisconnected(String ssid, String bssid) {

    }

    @Override
    public synchronized void onConnectSuccess(String ssid, String bssid, int networkId) {

        log.trace("onConnectSuccess in (SSID={}, BSSID={})", ssid, bssid);

        // In ENABLE_NETWORK, success on the requested SSID gives SUCCESS, and success on any other
        // SSID gives RECOVER_FAIL with the previous point. The comparison uses the SSID only, not
        // the BSSID.
        switch (state_) {
            case ENABLE_NETWORK:
                if (ssid.equals(newAccessPoint_.getSSID())) {
                    startWatchdogTimer(WATCHDOG_SHORT_TIMEOUT_MILLIS);
                    try {
                        // A save failure, including LockedException when the service lock is not
                        // available, is only logged, and SUCCESS is still posted.
                        manager_.setAccessPoint(newAccessPoint_);
                    } catch (Exception e) {
                        log.warn("Failed to save AP. ({})", e.getMessage());
                    }
                    onChangeStatus(Status.SUCCESS, newAccessPoint_);
                    // The new point becomes the one that later recovery statuses report.
                    oldAccessPoint_ = newAccessPoint_;
                    state_ = State.IDLE;
                } else {
                    startWatchdogTimer(WATCHDOG_SHORT_TIMEOUT_MILLIS);
                    onChangeStatus(Status.RECOVER_FAIL, oldAccessPoint_);
                    state_ = State.IDLE;
                }
                break;
            // While reconnecting to the previous point, a match on its SSID gives RECOVER_SUCCESS.
            // Anything else, including no previous point, gives RECOVER_FAIL.
            case ENABLE_NETWORK_ON_FAIL:
                if (oldAccessPoint_ != null
                        && ssid.equals(oldAccessPoint_.getSSID())) {
                    startWatchdogTimer(WATCHDOG_SHORT_TIMEOUT_MILLIS);
                    onChangeStatus(Status.RECOVER_SUCCESS, oldAccessPoint_);
                    state_ = State.IDLE;
                } else {
                    startWatchdogTimer(WATCHDOG_SHORT_TIMEOUT_MILLIS);
                    onChangeStatus(Status.RECOVER_FAIL, oldAccessPoint_);
                    state_ = State.IDLE;
                }
                break;
            // In IDLE, a late or unrequested success is logged and ignored.
            default:
                log.debug("unknown state " + state_);
                break;
        }
        log.trace("onConnectSuccess out");
    }

    @Override
    public synchronized void onConnectFail(String ssid, String bssid) {

        log.trace("onConnectFail in (SSID={}, BSSID={})", ssid, bssid);

        // Example: with retryCount_ at 1, this logs remain=1 and sets the count to 0, so the next
        // failure takes the else branch.
        if (retryCount_ > 0) {
            log.debug("retry... remain={}", retryCount_);
            retryCount_--;

            // 1秒後に現在のステートに応じたアクセスポイントで再試行する
            final Timer timer = new Timer();
            // The retry picks its target from the state when it runs: the new point in
            // ENABLE_NETWORK, the old one in ENABLE_NETWORK_ON_FAIL. In IDLE no call is made and
            // ret stays false, so each further run uses up a retry until the default branch logs.
            timer.schedule(
                    new TimerTask() {

                        @Override
                        public void run() {
                            timer.cancel();
                            log.debug("startBSSNetwork(retry)");
                            boolean ret = false;
                            String ssid = null;
                            try {
                                switch (state_) {
                                    case ENABLE_NETWORK:
                                        ret = manager_.enableNetwork(newAccessPoint_,
                                                ENABLE_NETWORK_TIMEOUT_MILLIS);
                                        break;
                                    case ENABLE_NETWORK_ON_FAIL:
                                        ret = manager_.enableNetwork(oldAccessPoint_,
                                                ENABLE_NETWORK_TIMEOUT_MILLIS);
                                        break;
                                    default:
                                        log.error("unknown state " + state_);
                                        break;
                                }
                            } catch (Exception e) {
                                log.error("Failed to startBSSNetwork. err={}", e);
                            }
                            if (!ret) {
                                onConnectFail(ssid, bssid);
                            }
                        }
                    }
                    , 1000);
        } else {
            // With no retries left, both active states post RECOVER_FAIL with the previous point,
            // which may be null, and return to IDLE.
            switch (state_) {
                case ENABLE_NETWORK:
                    startWatchdogTimer(WATCHDOG_SHORT_TIMEOUT_MILLIS);
                    onChangeStatus(Status.RECOVER_FAIL, oldAccessPoint_);
                    state_ = State.IDLE;
                    break;
                case ENABLE_NETWORK_ON_FAIL:
                    startWatchdogTimer(WATCHDOG_SHORT_TIMEOUT_MILLIS);
                    onChangeStatus(Status.RECOVER_FAIL, oldAccessPoint_);
                    state_ = State.IDLE;
                    break;
                default:
                    log.error("unknown state " + state_);
                    break;
            }
        }

        log.trace("onConnectFail out");
    }

    @Override
    public synchronized void onErrorAuthenticating(String ssid, String bssid) {
        log.trace("onErrorAuthenticating in (SSID={} BSSID={})", ssid, bssid);
        // リトライせずに失敗として扱う
        retryCount_ = 0;
        // With the count at zero, this reentrant call goes straight to the final branch of
        // onConnectFail.
        onConnectFail(ssid, bssid);
        log.trace("onErrorAuthenticating out");
    }

    @Override
    public synchronized void onEnabledFail() {
        log.trace("onEnabledFail in");

        // Resets to IDLE without posting a status. A retry task that fires later finds IDLE.
        state_ = State.IDLE;

        log.trace("onEnabledFail out");
    }

    public synchronized void onDisconnect() {

        // アクセスポイントが存在しない場合、FINISHとする
        log.trace("onDissconnect in");
        // FINISH is posted only when idle and no enableNetwork call has ever set a target.
        if ((state_ == State.IDLE)
                && (newAccessPoint_ == null)) {
            onChangeStatus(Status.FINISH, null);
        }

        log.trace("onDissconnect out");
    }

    /**
     * 旧Networkを有効にする.<br/> <br/> 旧アクセスポイントが無い場合は親機モードに変更する.
     *
     * @throws LockedException
     * @throws RemoteException
     */
    private synchronized void enableOldNetwork() throws RemoteException,
            LockedException {
        // The state is set before the connect call, so a success callback that arrives during it
        // reads ENABLE_NETWORK_ON_FAIL. With no previous point, it switches to host AP mode
        // instead.
        if (oldAccessPoint_ != null) {
            state_ = State.ENABLE_NETWORK_ON_FAIL;
            manager_.enableNetwork(oldAccessPoint_, ENABLE_NETWORK_TIMEOUT_MILLIS);
        } else {
            state_ = State.IDLE;
            changeHostAPMode();
        }
    }

    /**
     * 親機モードに変更する.<br/> <br/>
     *
     * @throws LockedException
     * @throws RemoteException
     */
    private void changeHostAPMode() throws RemoteException, LockedException {
        manager_.startHostAP();
    }

    private void startWatchdogTimer(long delay) {
    }

    private void stopWatchdogTimer() {
        // The null check lets this run any number of times.
        if (watchdogTimer_ != null) {
            watchdogTimer_.cancel();
            watchdogTimer_ = null;
        }
    }

    /**
     * Reads the listener under its own lock, then posts outside that lock so the listener runs on
     * the Handler's looper. With no listener set, the status is dropped.
     */
    private void onChangeStatus(final Status status,
                                final WiFiAccessPoint accessPoint) {

        Listener listener = null;
        synchronized (listenerLock_) {
            listener = listener_;
        }

        if (listener != null) {

            final Listener target = listener;
            handler_.post(new Runnable() {

                @Override
                public void run() {
                    target.onChangeStatus(status, accessPoint);

                }
            });
        }
    }

    /**
     * ステート.<br/> <br/>
     */
    private enum State {
        /**
         * Internal progress of a connect attempt, kept separate from the Status values posted to
         * the listener.
         */
        IDLE, ENABLE_NETWORK, ENABLE_NETWORK_ON_FAIL
    }

}
