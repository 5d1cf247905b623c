/*
 * Wraps the platform WifiManager to add, prioritise, enable, disable and remove saved networks, to
 * read the current connection and to scan, and tracks one connection attempt at a time through
 * ConnectState. enableNetwork starts an attempt by marking CONNECTING and scheduling a timeout
 * message on handler_. Broadcasts fed to onBroadcastReceive then move the state to CONNECTED or
 * DISCONNECTED and report through the listeners, unless the timeout reaches handleMessage first
 * and reports failure. cancelEnableNetwork(int) switches back to an earlier network under
 * CANCEL_CONNECTING with its own timeout. The state, the target SSID/BSSID and messageId_ are
 * shared by callers, the receiver and the handler, and the transitions change them under the
 * instance lock while listeners run outside it.
 */
package jp.co.evvorix.toto.tvf.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.List;

import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

/**
 * Wi-Fi接続を制御します。
 */
public class WiFiControl {
    private static final Logger logger = LoggerFactory
            .getLogger(WiFiControl.class);

    /** Wi-Fiの接続状態。 */
    public enum ConnectState {
        UNKNOWN, // 不明。
        DISCONNECTED, // 切断中。
        CONNECTING, // 接続中。
        CONNECTED, // 接続完了。
        /**
         * Entered only by cancelEnableNetwork(int) after the reconnect to the earlier network
         * succeeds; its outcome goes to OnConnectChangeListener, not to OnConnectResultListener.
         */
        CANCEL_CONNECTING
        // 接続キャンセル中。
    }

    /**
     * Used only to register and unregister broadcastReceiver_.
     */
    private Context context_;
    private WifiManager manager_;

    private OnConnectResultListener onConnectResultListener_;
    private OnConnectChangeListener onConnectChangeListener_;
    private OnScanResultsAvailableListener onScanResultsAvailableListener_;
    /**
     * Set by a SUPPLICANT_STATE_CHANGED broadcast carrying ERROR_AUTHENTICATING, and cleared only
     * when enableNetwork or cancelEnableNetwork(int) starts a new attempt; it decides whether a
     * DISCONNECTED ends an attempt and which failure callback the timeout uses.
     */
    private boolean errorAuthenticating_;
    /**
     * Starts as UNKNOWN; the attempt methods, the network-state branch of the receiver and the
     * handler change it while holding the instance lock.
     */
    private ConnectState connectState_;
    /**
     * SSID of the current attempt without surrounding quotes; it is compared against the live
     * SSID, with its quotes stripped, when CONNECTED arrives, so enableNetwork callers pass it
     * unquoted.
     */
    private String ssid_;
    /**
     * BSSID taken from the saved configuration of the attempt; when it is null the BSSID check on
     * CONNECTED is skipped.
     */
    private String bssid_;
    /**
     * Generation counter used as Message.what for the timeout; each new attempt increments it, so
     * handleMessage drops any message whose what differs. Example: after two enableNetwork calls
     * it is 2, and a leftover message 1 is ignored.
     */
    private int messageId_ = 0;

    /**
     * コンストラクタ。
     * 
     * @param context
     */
    public WiFiControl(Context context) {
        logger.debug("construct WiFiControl");

        this.context_ = context;
        manager_ = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        errorAuthenticating_ = false;
        connectState_ = ConnectState.UNKNOWN;
    }

    /**
     * Wi-Fi接続完了通知Listener。
     */
    public interface OnConnectResultListener {
        /**
         * Wi-Fi接続完了時に呼び出されます。
         * 
         * @param ssid
         *            接続できたSSID。
         * @param bssid
         *            接続できたBSSID。
         * @param networkId
         *            NetworkID.
         */
        public void onConnectSuccess(String ssid, String bssid, int networkId);

        /**
         * Wi-Fi接続失敗時に呼び出されます。
         * 
         * @param ssid
         * @param bssid
         */
        public void onConnectFail(String ssid, String bssid);

        /**
         * 認証エラーでWi-Fi接続失敗時に呼び出されます。
         * 
         * @param ssid
         * @param bssid
         */
        public void onErrorAuthenticating(String ssid, String bssid);
    }

    /**
     * Wi-Fiの接続、切断を通知Listener。
     */
    public interface OnConnectChangeListener {
        /**
         * Wi-Fiが接続された時に呼び出されます。
         * 
         * @param ssid
         *            接続できたSSID。
         * @param bssid
         *            接続できたBSSID。
         * @param networkId
         *            NetworkID.
         */
        public void onConnected(String ssid, String bssid, int networkId);

        /**
         * Wi-Fiが切断された時に呼び出されます。
         * 
         * @param ssid
         * @param bssid
         */
        public void onDisconnected(String ssid, String bssid);
    }

    /**
     * スキャン結果通知Listener。
     */
    public interface OnScanResultsAvailableListener {
        /**
         * スキャンが終了したときに呼び出されます。
         * 
         * @param results
         *            スキャン結果リスト。
         */
        public void onAvailScanResults(List<ScanResult> results);
    }

    /**
     * Wi-F接続完了通知Listenerを設定します。 ここで通知するリスナーは1つだけしか設定できません。
     * 
     * @param listener
     */
    public void setConnectResultListener(OnConnectResultListener listener) {
        // Replaces any earlier listener; passing null turns these callbacks off, because every
        // place that reads a listener checks it for null first.
        onConnectResultListener_ = listener;
    }

    /**
     * Wi-Fi接続切断の通知Listenerを設定します。 ここで通知するリスナーは1つだけしか設定できません。
     * 
     * @param listener
     */
    public void setConnectChangeListener(OnConnectChangeListener listener) {
        onConnectChangeListener_ = listener;
    }

    /**
     * スキャン結果通知Listenerを設定します。 ここで通知するリスナーは1つだけしか設定できません。
     * 
     * @param listener
     */
    public void setScanResultsAvailableListener(
            OnScanResultsAvailableListener listener) {
        onScanResultsAvailableListener_ = listener;
    }

    /**
     * WEPかWPAなどのセキュリティを取得します
     * 
     * @param capabilities
     *            ScanResult#capabilities
     * @return
     */
    public static WiFiSecurity getSecurity(String capabilities) {
        // The checks run in order, so the two PSK markers win over WEP, and both map to WPA.
        // Example: "[WPA2-PSK-CCMP][ESS]" gives WPA, "[WEP][ESS]" gives WEP, and "[ESS]" or any
        // string holding none of the three substrings gives NONE. A null argument throws
        // NullPointerException.
        if (capabilities.contains("WPA2-PSK")) {
            return WiFiSecurity.WPA;
        } else if (capabilities.contains("WPA-PSK")) {
            return WiFiSecurity.WPA;
        } else if (capabilities.contains("WEP")) {
            return WiFiSecurity.WEP;
        }
        return WiFiSecurity.NONE;
    }

    /**
     * Wi-Fiが有効か否かを返却します。
     * 
     * @return 有効: true. 無効: false.
     */
    public boolean isEnabled() {
        return manager_.isWifiEnabled();
    }

    /**
     * Wi-Fiの有効、無効を設定します。
     * 
     * @param enabled
     *            true. 有効。 false. 無効。
     * @return Wi-Fiの状態設定を変更要求した結果を返却します。 true. 変更要求成功。
     *         false. 変更要求失敗。
     */
    public boolean setEnabled(boolean enabled) {
        // Returns only whether the request was accepted; the platform switches Wi-Fi
        // asynchronously, so isEnabled and getState show the new state later.
        return manager_.setWifiEnabled(enabled);
    }

    /**
     * Wi-Fiの状態を取得します。
     * 
     * @return Wi-Fiの状態。
     */
    public int getState() {
        // Returns one of WifiManager's WIFI_STATE_ constants, not a ConnectState.
        return manager_.getWifiState();
    }

    /**
     * Wi-Fiの接続情報を取得します。
     * 
     * @return 接続情報を返却します。 情報が取得できな場合はnullが返却されます。
     * @see WifiManager#getConnectionInfo()
     */
    public WifiInfo getConnectionInfo() {
        return manager_.getConnectionInfo();
    }

    /**
     * 接続中のSSIDを取得します。
     * 
     * @return 接続中のSSID。
     */
    public String getConnectionSSID() {
        String ret;
        WifiInfo wifiInfo = manager_.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        // The SSID is returned as WifiInfo reports it, which may be wrapped in double quotes;
        // getSSIDWithoutDoubleQuotes strips them where comparisons need that.
        ret = wifiInfo.getSSID();
        logger.debug("getConnectionSSID " + ret);
        return ret;
    }

    /**
     * 接続中のBSSIDを取得します。
     * 
     * @return 接続中のBSSID。
     */
    public String getConnectionBSSID() {
        String ret;
        WifiInfo wifiInfo = manager_.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        ret = wifiInfo.getBSSID();
        return ret;
    }

    /**
     * 接続中のIPアドレスを取得します。
     * 
     * @return 接続中のIPアドレス。
     */
    public String getConnectionIPAddress() {
        String ret = null;
        int ip;
        WifiInfo wifiInfo = manager_.getConnectionInfo();
        if (wifiInfo == null) {
            return null;
        }
        ip = wifiInfo.getIpAddress();
        logger.debug("getConnectionIPAdderss " + ip);
        ret = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
                (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        return ret;
    }

    /**
     * スキャンを開始します。
     * 
     * @return true: 成功, false: 失敗。
     */
    public boolean startScan() {
        // Only CONNECTING blocks the scan; CANCEL_CONNECTING and the other states still scan. The
        // results arrive later through SCAN_RESULTS_AVAILABLE_ACTION to the scan listener.
        if (connectState_ == ConnectState.CONNECTING) {
            // Wi-Fi接続処理中はスキャンを行わない。
            logger.debug("don't startScan on CONNECTING");
            return false;
        }
        return manager_.startScan();
    }

    /**
     * 指定したSSIDに対応したWifiConfigurationを返却します。
     * 
     * @param ssid
     * @return ssidが示すWifiConfiguration.
     */
    public WifiConfiguration getConfiguredNetworks(String ssid) {
        List<WifiConfiguration> list = manager_.getConfiguredNetworks();
        if (list != null) {
            // Saved SSIDs are stored in double quotes, the same form setConfiguration writes, so
            // the argument is quoted before comparing. Example: "Home" is matched against
            // "\"Home\"". The first matching entry is returned.
            ssid = new StringBuilder().append('"').append(ssid).append('"')
                    .toString();
            for (WifiConfiguration entry : list) {
                if (entry.SSID != null && entry.SSID.equals(ssid)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * 指定したnetworkIDに対応したWifiConfigurationを返却します。
     * 
     * @param networkID
     * @return networkIDが示すWifiConfiguration.
     */
    public WifiConfiguration getConfiguredNetworks(int networkID) {
        List<WifiConfiguration> list = manager_.getConfiguredNetworks();
        // No list while Wi-Fi is disabled: nothing matches.
        if (list != null) {
            for (WifiConfiguration entry : list) {
                if (entry.networkId == networkID) {
                    return entry;
                }
            }
        }
        return null;
    }

    public int getLastPriority() {
        // Starting at 0 means negative priorities never count, and an empty or unavailable list
        // yields 0.
        int lastPriority = 0;
        List<WifiConfiguration> list = manager_.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration entry : list) {
                if (entry.priority > lastPriority) {
                    lastPriority = entry.priority;
                }
            }
        }
        return lastPriority;
    }

    /**
     * Wi-Fiのネットワーク設定一覧をログに出力します。
     */
    public void logConfiguredNetworks() {
        List<WifiConfiguration> list = manager_.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration entry : list) {
                logger.debug(entry.toString());
            }
        }
    }

    /**
     * Wi-Fiのネットワークを有効化します。
     * 
     * @param networkID
     * @return true: 有効化成功。 false: 有効化失敗。
     */
    public synchronized boolean enableNetwork(String ssid, int networkID,
            long timeout) {
        logger.debug("enableNetwork: {} {}", networkID, timeout);
        WifiConfiguration info = null;

        // A negative id skips the lookup, so info stays null and the method returns false without
        // touching Wi-Fi.
        if (0 <= networkID) {
            info = getConfiguredNetworks(networkID);
        }
        if (info == null) {
            logger.debug("Not found WifiConfiguration: {}", networkID);
            return false;
        }
        // Passing true asks the platform to disable the other saved networks, which leaves this
        // one as the only candidate.
        if (!manager_.enableNetwork(networkID, true)) {
            logger.debug("enable network fail: {}", networkID);
            return false;
        }
        // Dropping the current link and then reconnecting makes the supplicant associate with the
        // newly enabled network now rather than staying on the old link.
        manager_.disconnect();
        if (manager_.reconnect() == false) {
            logger.debug("reconnect fail: {}", networkID);
            return false;
        }

        // The fields change only after every platform call has succeeded; on an earlier false
        // return, the state and any pending timeout from before stay as they were.
        ssid_ = ssid;
        bssid_ = info.BSSID;
        errorAuthenticating_ = false;
        connectState_ = ConnectState.CONNECTING;
        // Every pending timeout of the old generation is removed before the counter moves on, and
        // one timeout is scheduled for the new generation. Example: with messageId_ 3 and a queued
        // message 3, that message is removed, the counter becomes 4, and message 4 fires after
        // timeout ms unless a matching CONNECTED or an authentication-error DISCONNECTED arrives
        // first.
        while (handler_.hasMessages(messageId_)) {
            handler_.removeMessages(messageId_);
        }
        messageId_++;
        handler_.sendEmptyMessageDelayed(messageId_, timeout);

        logger.info("Wifi reconnect. ({})", ssid_);
        return true;
    }

    /**
     * Wi-Fi接続処理を停止します。
     */
    public synchronized void stopConnecting() {
        // Acts only during an attempt or a cancel; in any other state it does nothing.
        if (connectState_ == ConnectState.CONNECTING
                || connectState_ == ConnectState.CANCEL_CONNECTING) {
            handler_.removeMessages(0);
            // With DISCONNECTED set here, a timeout message that still fires later reaches
            // handleMessage in neither attempt state and reports nothing.
            connectState_ = ConnectState.DISCONNECTED;
            manager_.disconnect();
            // The listener is captured under the lock and posted to handler_, so
            // onDisconnected(null, null) runs later on the handler's thread, after this lock is
            // released.
            final OnConnectChangeListener listener = onConnectChangeListener_;
            if (listener != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        listener.onDisconnected(null, null);
                    }
                };
                handler_.post(runnable);
            }
        }
    }

    /**
     * Wi-Fi接続処理を失敗。
     */
    public synchronized void cancelEnableNetwork() {
        // Disables every saved network and then ends the attempt through stopConnecting, which
        // takes the same lock again; Java locks are reentrant, so this cannot block. In other
        // states only a log line is written.
        if (connectState_ == ConnectState.CONNECTING) {
            disableAllNetwork();
            stopConnecting();
        } else {
            logger.info("Failed to cancel enableNetwork. (Invalid state. {})",
                    connectState_);
        }
    }

    /**
     * Wi-Fi接続キャンセル処理を行います。
     * 
     * @param recoverNetworkID
     *            キャンセル時の直前のNetwork ID。
     * */
    public synchronized void cancelEnableNetwork(int recoverNetworkID) {
        logger.trace("cancelEnableNetwork in {}", recoverNetworkID);
        if (connectState_ == ConnectState.CONNECTING) {
            // Every early return inside the try still passes through finally with isCanceled
            // false, which disables all networks and stops the attempt; only the full path that
            // reconnects to recoverNetworkID sets isCanceled.
            boolean isCanceled = false;
            WifiConfiguration info = null;
            try {
                if (recoverNetworkID < 0) {
                    logger.info(
                            "Failed to cancel enableNetwork. (Invalid NetworkID. {})",
                            recoverNetworkID);
                    return;
                }

                info = getConfiguredNetworks(recoverNetworkID);
                if (info == null) {
                    logger.info(
                            "Failed to cancel enableNetwork. (WifiConfiguration not found. {})",
                            recoverNetworkID);
                    return;
                }
                // The same enable, disconnect and reconnect order as enableNetwork, aimed at the
                // network to go back to.
                if (!manager_.enableNetwork(recoverNetworkID, true)) {
                    logger.info(
                            "Failed to cancel enableNetwork. (enable network faild. {})",
                            recoverNetworkID);
                    return;
                }
                manager_.disconnect();
                if (manager_.reconnect() == false) {
                    logger.info(
                            "Failed to cancel enableNetwork. (reconnect faild. {})",
                            recoverNetworkID);
                    return;
                }

                logger.info("Wifi reconnect for cancel. ({})", recoverNetworkID);
                isCanceled = true;
            } finally {
                // Pending timeouts of the current generation are cleared on both outcomes before
                // anything else is decided.
                while (handler_.hasMessages(messageId_)) {
                    handler_.removeMessages(messageId_);
                }
                if (isCanceled) {
                    // info is non-null whenever isCanceled is true. The saved SSID is quoted, so
                    // the quotes are stripped to fit the unquoted comparison in
                    // onBroadcastReceive; a saved SSID without quotes becomes null here.
                    ssid_ = getSSIDWithoutDoubleQuotes(info.SSID);
                    bssid_ = info.BSSID;
                    errorAuthenticating_ = false;
                    // From here a matching CONNECTED broadcast reports onConnected; if none
                    // arrives within the 30000 ms (30 second) timeout, handleMessage reports
                    // onDisconnected to the change listener.
                    connectState_ = ConnectState.CANCEL_CONNECTING;
                    messageId_++;
                    handler_.sendEmptyMessageDelayed(messageId_, 30000);
                } else {
                    disableAllNetwork();
                    stopConnecting();
                }
            }
        } else {
            logger.info("Failed to cancel enableNetwork. (Invalid state. {})",
                    connectState_);
        }
        logger.trace("cancelEnableNetwork out");
    }

    /**
     * すべてのDisableに設定します。
     */
    public void disableAllNetwork() {
        logger.trace("disableAllNetwork in");
        // Disables without removing, so the entries stay saved and a later enableNetwork call can
        // turn any of them on again.
        List<WifiConfiguration> list = manager_.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration info : list) {
                if (0 <= info.networkId) {
                    logger.debug("disable ID={}, SSID={}", info.networkId, info.SSID);
                    manager_.disableNetwork(info.networkId);
                }
            }
        }
        logger.trace("disableAllNetwork out");
    }

    /**
     * Wi-Fiを切断します。
     */
    public void disconnect() {
        manager_.disconnect();
    }

    /**
     * Wi-Fiネットワーク設定をします。
     * 
     * @param configuration
     *            設定を入れるインスタンス。
     * @param ssid
     *            SSID。
     * @param password
     *            パスワード。
     * @param security
     *            セキュリティ種別。
     */
    private void setConfiguration(WifiConfiguration configuration, String ssid,
            String bssid, String password, WiFiSecurity security) {
        logger.trace("setConfiguration in {} {} {}, {}", configuration, ssid,
                bssid, security);

        // The quoted form is the one that getConfiguredNetworks(String) and
        // removeAllNetwork(String, String) search for.
        configuration.SSID = new StringBuilder().append('"').append(ssid)
                .append('"').toString();
        // Marked hidden, so the network is probed for even when its SSID is not broadcast.
        configuration.hiddenSSID = true;
        configuration.status = WifiConfiguration.Status.ENABLED;
        logger.info("ssid={}", configuration.SSID);

        // A null or empty BSSID leaves the BSSID field of the new configuration untouched.
        if (bssid != null && 0 < bssid.length()) {
            configuration.BSSID = bssid;
        }

        switch (security) {
        case WPA:
            configuration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            // A string of exactly 64 hex digits passes through unquoted as a raw pre-shared key,
            // and anything else is quoted as a passphrase. Example: "password123" is stored as
            // "\"password123\"".
            if (password != null && password.matches("[0-9A-Fa-f]{64}")) {
                configuration.preSharedKey = password;
            } else {
                configuration.preSharedKey = new StringBuilder()
                        .append('"')
                        .append(password)
                        .append('"')
                        .toString();
            }
            logger.info("wpa_key set");
            break;
        case WEP:
            // WEP uses no key management, allows both open and shared authentication, and clears
            // any PSK.
            configuration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            configuration.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            configuration.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            configuration.preSharedKey = null;

            if (password != null) {
                int len = password.length();
                // 10, 26 or 58 hex digits are 5, 13 or 29 bytes, which are raw key lengths; such
                // keys are stored unquoted, and any other value is quoted as text. Example:
                // "12345ABCDE" stays as given, while "abcde" becomes "\"abcde\"".
                if ((len == 10 || len == 26 || len == 58)
                        && password.matches("[0-9A-Fa-f]*")) {
                    configuration.wepKeys[0] = password;
                } else {
                    configuration.wepKeys[0] = new StringBuilder().append('"')
                            .append(password).append('"').toString();
                }
            } else {
                // A null password becomes a quoted empty key.
                configuration.wepKeys[0] = "\"\"";
            }

            // Key slot 0 is the only one filled above, so it is the slot chosen for sending.
            configuration.wepTxKeyIndex = 0;
            logger.info("wep_key set");
            break;
        case NONE:
            // An open network with no key.
            configuration.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.NONE);
            logger.info("no key");
            break;
        }

        logger.trace("setConfiguration out");
    }

    /**
     * Wi-Fiのネットワーク追加とネットワークの有効化をします。
     * 
     * @param ssid
     *            SSID。
     * @param bssid
     *            BSSID。
     * @param password
     *            パスワード。
     * @param security
     *            セキュリティ種別。
     * @return NetworkID。
     */
    public int addNetwork(String ssid, String bssid, String password,
            WiFiSecurity security) {
        logger.trace("addNetwork in");

        int networkID = -1;
        WifiConfiguration configuration = new WifiConfiguration();
        setConfiguration(configuration, ssid, bssid, password, security);

        // The platform returns the new id, or a negative value on failure, which this method
        // reports as -1.
        networkID = manager_.addNetwork(configuration);
        logger.debug("netowrkID: " + networkID);
        if (networkID < 0) {
            logger.debug("add network fail: " + ssid);
            return -1;
        } else {
            // The false argument enables this network without disabling the others, unlike
            // enableNetwork, so adding alone does not switch away from the current network.
            if (!manager_.enableNetwork(networkID, false)) {
                logger.debug("enable network fail: " + ssid);
                return -1;
            }
        }

        // Gives the new network a priority above every other saved entry.
        updateLastPriority(networkID);

        logger.trace("addNetwork out {}", networkID);
        return networkID;
    }

    /**
     * 指定したネットワークのpriorityを設定済みConfigurationの最大値より大きい値に更新します。
     * 最大値が100000を超える場合は、設定済みConfigurationのpriorityを0に戻します。
     * 
     * @param networkID
     */
    private void updateLastPriority(int networkID) {
        int lastPriority = 0;
        List<WifiConfiguration> list = manager_.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration entry : list) {
                if (entry.priority > lastPriority) {
                    lastPriority = entry.priority;
                }
            }
        }

        // Above 100000, every saved entry, the new one included, is reset to 0 before the new one
        // is set. Example: with priorities 3 and 7 the new network gets 8; with a highest value of
        // 100001 all entries go to 0 and the new one gets 100002.
        if (lastPriority > 100000) {
            list = manager_.getConfiguredNetworks();
            if (list != null) {
                for (WifiConfiguration entry : list) {
                    // Entries whose id is -1 are skipped.
                    if (entry.networkId != -1) {
                        updatePriority(entry.networkId, 0);
                    }
                }
            }
        }
        updatePriority(networkID, lastPriority+1);
    }

    private void updatePriority(int networkID, int priority) {
        // Sends a fresh configuration carrying only networkId and priority to updateNetwork; the
        // id it returns is not checked.
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.networkId = networkID;
        wifiConfig.priority = priority;
        manager_.updateNetwork(wifiConfig);
    }

    private void enableNetworks() {
        // Enables, with false, each saved entry whose status is not ENABLED, so none of them
        // disables the others; saveNetworks runs this before saveConfiguration.
        List<WifiConfiguration> list = manager_.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration wifiConf : list) {
                if (wifiConf.status != WifiConfiguration.Status.ENABLED) {
                    manager_.enableNetwork(wifiConf.networkId, false);
                }
            }
        }
    }

    private void saveNetworks() {
        enableNetworks();
        manager_.saveConfiguration();
    }

    /**
     * 指定した値を使用してWi-Fiのネットワーク設定情報を削除します。
     * 
     * @param exceptSSID
     * @param exceptBSSID
     */
    public void removeAllNetwork(String exceptSSID, String exceptBSSID) {
        logger.trace("removeAllNetwork in (exceptSSID={}, BSSID={})",
                exceptSSID, exceptBSSID);

        // Quoted to match the stored form. Example: "Home" keeps only the entry "\"Home\"". A null
        // exceptSSID keeps nothing.
        if (exceptSSID != null) {
            exceptSSID = new StringBuilder().append('"').append(exceptSSID)
                    .append('"').toString();
            // TODO exceptBSSID
        }

        List<WifiConfiguration> list = manager_.getConfiguredNetworks();
        if (list != null) {
            logger.debug("network configurations count={}", list.size());
            for (WifiConfiguration info : list) {
                logger.debug("remove network: {} {}", info.SSID, info.BSSID);
                // A configured entry with a null SSID never matches, and is removed.
                if (exceptSSID != null && exceptSSID.equals(info.SSID)) {
                    continue;
                }
                // A failed removal is logged, and the loop goes on with the remaining entries.
                if (!manager_.removeNetwork(info.networkId)) {
                    logger.warn("remove network fail: {}", info.SSID);
                }
            }
        } else {
            logger.warn("Failed to get network configurations.");
        }

        logger.trace("removeAllNetwork out");
    }

    /**
     * 指定した値を使用してWi-Fiのネットワーク設定情報を削除します。
     * 
     * @param exceptNetworkID
     */
    public void removeAllNetwork(int exceptNetworkID) {
        logger.trace("removeAllNetwork in (exceptNetworkID={})",
                exceptNetworkID);

        List<WifiConfiguration> list = manager_.getConfiguredNetworks();
        if (list != null) {
            logger.debug("network configurations count={}", list.size());
            for (WifiConfiguration info : list) {
                // An id that no saved entry has, such as -1, removes every entry.
                if (info.networkId != exceptNetworkID) {
                    logger.debug("remove network: {} {}", info.SSID, info.BSSID);
                    if (!manager_.removeNetwork(info.networkId)) {
                        logger.warn("remove network fail: {}", info.SSID);
                    }
                } else {
                    logger.debug("skip remove network: {} {}", info.SSID,
                            info.BSSID);
                }
            }
        } else {
            logger.warn("Failed to get network configurations.");
        }

        logger.trace("removeAllNetwork out");
    }

    /**
     * Wi-Fiのネットワーク設定情報を検索条件なしにすべて削除します。
     */
    public void removeAllNetwork() {
        // A null SSID matches no entry, so every saved network is removed.
        removeAllNetwork(null, null);
    }

    /**
     * Wi-Fiのネットワーク設定情報を保存します。
     */
    public void saveConfiguration() {
        manager_.saveConfiguration();
    }

    /**
     * ブロードキャストレシーバを登録します。
     */
    public void registerBroadcastReceiver() {
        // These three actions drive onBroadcastReceive: scan results, network state changes and
        // supplicant errors. Without this registration an attempt ends only when its timeout
        // fires.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        context_.registerReceiver(broadcastReceiver_, filter);
    }

    /**
     * ブロードキャストレシーバを解除します。
     */
    public void unregisterBroadcastReceiver() {
        try {
            // Unregistering a receiver that is not registered throws; that exception and any other
            // are only logged, so this method can be called when nothing is registered.
            context_.unregisterReceiver(broadcastReceiver_);
        } catch (Exception e) {
            logger.info("unregisterReceiver exception: {}", e.getMessage());
        }
    }

    private BroadcastReceiver broadcastReceiver_ = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Forwards each intent to onBroadcastReceive on the thread the platform delivers it
            // on.
            onBroadcastReceive(context, intent);
        }
    };

    /**
     * ネットワーク状態変化時にブロードキャストが出たかチェックします。
     * 
     * @param context
     * @param intent
     */
    public void onBroadcastReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            logger.debug("SCAN_RESULTS_AVAILABLE_ACTION");
            // The scan listener is read under the lock but called outside it, with the list the
            // manager currently holds.
            final OnScanResultsAvailableListener listener;
            synchronized (this) {
                listener = onScanResultsAvailableListener_;
                if (listener == null) {
                    return;
                }
            }
            listener.onAvailScanResults(manager_.getScanResults());
        } else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            Runnable runnable;
            // Which listener hears CONNECTED or DISCONNECTED depends on connectState_: during an
            // attempt it is OnConnectResultListener, and otherwise OnConnectChangeListener. Every
            // other detailed state returns without changing anything, and each branch that breaks
            // has set runnable.
            NetworkInfo ni = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            synchronized (this) {
                logger.debug("NETWORK_STATE_CHANGED_ACTION: {} connectState_: {} ", ni.getDetailedState().toString() , connectState_.toString());
                if (connectState_ == ConnectState.CONNECTING) {
                    final OnConnectResultListener listener = onConnectResultListener_;
                    // With no result listener the broadcast is ignored and the state stays
                    // CONNECTING, so the pending timeout still ends the attempt.
                    if (listener == null) {
                        return;
                    }

                    NetworkInfo.DetailedState detailState = ni
                            .getDetailedState();
                    switch (detailState) {
                    case CONNECTED: {
                        // The WifiInfo extra can be missing, so the live connection info is the
                        // fallback; with neither, the SSID is null and the id is -1.
                        WifiInfo wifiInfo = intent
                                .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        final String ssid;
                        final int networkId;
                        if (wifiInfo == null) {
                            logger.warn("Failtd to get WifiInfo by intent.");
                            wifiInfo = getConnectionInfo();
                        }
                        if (wifiInfo != null) {
                            ssid = wifiInfo.getSSID();
                            networkId = wifiInfo.getNetworkId();
                        } else {
                            ssid = null;
                            networkId = -1;
                        }
                        final String bssid = intent
                                .getStringExtra(WifiManager.EXTRA_BSSID);
                        logger.debug("CONNECTED: {} {} {} {} {}", networkId,
                                ssid_, bssid_, ssid, bssid);
                        // The connection must be to the attempted SSID: the live SSID has its
                        // quotes stripped and is compared to ssid_, and any mismatch, including a
                        // live SSID without quotes that strips to null, leaves the attempt
                        // running.
                        if (!ssid_.equals(getSSIDWithoutDoubleQuotes(getConnectionSSID()))) {
                            return;
                        }
                        // The BSSID is compared only when both the attempt and the broadcast carry
                        // one.
                        if (bssid_ != null && bssid != null
                                && !bssid_.equals(bssid)) {
                            return;
                        }

                        // Cancelling the timeout here keeps handleMessage from also reporting a
                        // failure. The reported ssid comes straight from WifiInfo and may still
                        // carry quotes.
                        handler_.removeMessages(messageId_);
                        connectState_ = ConnectState.CONNECTED;
                        logger.debug("Last WifiInfo cleared.");
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                listener.onConnectSuccess(ssid, bssid, networkId);
                            }
                        };
                        break;
                    }
                    case DISCONNECTED: {
                        // enableNetwork itself calls disconnect before reconnect, so a
                        // DISCONNECTED can belong to the attempt; it ends the attempt only after
                        // an authentication error has been recorded.
                        if (!errorAuthenticating_) {
                            return;
                        }
                        handler_.removeMessages(messageId_);
                        connectState_ = ConnectState.DISCONNECTED;
                        // The values are copied under the lock so the callback reports this
                        // attempt even if a new attempt replaces the fields first.
                        final String ssid = ssid_;
                        final String bssid = bssid_;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                listener.onErrorAuthenticating(ssid, bssid);
                            }
                        };
                        break;
                    }
                    default:
                        return;
                    }
                } else if (connectState_ == ConnectState.CANCEL_CONNECTING) {
                    // Mirrors the attempt branch for a restore after a cancel, but reports through
                    // onConnected and onDisconnected.
                    final OnConnectChangeListener listener = onConnectChangeListener_;
                    if (listener == null) {
                        return;
                    }

                    NetworkInfo.DetailedState detailState = ni
                            .getDetailedState();
                    switch (detailState) {
                    case CONNECTED: {
                        WifiInfo wifiInfo = intent
                                .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        final String ssid;
                        final int networkId;
                        if (wifiInfo == null) {
                            logger.warn("Failtd to get WifiInfo by intent.");
                            wifiInfo = getConnectionInfo();
                        }
                        if (wifiInfo != null) {
                            ssid = wifiInfo.getSSID();
                            networkId = wifiInfo.getNetworkId();
                        } else {
                            ssid = null;
                            networkId = -1;
                        }
                        final String bssid = intent
                                .getStringExtra(WifiManager.EXTRA_BSSID);
                        logger.debug("CONNECTED: {} {} {} {} {}", ssid_,
                                bssid_, ssid, bssid, networkId);
                        if (!ssid_.equals(getSSIDWithoutDoubleQuotes(getConnectionSSID()))) {
                            return;
                        }
                        if (bssid_ != null && bssid != null
                                && !bssid_.equals(bssid)) {
                            return;
                        }

                        handler_.removeMessages(messageId_);
                        connectState_ = ConnectState.CONNECTED;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                listener.onConnected(ssid, bssid, networkId);
                            }
                        };
                        break;
                    }
                    case DISCONNECTED: {
                        if (!errorAuthenticating_) {
                            return;
                        }
                        handler_.removeMessages(messageId_);
                        connectState_ = ConnectState.DISCONNECTED;
                        final String ssid = ssid_;
                        final String bssid = bssid_;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                listener.onDisconnected(ssid, bssid);
                            }
                        };
                        break;
                    }
                    default:
                        return;
                    }
                } else {
                    // Outside an attempt or a cancel, every CONNECTED or DISCONNECTED is reported
                    // without SSID or BSSID checks and sets the state.
                    final OnConnectChangeListener listener = onConnectChangeListener_;
                    if (listener == null) {
                        return;
                    }

                    NetworkInfo.DetailedState detailState = ni
                            .getDetailedState();
                    switch (detailState) {
                    case CONNECTED: {
                        WifiInfo wifiInfo = intent
                                .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        final String ssid;
                        final int networkId;
                        if (wifiInfo == null) {
                            logger.warn("Failtd to get WifiInfo by intent.");
                            wifiInfo = getConnectionInfo();
                        }
                        if (wifiInfo != null) {
                            ssid = wifiInfo.getSSID();
                            networkId = wifiInfo.getNetworkId();
                        } else {
                            ssid = null;
                            networkId = -1;
                        }
                        final String bssid = intent
                                .getStringExtra(WifiManager.EXTRA_BSSID);

                        connectState_ = ConnectState.CONNECTED;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                listener.onConnected(ssid, bssid, networkId);
                            }
                        };
                        break;
                    }
                    case DISCONNECTED: {
                        // Read from the manager after the drop, so either value may be null.
                        final String ssid = getConnectionSSID();
                        final String bssid = getConnectionBSSID();

                        connectState_ = ConnectState.DISCONNECTED;
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                listener.onDisconnected(ssid, bssid);
                            }
                        };
                        break;
                    }
                    default:
                        return;
                    }
                }
            }
            // リスナーは synchronized ブロックの外側で呼び出す。
            runnable.run();
        } else if (action
                .equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            // A missing error extra reads as 0. Only ERROR_AUTHENTICATING sets the flag and this
            // branch never clears it, so it stays set until enableNetwork or
            // cancelEnableNetwork(int) resets it; the write happens without the lock.
            int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR,
                    0);
            logger.debug("SUPPLICANT_STATE_CHANGED_ACTION error: {}", error);
            if (error == WifiManager.ERROR_AUTHENTICATING) {
                errorAuthenticating_ = true;
            }
        }
    }

    private String getSSIDWithoutDoubleQuotes(String srcSSID) {
        String ret = null;
        String tmp;

        // The do/while(false) is a block that break can leave early, with ret still null.
        // Examples: "\"Home\"" gives "Home" and "\"\"" gives "", while "Home", "x" or null give
        // null.
        do {
            if (srcSSID == null) {
                break;
            }
            if (srcSSID.length() < 2) {
                break;
            }
            tmp = srcSSID;
            int bottom = tmp.length() - 1;
            if (!(tmp.charAt(0) == '"' && tmp.charAt(bottom) == '"')) {
                break;
            }
            ret = tmp.substring(1, bottom);
        } while (false);
        logger.debug("SSID: {}->{}", srcSSID, ret);
        return ret;
    }

    /**
     * Created with the no-argument constructor while the instance is being built, so it binds to
     * the Looper of the constructing thread, which must have one. Timeouts, handleMessage and the
     * runnable posted by stopConnecting all run on that thread.
     */
    private Handler handler_ = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            OnConnectResultListener resultlistener = null;
            OnConnectChangeListener changeListener = null;
            boolean errorAuthenticating = false;
            String ssid = null;
            String bssid = null;
            ConnectState currentState;
            synchronized (WiFiControl.this) {
                logger.debug("handleMessage {}", msg.what);
                // A message whose what is not the current messageId_ belongs to an earlier attempt
                // and is dropped.
                if (messageId_ != msg.what) {
                    logger.debug("old message. ({}, {})", msg.what, messageId_);
                    return;
                }

                // The state and listener are captured, and the state is set to DISCONNECTED, under
                // the lock before any callback. In CONNECTED, DISCONNECTED or UNKNOWN nothing
                // changes and nothing is called.
                currentState = connectState_;
                switch (connectState_) {
                case CONNECTING:
                    resultlistener = onConnectResultListener_;
                    connectState_ = ConnectState.DISCONNECTED;
                    // A recorded authentication error selects onErrorAuthenticating instead of
                    // onConnectFail.
                    errorAuthenticating = errorAuthenticating_;
                    ssid = ssid_;
                    bssid = bssid_;
                    break;
                case CANCEL_CONNECTING:
                    changeListener = onConnectChangeListener_;
                    // No restore arrived before the cancel timeout, and the change listener hears
                    // this as onDisconnected.
                    connectState_ = ConnectState.DISCONNECTED;
                    ssid = ssid_;
                    bssid = bssid_;
                    break;
                }
            }
            // リスナーは synchronized ブロックの外側で呼び出す。
            switch (currentState) {
            case CONNECTING:
                if (resultlistener != null) {
                    if (errorAuthenticating) {
                        resultlistener.onErrorAuthenticating(ssid, bssid);
                    } else {
                        resultlistener.onConnectFail(ssid, bssid);
                    }
                }
                break;
            case CANCEL_CONNECTING:
                if (changeListener != null) {
                    changeListener.onDisconnected(ssid, bssid);
                }
                break;
            }
        }
    };
}
