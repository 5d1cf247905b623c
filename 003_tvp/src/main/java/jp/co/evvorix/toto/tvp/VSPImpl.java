/*
 * Represents one SP as a VSP handle. Outgoing data goes through a weakly held ISKManagerAIDL
 * sender tagged with the SPID, and incoming data arrives through the notify methods the manager
 * calls. Plain sync and async payloads go to the registered receive listener. AROI payloads are
 * dispatched to an AROIRViewController, whose object add and remove events are relayed to the OMT
 * change listener. For synchronous receipts the resulting bytes are sent back with the caller's
 * context. Listener fields are read and written under the instance lock, and callbacks run outside
 * it. refresh swaps in a new sender and controller and drops both listeners.
 */
package jp.co.evvorix.toto.tvp;

import android.content.Context;
import android.os.RemoteException;

import java.io.IOException;
import java.lang.ref.WeakReference;

import jp.co.evvorix.toto.tvf.aroi.AROIController;
import jp.co.evvorix.toto.tvf.aroi.IAROIResponder;
import jp.co.evvorix.toto.tvf.data.Bytes;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.ISKManagerAIDL;
import jp.co.evvorix.toto.tvp.api.VSP;

/**
 * {@link VSP}
 */
/*package*/ class VSPImpl implements VSP, IAROIResponder {

    private static final Logger log = LoggerFactory.getLogger("VSP");

    /**
     * Blank Response
     */
    private static final byte[] BLANK_RESPONSE = new byte[0];

    /** SPID */
    private final int spid_;

    /** SPID Log Formating.  */
    private final long SPID;

    /** VSPデータ送信先 {@link ISKManagerAIDL} */
    private WeakReference<ISKManagerAIDL> vspSender_ = null;

    /** 受信リスナ */
    private VSP.OnReceiveListener receiveListener_;

    /** AROIデータベース変更通知リスナ */
    private VSP.OnChangeOMTListener changeOmtListener_;

    /**AROIコントローラ*/
    private AROIRViewController aroiController_ = null;

    /**
     * コンストラクタ
     *
     * @param spid SPID
     * @param sender 送信先
     * @param context コンテキスト
     */
    public VSPImpl(int spid, ISKManagerAIDL sender, Context context) {
        spid_ = spid;
        // Widens the SPID to long without sign extension so logs show it unsigned; for example
        // spid -1 becomes 0xFFFFFFFF, logged as 4294967295 rather than -1.
        SPID = (((long)spid_)&0xFFFFFFFFL);

        // Held weakly, so once the sender is no longer strongly referenced elsewhere, get()
        // returns null and each send or response path below silently skips the transfer.
        vspSender_ = new WeakReference<ISKManagerAIDL>(sender);

        aroiController_ = new AROIRViewController();
        aroiController_.setContext(context);
        // Field initializers run before this constructor body, so omtListener_ is already set
        // here; it forwards controller events to whichever OnChangeOMTListener is current when the
        // event occurs.
        aroiController_.setOMTListener(omtListener_);
        // Registers this object as the controller's responder so AROI data produced by the
        // controller can be sent back through this VSP's sender.
        aroiController_.setAROIResoponder(this);
    }

    /**
     * 再参加時に送信先とAROIコントローラを作り直し、リスナを解除する
     *
     * @param sender 送信先
     * @param context コンテキスト
     */
    public void refresh(ISKManagerAIDL sender, Context context) {
        vspSender_ = new WeakReference<ISKManagerAIDL>(sender);
        // A new controller replaces the previous one, so any state held in the old controller is
        // not carried into the rejoined session.
        aroiController_ = new AROIRViewController();
        aroiController_.setContext(context);
        aroiController_.setOMTListener(omtListener_);
        aroiController_.setAROIResoponder(this);

        // Both listeners are cleared, so incoming plain data and OMT events are dropped until they
        // are set again; the manager calls onRejoin right after refresh, where that can be done.
        synchronized(this) {
            changeOmtListener_ = null;
            receiveListener_ = null;
        }
    }

    /**
     * SPID 取得
     *
     * @return SPID
     */
    public int getSPID() {
        log.debug("IVSP:getSPID, SPID={}", SPID);
        return spid_;
    }

    /**
     * 非同期のVSPデータ送信
     *
     *  SPに対して非同期にVSPデータを送信する。
     *
     * @param data 送信するVSPデータ
     * @param isSecure true の場合、セキュアな転送（暗号化等）を行う
     *
     * @throws IllegalArgumentException
     * @throws SecurityException
     * @throws RemoteException
     */
    public void sendAsync(byte[] data, boolean isSecure)
            throws IllegalArgumentException, SecurityException, RemoteException {
        log.debug("IVSP:sendAsync, SPID={} isSecure={}", new Object[]{SPID, isSecure});

        ISKManagerAIDL s = vspSender_.get();
        if( s != null ) {
            // A null payload is sent as a zero-length array; a RemoteException from the sender
            // propagates to the caller here, unlike on the AROI paths.
            if( data==null ) data = BLANK_RESPONSE;
            s.sendAsync(spid_, data, isSecure);
        }
    }

    /**
     * AROI非同期データ送信
     *
     * @param data 送信するAROIデータ（ヘッダ付き）
     * @param isSecure true の場合、セキュアな転送を行う
     *
     * @throws IOException
     */
    @Override
    public void sendAsyncAROI(byte[] data, boolean isSecure) throws IOException {
        log.debug("IVSP:sendAsyncAROI, SPID={} isSecure={}", new Object[]{SPID, isSecure});

        ISKManagerAIDL s = vspSender_.get();
        if( s != null ) {
            try {
                // Unlike sendAsync, a null payload is passed through unchanged; RemoteException is
                // wrapped in IOException to fit this method's signature.
                s.sendAsyncAROI(spid_, data, isSecure);
            } catch(RemoteException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * AROI同期応答送信
     *
     * @param aRoi 送信するAROIデータ
     * @param retId 応答先のコンテキスト
     * @param isSecure true の場合、セキュアな転送を行う
     *
     * @throws IOException
     */
    @Override
    public void sendSyncResponseAROI(byte[] aRoi, byte retId, boolean isSecure) throws IOException {
        ISKManagerAIDL s = vspSender_.get();
        if( s != null ) {
            try {
                // retId is passed as the context argument, which comes before the data in the
                // sender's parameter order.
                s.sendSyncResponseAROI(spid_, retId, aRoi, isSecure);
            } catch(RemoteException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     *  OnChangeOMTListener設定
     *
     *  リスナをセットする。
     *
     * @param listener
     */
    @Override
    public void setOnChangeOMTListener(final VSP.OnChangeOMTListener listener) {
        log.debug("setOnChangeOMTListener, SPID={}", SPID);
        synchronized(this) {
            changeOmtListener_ = listener;
        }
    }

    /**
     * 同期受信の通知
     *
     * @param recvData 　受信データ
     * @param context  コンテキスト
     * @param isSecure 　SP内暗号化されたデータ
     */
    public void notifyOnRecvSync(byte[] recvData,int context, boolean isSecure){
        VSP.OnReceiveListener l = null;
        synchronized(this) {
            // The listener is copied under the lock and invoked outside it, so a listener that
            // calls setOnReciveListener from its callback does not hold the lock during the
            // callback.
            l = receiveListener_;
        }
        if( l != null) {

            byte[] response = null;
            // The listener's return value becomes the sync response; with no listener set, no
            // response is sent at all.
            response = l.onReceiveSync(this, recvData, isSecure);

            ISKManagerAIDL s = vspSender_.get();
            if( s != null ) {

                try {
                    if( response == null ) response = BLANK_RESPONSE;
                    // A null response becomes an empty one; send failures are only logged and the
                    // method returns normally.
                    s.sendSyncResponse(spid_, context, response, isSecure);
                } catch(Exception e) {
                    log.error(
                            "Failed to send response to SP({}). ({})",
                            new Object[]{SPID, e.getMessage()});
                }
            }
        }
    }

    /**
     * 非同期受信の通知
     *
     * @param recvData 　受信データ
     * @param isSecure 　SP内暗号化されたデータ
     */
    public void notifyOnRecvAsync(byte[] recvData, boolean isSecure){
        VSP.OnReceiveListener l = null;
        synchronized(this) {
            l = receiveListener_;
        }
        if( l != null) {
            l.onReceiveAsync(this, recvData, isSecure);
        }
    }

    /**
     * AROI同期受信の通知
     *
     * @param recvData 　受信データ
     * @param context  コンテキスト
     * @param isSecure 　SP内暗号化されたデータ
     */
    public void notifyOnRecvSyncAROI(byte[] recvData,int context, boolean isSecure) {

        byte[] response = null;

        // The controller decodes the AROI request and builds the reply; this path does not depend
        // on any receive listener being set.
        response = aroiController_.dispatch( new Bytes(recvData) );

        ISKManagerAIDL s = vspSender_.get();
        if( s != null ) {

            try {
                if( response == null ) response = BLANK_RESPONSE;
                // A null reply is sent as an empty response; failures are logged, not thrown.
                s.sendSyncResponseAROI(spid_, context, response, isSecure);
            } catch(Exception e) {
                log.error(
                    "Failed to send AROI response to SP({}). ({})",
                    new Object[]{SPID, e.getMessage()});
            }
        }
    }

    /**
     * AROI非同期受信の通知
     *
     * @param recvData 　受信データ
     * @param isSecure 　SP内暗号化されたデータ
     */
    public void notifyOnRecvAsyncAROI(byte[] recvData, boolean isSecure) {
        // The dispatch result is discarded because an asynchronous AROI message gets no reply.
        aroiController_.dispatch( new Bytes(recvData) );
    }

    /**
     * リスナーの設定
     *
     *
     * @param listener　リスナー
     */
    @Override
    public void setOnReciveListener(VSP.OnReceiveListener listener) {

        synchronized(this) {
            receiveListener_ = listener;
        }
    }

    /**
     * AROIデータベースの変更通知の取得リスナ
     *
     */
    AROIController.OMTListener omtListener_ = new AROIController.OMTListener() {

        @Override
        public void onRemoveObject(Object object) {

            VSP.OnChangeOMTListener l = null;
            // Uses the same lock as setOnChangeOMTListener and refresh, so the read sees the
            // latest listener, including null after a refresh.
            synchronized(VSPImpl.this) {
                l = changeOmtListener_;
            }
            if( l != null) {
                l.onRemoveObject(object);
            }

        }

        @Override
        public void onAddObject(Object object) {
            VSP.OnChangeOMTListener l = null;
            synchronized(VSPImpl.this) {
                l = changeOmtListener_;
            }
            if( l != null) {
                l.onAddObject(object);
            }
        }
    };

}
