package jp.co.evvorix.toto.tvm.standin;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The smartphone side of the stand-in: a smartphone that reaches the app through the service as a
 * VSP of its SPID. It joins, sends and receives what a smartphone would.
 */
public class Smartphone {

    private final SKManagerPart manager_;
    public final int spid;
    private int nextSid_ = 1;
    private final List<boolean[]> joinAnswers_ = new ArrayList<boolean[]>();
    private boolean left_ = false;
    private final List<byte[]> received_ = new ArrayList<byte[]>();
    private final List<byte[]> receivedAROI_ = new ArrayList<byte[]>();
    private final Map<Integer, byte[]> responses_ = new ConcurrentHashMap<Integer, byte[]>();

    Smartphone(SKManagerPart manager, int spid) {
        manager_ = manager;
        this.spid = spid;
    }

    /** The code shown for pairing; getPairingAuthCode answers it while pairing is open. */
    public void offerAuthCode(String code) {
        manager_.setAuthCode(code);
    }

    /** Joins, or joins again once known: the app tells which. */
    public void join() throws RemoteException {
        manager_.listener().onJoin(spid);
    }

    public void disconnect() throws RemoteException {
        manager_.listener().onDisconnect(spid);
    }

    public void reconnect() throws RemoteException {
        manager_.listener().onReconnect(spid);
    }

    public void leave() throws RemoteException {
        manager_.listener().onLeave(spid);
    }

    public void sendAsync(byte[] data) throws RemoteException {
        manager_.listener().onRecvAsync(spid, data, false);
    }

    public void sendAsyncAROI(byte[] frame) throws RemoteException {
        manager_.listener().onRecvAsyncAROI(spid, frame, false);
    }

    /** Sends a sync request and returns its session id; {@link #response} gives the answer. */
    public int sendSync(byte[] data) throws RemoteException {
        int sid = newSid();
        manager_.listener().onRecvSync(spid, sid, data, false);
        return sid;
    }

    public int sendSyncAROI(byte[] frame) throws RemoteException {
        int sid = newSid();
        manager_.listener().onRecvSyncAROI(spid, sid, frame, false);
        return sid;
    }

    /** The app's answer to the sync request of this session id, or null while none came. */
    public byte[] response(int sid) {
        return responses_.get(sid);
    }

    /** Each joined(success, rejoin) that the app answered, oldest first. */
    public synchronized List<boolean[]> joinAnswers() {
        return new ArrayList<boolean[]>(joinAnswers_);
    }

    /** Whether the app made this smartphone leave (forced leave). */
    public synchronized boolean isLeft() {
        return left_;
    }

    /** Async data the app sent, oldest first. */
    public synchronized List<byte[]> received() {
        return new ArrayList<byte[]>(received_);
    }

    /** Async AROI frames the app sent, oldest first. */
    public synchronized List<byte[]> receivedAROI() {
        return new ArrayList<byte[]>(receivedAROI_);
    }

    private synchronized int newSid() {
        return nextSid_++;
    }

    synchronized void onJoined(boolean success, boolean rejoin) {
        joinAnswers_.add(new boolean[] { success, rejoin });
    }

    synchronized void onLeft() {
        left_ = true;
    }

    synchronized void onReceive(byte[] data, boolean aroi) {
        (aroi ? receivedAROI_ : received_).add(data);
    }

    void onResponse(int sid, byte[] data) {
        responses_.put(sid, data == null ? new byte[0] : data);
    }
}
