/*
 * Forwards parental control queries and changes to the remote parental control service held in
 * aidl_, and turns the service's result codes into exceptions. Each changing call first checks the
 * AIDL return value for ERR_CONTROL_LOCKED. It then checks the result code written into a
 * one-element out array, mapping an invalid session to IllegalStateException and a rejected value
 * to IllegalArgumentException. The connect and disconnect handlers only replace or clear aidl_,
 * and getAIDL throws IllegalStateException while it is cleared.
 */
package jp.co.evvorix.toto.tvp;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import jp.co.evvorix.toto.tvc.ParentalControlResultCode;
import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.api.IParentalControlAIDL;
import jp.co.evvorix.toto.tvp.api.TVParentalControlManager;

/**
 * ParentalControl manager class.
 */
class TVParentalControlManagerImpl implements TVParentalControlManager {
    
    /** Logger. **/
    private static Logger log = LoggerFactory.getLogger("TVParentalControlManager");
    IParentalControlAIDL aidl_;
    
    /**
     * Constructor.
     * 
     * @param context
     *            the application context to set
     * @param handler
     *            the handler to set
     * @throws RemoteException
     *             if the service connection is lost
     */
    public TVParentalControlManagerImpl(Context context, Handler handler) throws RemoteException {
        aidl_ = TVServiceBindingManager.getInstance().getParentalControlAIDL();
    }
    
    @Override
    public boolean tryGetLock() throws RemoteException {
        return getAIDL().tryGetLock();
    }
    
    @Override
    public void releaseLock() throws RemoteException {
        getAIDL().releaseLock();
    }
    
    @Override
    public boolean isEnable() throws RemoteException {
        return getAIDL().isEnable();
    }
    
    @Override
    public boolean isPasswordLocked() throws RemoteException {
        return getAIDL().isPasswordLocked();
    }
    
    @Override
    public int getLevel() throws RemoteException {
        return getAIDL().getLevel();
    }
    
    @Override
    public boolean tryAuthenticate(String password) throws RemoteException, LockedException {
        boolean[] result = new boolean[1];
        // Here the lock error comes back as the method's return value, while the authentication
        // outcome is written into result[0], which stays false unless the service sets it.
        int aidlRet = getAIDL().tryAuthenticate(password, result);
        
        if (aidlRet == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        return result[0];
    }
    
    @Override
    public void setEnable(boolean isEnable) throws RemoteException,
            LockedException, IllegalStateException {
        
        int[] result = new int[1];
        int aidlRet = getAIDL().setEnable(isEnable, result);
        
        // The lock check runs before the session check, so a locked control reports
        // LockedException even if result[0] also signals an invalid session.
        if (aidlRet == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        // check session invalid
        if (result[0] == ParentalControlResultCode.ERR_INVALID_SESSION) {
            throw new IllegalStateException("Invalid session.");
        }
    }
    
    @Override
    public void setPassword(String password) throws RemoteException,
            LockedException, IllegalStateException, IllegalArgumentException {
        
        int[] result = new int[1];
        int aidlRet = getAIDL().setPassword(password, result);
        
        if (aidlRet == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        // check session invalid
        if (result[0] == ParentalControlResultCode.ERR_INVALID_SESSION) {
            throw new IllegalStateException("Invalid session.");
        }
        
        // A result code of -103 from the service is reported to callers as
        // IllegalArgumentException.
        if (result[0] == -103) {
            throw new IllegalArgumentException();
        }
    }
    
    @Override
    public void setLevel(int level) throws RemoteException,
            LockedException, IllegalStateException, IllegalArgumentException {
        
        int[] result = new int[1];
        int aidlRet = getAIDL().setLevel(level, result);
        
        if (aidlRet == AIDLResult.ERR_CONTROL_LOCKED) {
            throw new LockedException();
        }
        
        // check session invalid
        if (result[0] == ParentalControlResultCode.ERR_INVALID_SESSION) {
            throw new IllegalStateException("Invalid session.");
        }
        
        // A level that the service rejects with ERR_INVALID_LEVEL becomes
        // IllegalArgumentException; any other result code returns normally.
        if (result[0] == ParentalControlResultCode.ERR_INVALID_LEVEL) {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Service connect event.
     * @throws RemoteException 
     * */
    public void onConnectService() throws RemoteException {
        log.trace("onConnectService");
        
        aidl_ = TVServiceBindingManager.getInstance().getParentalControlAIDL();
    }
    
    /**
     * Service disconnect event.
     * */
    public void onDisconnectService() {
        // No callback is registered with this service, so clearing the reference is enough on
        // disconnect.
        aidl_ = null;
    }
    
    /**
     * Service disconnected event.
     * */
    public void onDisconnectedService() {
        aidl_ = null;
    }
    
    /**
     * Return AIDL.
     * 
     * @return aidl the parental control AIDL
     */
    protected IParentalControlAIDL getAIDL() {
        
        // Read once into a local, so the null check and the returned reference agree even if aidl_
        // is cleared in between.
        IParentalControlAIDL aidl = aidl_;
        
        if (aidl == null) {
            throw new IllegalStateException("Could not access TVManager.");
        }
        
        return aidl;
    }
}
