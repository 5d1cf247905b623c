package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;

import jp.co.evvorix.toto.tvc.ParentalControlResultCode;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.IParentalControlAIDL;

/**
 * Part of the stand-in for the device's manager service: its IParentalControlAIDL. It holds the
 * enabled flag, the level and the password. After MAX_TRIES wrong passwords in a row the password
 * is locked and tryAuthenticate answers -1001. setEnable, setPassword and setLevel answer -1001
 * while another client holds the lock, -101 unless the caller holds it, and -103 for an empty
 * password or a level outside 0..MAX_LEVEL.
 */
public class ParentalControlPart extends Part {

    /** Wrong passwords in a row that lock the password. */
    public static final int MAX_TRIES = 3;

    public static final int MAX_LEVEL = 20;

    private boolean enable_ = false;
    private int level_ = 0;
    private String password_ = "0000";
    private int wrongTries_ = 0;

    ParentalControlPart(ManagerServiceStandIn service) {
        super(service);
    }

    /** The password that tryAuthenticate takes ("0000" at first). */
    public synchronized void setPassword(String password) {
        password_ = password;
    }

    @Override
    IBinder binderFor(final int handle) {
        return ManagerServiceStandIn.remote(new IParentalControlAIDL.Stub() {

            @Override
            public boolean tryGetLock() {
                return ParentalControlPart.this.tryGetLock(handle);
            }

            @Override
            public void releaseLock() {
                ParentalControlPart.this.releaseLock(handle);
            }

            @Override
            public boolean isEnable() {
                synchronized (ParentalControlPart.this) {
                    return enable_;
                }
            }

            @Override
            public boolean isPasswordLocked() {
                synchronized (ParentalControlPart.this) {
                    return wrongTries_ >= MAX_TRIES;
                }
            }

            @Override
            public int getLevel() {
                synchronized (ParentalControlPart.this) {
                    return level_;
                }
            }

            @Override
            public int tryAuthenticate(String password, boolean[] result) {
                synchronized (ParentalControlPart.this) {
                    if (wrongTries_ >= MAX_TRIES) {
                        return AIDLResult.ERR_CONTROL_LOCKED;
                    }
                    boolean match = password_.equals(password);
                    wrongTries_ = match ? 0 : wrongTries_ + 1;
                    result[0] = match;
                    return AIDLResult.OK;
                }
            }

            @Override
            public int setEnable(boolean isEnable, int[] result) {
                synchronized (ParentalControlPart.this) {
                    if (isLockedFor(handle)) {
                        return AIDLResult.ERR_CONTROL_LOCKED;
                    }
                    if (!holdsLock(handle)) {
                        result[0] = ParentalControlResultCode.ERR_INVALID_SESSION;
                    } else {
                        enable_ = isEnable;
                    }
                    return AIDLResult.OK;
                }
            }

            @Override
            public int setPassword(String password, int[] result) {
                synchronized (ParentalControlPart.this) {
                    if (isLockedFor(handle)) {
                        return AIDLResult.ERR_CONTROL_LOCKED;
                    }
                    if (!holdsLock(handle)) {
                        result[0] = ParentalControlResultCode.ERR_INVALID_SESSION;
                    } else if (password == null || password.isEmpty()) {
                        // the library takes -103 for a refused password as for a refused level
                        result[0] = ParentalControlResultCode.ERR_INVALID_LEVEL;
                    } else {
                        password_ = password;
                    }
                    return AIDLResult.OK;
                }
            }

            @Override
            public int setLevel(int level, int[] result) {
                synchronized (ParentalControlPart.this) {
                    if (isLockedFor(handle)) {
                        return AIDLResult.ERR_CONTROL_LOCKED;
                    }
                    if (!holdsLock(handle)) {
                        result[0] = ParentalControlResultCode.ERR_INVALID_SESSION;
                    } else if (level < 0 || level > MAX_LEVEL) {
                        result[0] = ParentalControlResultCode.ERR_INVALID_LEVEL;
                    } else {
                        level_ = level;
                    }
                    return AIDLResult.OK;
                }
            }
        });
    }
}
