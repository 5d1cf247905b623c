/*
 * Tracks SPs and their lifecycle. Events from the manager service become VSPImpl objects kept in a
 * map keyed by SPID and are reported to the application's VSPManager.Listener. Join, leave,
 * disconnect and reconnect are posted to a Handler, so listener callbacks run on the looper thread
 * that created this object. Receive callbacks run on the calling thread and are routed straight to
 * the matching VSPImpl. The service interface arrives through onConnectService and is used without
 * a null check by joins and forced leaves. A join registers the VSP only when the listener accepts
 * it, and the service is told the outcome after each attempt.
 */
package jp.co.evvorix.toto.tvp;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.evvorix.toto.tvf.aroi.AROIController;
import jp.co.evvorix.toto.tvf.aroi.CommandID;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.ISKManagerAIDL;
import jp.co.evvorix.toto.tvp.api.VSP;
import jp.co.evvorix.toto.tvp.api.VSPManager;

/**
 * 接続管理、ライフサイクル管理
 *
 */
/*package*/ class VSPManagerImpl implements TVManagerSPEvent, VSPManager {

    private static final Logger log = LoggerFactory.getLogger("VSPManager");

    /**
     * Blank Response
     */
    private static final byte[] BLANK_RESPONSE = new byte[0];

    /** {@link ISKManagerAIDL}*/
    private ISKManagerAIDL manager_;
    /** {@link VSPManager.Listener} */
    private VSPManager.Listener listener_;

    /**
     * Passed to each VSPImpl so its AROI controller gets a context.
     */
    private Context context_;

    /** VSP管理マップ */
    private Map<Integer,VSP> vmt_ = null;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, so this object must be
     * built on a looper thread, and all posted lifecycle work runs there.
     */
    private Handler handler_ = new Handler();

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    public VSPManagerImpl(Context context) {
        context_ = context;
        // A concurrent map lets receive callbacks on the calling thread look up entries while
        // posted handler tasks add or remove them.
        vmt_ = new ConcurrentHashMap<Integer,VSP>();
    }

    /* (非 Javadoc)
     * @see jp.co.evvorix.toto.tvp.api.VSPManager#setListener(jp.co.evvorix.toto.tvp.api.VSPManager.Listener)
     */
    public void setListener(VSPManager.Listener listener){
        log.debug("setListener obj={}", listener);

        synchronized(this) {
            listener_ = listener;
        }
    }

    /* (非 Javadoc)
     * @see jp.co.evvorix.toto.tvp.api.VSPManager#forceLeave(jp.co.evvorix.toto.tvp.api.VSP)
     */
    public void forceLeave(VSP aVsp) {
        VSP vsp;
        int spid = aVsp.getSPID();

        log.debug("forceLeave, SPID={}",(((long)aVsp.getSPID())&0xFFFFFFFFL));

        // Removal happens immediately on the calling thread, not through the handler, and the
        // application listener is not notified.
        vsp = vmt_.remove(aVsp.getSPID());
        if(vsp != null) {
            log.debug("Remove VSP SPID={}", (((long)spid)&0xFFFFFFFFL));

            try {
                // A failure reported by the service is only logged; the entry stays removed.
                manager_.left(spid);
            } catch (Exception e) {
                log.warn("{}", e.getMessage());
            }
        } else {
            log.warn("VSP Not Found...   SPID={}", spid);
        }
    }


    /**
     * SPに接続しているVSPの一覧を取得
     *
     * @return VSPの一覧
     */
    public List<VSP> getVSPs() {
        // Returns a snapshot copy, so the caller can iterate while joins and leaves change the
        // map.
        return new ArrayList<VSP>(vmt_.values());
    }

    /**
     * The lock covers only posting the task; the join itself runs later on the handler thread.
     */
    public synchronized void onJoin(final int spid)
    {
        log.debug("onJoin, SPID={}", (((long)spid)&0xFFFFFFFFL));

        handler_.post(new Runnable() {

            @Override
            public void run() {

                boolean isSuccess = false;
                boolean isRejoin = false;

                try {
                    VSP vsp = null;
                    // With no listener set, isSuccess stays false, so the join is reported as
                    // failed and nothing is registered.
                    if( listener_ != null ) {

                        vsp = vmt_.get(spid);
                        // An SPID already in the map is treated as a rejoin, and the existing VSP
                        // object is refreshed and reused so references held by the application
                        // stay valid.
                        if( vsp == null ) {

                            isRejoin = false;
                            vsp = new VSPImpl(spid, manager_, context_);
                            isSuccess = listener_.onJoin(vsp);

                        } else {

                            isRejoin = true;
                            ((VSPImpl)vsp).refresh(manager_, context_);
                            isSuccess = listener_.onRejoin(vsp);
                        }
                    } else {
                        log.info("VSP.Listener is null.");
                    }

                    if( isSuccess ) {
                        log.info("SP JOIN Success SPID={}", (((long)spid)&0xFFFFFFFFL));
                        log.debug("Register VSP SPID={}", spid);
                        // Registered only after the listener accepts; a rejected rejoin leaves the
                        // existing entry in place.
                        vmt_.put(spid, vsp);
                    } else {
                        log.info("SP JOIN Failed SPID={}", (((long)spid)&0xFFFFFFFFL));
                    }

                } finally {
                    // In finally so the service learns the result even if a listener callback
                    // throws; isSuccess is then still false, and the exception continues after
                    // joined is sent.
                    try {
                        manager_.joined(spid, isSuccess, isRejoin);
                    } catch (RemoteException e) {
                        log.error("joined, RemoteException! ({})", e.getMessage());
                    } catch (IllegalArgumentException e) {
                        log.error("joined, IllegalArgumentException! ({})", e.getMessage());
                    }
                }
            }
        });

    }

    /**
     * Recieve of SP quit notification  (非 Javadoc)
     * @see jp.co.evvorix.toto.tvp.TVManagerSPEvent#onLeave(int)
     */
    public void onLeave(final int spid) {

        log.debug("onLeave, SPID={}",(((long)spid)&0xFFFFFFFFL));

        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Removed before the listener is notified, so receive calls arriving afterwards
                // for this SPID find no VSP.
                VSP vsp = vmt_.remove(spid);
                if(vsp != null) {

                    VSPManager.Listener l = listener_;
                    if( l != null ) {
                        l.onLeave(vsp);
                    }
                } else {
                    log.warn("VSP Not Found...   SPID={}", (((long)spid)&0xFFFFFFFFL));
                }
            }
        });
    }

    /**
     * Receive of SP disconnect notification
     */
    public void onDisconnect(final int spid) {
        log.debug("onDisconnect, SPID={}",(((long)spid)&0xFFFFFFFFL));

        handler_.post(new Runnable() {

            @Override
            public void run() {
                // Only looked up, not removed, so the entry is still there when onReconnect
                // arrives for the same SPID.
                VSP vsp = vmt_.get(spid);
                if(vsp != null) {
                    VSPManager.Listener l = listener_;
                    if( l != null ) {
                        l.onDisconnect(vsp);
                    }
                } else {
                    log.warn("VSP Not Found...   SPID={}", (((long)spid)&0xFFFFFFFFL));
                }
            }
        });
    }

    /**
     * Reporting Reconnection of SP
     */
    public void onReconnect(final int spid) {
        log.debug("onReconnect, SPID={}",(((long)spid)&0xFFFFFFFFL));

        handler_.post(new Runnable() {

            @Override
            public void run() {
                VSP vsp = vmt_.get(spid);
                if(vsp != null) {
                    VSPManager.Listener l = listener_;
                    if( l != null ) {
                        l.onReconnect(vsp);
                    }
                } else {
                    log.warn("VSP Not Found...   SPID={}", (((long)spid)&0xFFFFFFFFL));
                }
            }
        });
    }

    /**
     * Receipt of synchronous reception
     *
     * @param data Data to be received
     * @param isSecure Encryption is determined according to status of start.
     */
    public void onRecvSync(
            int spid, int context,
            byte[] data,
            boolean isSecure) {

        log.debug("onRecvSync, SPID={} Context={} isSecure={}", new Object[]{spid, context, isSecure});

        VSP vsp = vmt_.get(spid);
        if(vsp != null) {
            // The cast holds because onJoin is the only place that puts into the map, and it only
            // puts VSPImpl instances.
            VSPImpl vspImpl = (VSPImpl)vsp;
            vspImpl.notifyOnRecvSync(data, context, isSecure);
        } else {
            log.warn("VSP Not Found...   SPID={}", (((long)spid)&0xFFFFFFFFL));
        }
    }

    /**
     * Reception of asynchronous reception
     *
     * @param data Data to be received
     * @param isSecure Encryption is determined according to status of start.
     */
    public void onRecvAsync(
            int spid,
            byte[] data,
            boolean isSecure) {

        log.debug("onRecvAsync, SPID={}",(((long)spid)&0xFFFFFFFFL));

        VSP vsp = vmt_.get(spid);
        if(vsp != null) {
            VSPImpl vspImpl = (VSPImpl)vsp;
            vspImpl.notifyOnRecvAsync(data, isSecure);

        } else {
            log.warn("VSP Not Found...   SPID={}", (((long)spid)&0xFFFFFFFFL));
        }
    }

    /**
     * Receipt of synchronous AROI reception
     *
     * @param data AROI request data
     * @param isSecure Encryption is determined according to status of start.
     */
    public void onRecvSyncAROI(
            int spid, int context,
            byte[] data,
            boolean isSecure) {

        log.debug("onRecvSyncAROI, SPID={}, Context={}", new Object[]{(((long)spid)&0xFFFFFFFFL), context});

        VSP vsp = vmt_.get(spid);
        if(vsp != null) {
            VSPImpl vspImpl = (VSPImpl)vsp;
            vspImpl.notifyOnRecvSyncAROI(data, context, isSecure);
        } else {
            // A synchronous AROI request for an unknown SPID still gets a reply, an exception
            // header built below, so the SP is not left without a response.
            log.error("VSP Not Found...   SPID={}", (((long)spid)&0xFFFFFFFFL));

            // VSP未登録時はAROI例外ヘッダを返す
            byte[] ret = AROIController.createAROIExceptionHeader(CommandID.AROI_EXCEPTION_VSP_NOT_FOUND);

            try {
                // A null header is sent as an empty response; any failure is only logged.
                if( ret == null ) ret = BLANK_RESPONSE;
                manager_.sendSyncResponseAROI(spid, context,ret, isSecure);
            } catch (Exception e) {
                log.error("Failed to send AROI exception header... SPID={}, {}", (((long)spid)&0xFFFFFFFFL), e);
            }
        }
    }

    /**
     * Receive Asynchronous Reception
     *
     * @param data AROI Asynchronous Request Data
     * @param isSecure Encryption is determined according to status of start.
     */
    public void onRecvAsyncAROI(
            int spid,
            byte[] data,
            boolean isSecure) {

        log.debug("onRecvAsyncAROI, SPID={}",(((long)spid)&0xFFFFFFFFL));

        VSP vsp = vmt_.get(spid);
        if(vsp != null) {
            VSPImpl vspImpl = (VSPImpl)vsp;
            vspImpl.notifyOnRecvAsyncAROI(data, isSecure);
        } else {
            // Nothing is sent back because asynchronous AROI requests expect no reply.
            log.error("VSP Not Found...   SPID={}", (((long)spid)&0xFFFFFFFFL));
        }
    }

    /**
     * サービス接続時
     */
    public void onConnectService(ISKManagerAIDL aidl) throws RemoteException {
        log.trace("onConnectService in");
        // Must run before any posted join task or forceLeave, since both call manager_ directly.
        manager_ = aidl;
        log.trace("onConnectService out");
    }

    /**
     * サービス切断時
     */
    public void onDisconnectService() {
        // Nothing is released here; manager_ keeps its last value.
        log.trace("onDisconnectService in");
        log.trace("onDisconnectService out");
    }

    /**
     * サービス切断後
     */
    public void onDisconnectedService() {
        // Likewise no state changes; the map and the listener stay as they are.
        log.trace("onDisconnectedService in");
        log.trace("onDisconnectedService out");
    }

}
