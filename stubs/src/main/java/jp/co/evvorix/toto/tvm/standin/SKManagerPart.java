package jp.co.evvorix.toto.tvm.standin;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jp.co.evvorix.toto.tvf.api.ActivationState;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.ISKManagerAIDL;
import jp.co.evvorix.toto.tvm.api.ISKManagerListenerAIDL;
import jp.co.evvorix.toto.tvm.api.SGStickInfoParcelable;

/**
 * The stand-in's ISKManagerAIDL: the session (started, finished, listener), pairing, the auto-run
 * application, activation, which always refuses, and the smartphones that join as VSPs.
 */
public class SKManagerPart extends Part {

    /** The property that names the package startAutoRunApplication starts. */
    public static final String AUTORUN_PACKAGE = "tvm.autorun.package";

    private volatile boolean finish_ = false;
    private int started_ = 0;
    private int finished_ = 0;
    private volatile ISKManagerListenerAIDL listener_ = null;
    private boolean pairing_ = false;
    private String authCode_ = null;
    private int activationStateError_ = AIDLResult.OK;
    private int stickInfoError_ = AIDLResult.ERR_ACTIVATION_NOREGIST;
    private final Map<Integer, Smartphone> phones_ = new ConcurrentHashMap<Integer, Smartphone>();

    SKManagerPart(ManagerServiceStandIn service) {
        super(service);
    }

    /** What isFinish answers: whether pausing the app ends its session. */
    public void setFinish(boolean finish) {
        finish_ = finish;
    }

    public synchronized int startedCount() {
        return started_;
    }

    public synchronized int finishedCount() {
        return finished_;
    }

    public boolean hasListener() {
        return listener_ != null;
    }

    public synchronized boolean isPairing() {
        return pairing_;
    }

    /** Makes getActivationState's answer fail with this code (OK answers again). */
    public synchronized void setActivationStateError(int code) {
        activationStateError_ = code;
    }

    /** The activation error that getSGStickInfo answers: one of -1201..-1209, never success. */
    public synchronized void setStickInfoError(int code) {
        if (code < AIDLResult.ERR_ACTIVATION_PARSE || code > AIDLResult.ERR_ACTIVATION_FAILED) {
            throw new IllegalArgumentException("not an activation error: " + code);
        }
        stickInfoError_ = code;
    }

    /** The smartphone of this SPID, as it joins the service. */
    public Smartphone smartphone(int spid) {
        Smartphone phone = phones_.get(spid);
        if (phone == null) {
            phone = new Smartphone(this, spid);
            phones_.put(spid, phone);
        }
        return phone;
    }

    synchronized void setAuthCode(String code) {
        authCode_ = code;
    }

    ISKManagerListenerAIDL listener() {
        ISKManagerListenerAIDL l = listener_;
        if (l == null) {
            throw new IllegalStateException("no app has set its listener");
        }
        return l;
    }

    @Override
    IBinder binderFor(final int handle) {
        return ManagerServiceStandIn.remote(new ISKManagerAIDL.Stub() {

            @Override
            public void started() {
                synchronized (SKManagerPart.this) {
                    started_++;
                }
            }

            @Override
            public void finished() {
                synchronized (SKManagerPart.this) {
                    finished_++;
                }
            }

            @Override
            public void setListener(ISKManagerListenerAIDL listener) {
                listener_ = (listener == null) ? null
                        : ISKManagerListenerAIDL.Stub.asInterface(ManagerServiceStandIn.remote(listener.asBinder()));
            }

            @Override
            public boolean isFinish() {
                return finish_;
            }

            @Override
            public void startPairing() {
                synchronized (SKManagerPart.this) {
                    pairing_ = true;
                }
            }

            @Override
            public void stopPairing() {
                synchronized (SKManagerPart.this) {
                    pairing_ = false;
                    authCode_ = null;
                }
            }

            @Override
            public String getPairingAuthCode() {
                synchronized (SKManagerPart.this) {
                    return pairing_ ? authCode_ : null;
                }
            }

            @Override
            public void startAutoRunApplication(int type, int[] error) {
                String pkg = service_.property.get(AUTORUN_PACKAGE);
                Intent intent = (pkg == null) ? null
                        : service_.context_.getPackageManager().getLaunchIntentForPackage(pkg);
                if (intent == null) {
                    setError(error, AIDLResult.ERR_UNKNOWN);
                    return;
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service_.context_.startActivity(intent);
                setError(error, AIDLResult.OK);
            }

            @Override
            public int getActivationState(int[] error) {
                synchronized (SKManagerPart.this) {
                    setError(error, activationStateError_);
                }
                return ActivationState.NOT_ACTIVATED;
            }

            @Override
            public SGStickInfoParcelable getSGStickInfo(int[] error) {
                synchronized (SKManagerPart.this) {
                    setError(error, stickInfoError_);
                }
                return null;
            }

            @Override
            public void joined(int spid, boolean success, boolean rejoin) {
                smartphone(spid).onJoined(success, rejoin);
            }

            @Override
            public void left(int spid) {
                smartphone(spid).onLeft();
            }

            @Override
            public void sendAsync(int spid, byte[] payload, boolean secure) {
                smartphone(spid).onReceive(payload, false);
            }

            @Override
            public void sendAsyncAROI(int spid, byte[] payload, boolean secure) {
                smartphone(spid).onReceive(payload, true);
            }

            @Override
            public void sendSyncResponse(int spid, int sid, byte[] payload, boolean secure) {
                smartphone(spid).onResponse(sid, payload);
            }

            @Override
            public void sendSyncResponseAROI(int spid, int sid, byte[] payload, boolean secure) {
                smartphone(spid).onResponse(sid, payload);
            }
        });
    }
}
