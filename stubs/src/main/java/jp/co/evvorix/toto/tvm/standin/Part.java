package jp.co.evvorix.toto.tvm.standin;

import android.os.IBinder;

import jp.co.evvorix.toto.tvm.api.AIDLResult;

/**
 * One part of the stand-in manager service. Each client handle gets its own binder, which is how
 * the part tells its clients apart; the state behind the binders is shared.
 */
abstract class Part {

    final ManagerServiceStandIn service_;

    /** The client that holds this part's control lock, or 0. */
    private int lockOwner_ = 0;

    Part(ManagerServiceStandIn service) {
        service_ = service;
    }

    /** A binder for this handle, already wrapped with {@link ManagerServiceStandIn#remote}. */
    abstract IBinder binderFor(int handle);

    /** The client of this handle has left the service. */
    synchronized void clientLeft(int handle) {
        releaseLock(handle);
    }

    synchronized boolean tryGetLock(int handle) {
        if (lockOwner_ == 0 || lockOwner_ == handle) {
            lockOwner_ = handle;
            return true;
        }
        return false;
    }

    synchronized void releaseLock(int handle) {
        if (lockOwner_ == handle) {
            lockOwner_ = 0;
        }
    }

    /** Whether a client other than this one holds the lock. */
    synchronized boolean isLockedFor(int handle) {
        return lockOwner_ != 0 && lockOwner_ != handle;
    }

    /** Whether another client holds the lock, answering -1001 (or OK) in the error array. */
    boolean isLockedFor(int handle, int[] error) {
        boolean locked = isLockedFor(handle);
        setError(error, locked ? AIDLResult.ERR_CONTROL_LOCKED : AIDLResult.OK);
        return locked;
    }

    /** Writes a result code into a caller's out-array, when it has a slot. */
    static void setError(int[] error, int code) {
        if (error != null && error.length > 0) {
            error[0] = code;
        }
    }

    synchronized boolean holdsLock(int handle) {
        return lockOwner_ == handle;
    }
}
