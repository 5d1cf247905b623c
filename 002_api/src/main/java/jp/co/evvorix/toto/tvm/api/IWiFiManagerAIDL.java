/*
 * Defines a Binder IPC contract for controlling Wi-Fi from another process. It has a server-side
 * Stub that decodes incoming transactions and a client-side Proxy that encodes calls into them. A
 * caller gets an instance through Stub.asInterface, which returns the Stub itself when both sides
 * share a process and otherwise wraps the remote IBinder in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel and sends it under a fixed transaction code. It
 * then reads back an exception header, a result and, for most operations, an int[] error
 * out-array. The Stub's onTransact reads the same fields in the same order, calls the matching
 * abstract method and writes the reply, so codes, field order and encodings on both sides must
 * stay in step.
 */
package jp.co.evvorix.toto.tvm.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Any method may throw RemoteException when reached through a Proxy, for example when the hosting
 * process has died. When asInterface returns a local Stub, calls run directly on the caller's
 * thread with no parceling.
 */
public interface IWiFiManagerAIDL extends IInterface {
	
	/**
	 * The listener crosses the process boundary as a strong binder reference, so a remote server
	 * holds a Proxy that calls back into the client's Stub. A null listener is sent as a null
	 * binder and arrives as null.
	 */
	abstract int setListener(IWiFiManagerListenerAIDL listener) throws RemoteException;
	
	/**
	 * Booleans travel as an int, 1 for true and 0 for false. Any nonzero int decodes as true on
	 * either side.
	 */
	abstract boolean tryGetLock() throws RemoteException;
	
	abstract void releaseLock() throws RemoteException;
	
	abstract boolean isAvailableLock() throws RemoteException;
	
	abstract int startWiFiControl() throws RemoteException;
	
	abstract int stopWiFiControl() throws RemoteException;
	
	/**
	 * Returns null when the reply carries a 0 presence flag. In that case no object body follows.
	 */
	abstract WiFiAccessPointParcelable getAccessPoint() throws RemoteException;
	
	/**
	 * Null is allowed: it is sent as a 0 flag with no body and reaches the implementation as null.
	 */
	abstract void setAccessPoint(WiFiAccessPointParcelable accessPoint) throws RemoteException;
	
	/**
	 * Passed through as a plain int; neither side checks a value range.
	 */
	abstract int getWiFiState() throws RemoteException;
	
	abstract String getHostAPSSID() throws RemoteException;
	
	abstract int setFixedHostAPEnalbe(boolean isEnable) throws RemoteException;
	
	abstract boolean isFixedHostAPEnable() throws RemoteException;
	
	/**
	 * The result may be null as well as empty. A null list is written as count -1 and recreated as
	 * null, while an empty list has count 0.
	 */
	abstract List<WiFiAccessPointParcelable> getScanResults() throws RemoteException;
	
	/**
	 * A null list reaches the implementation as null, not as an empty list.
	 */
	abstract void setScanResults(List<WiFiAccessPointParcelable> results) throws RemoteException;

	/**
	 * The error array is output only. Its length is sent but its contents are not, and on return
	 * it holds what the server wrote into a fresh zero-filled array of the same length. Passing
	 * null means no array is sent in either direction.
	 */
	abstract int setControllerListener(IWiFiControllerListenerAIDL listener, int[] error) throws RemoteException;

	abstract int setConfigurationListener(IWiFiConfigurationListenerAIDL listener, int[] error) throws RemoteException;
	
	/**
	 * The strings are sent in the order ssid, bssid, password, then security and the error length.
	 * Parcel.writeString carries a null string as null.
	 */
	abstract int enableNetwork(String ssid, String bssid, String password, int security, int[] error) throws RemoteException;
	
	/**
	 * The access point uses the same 1/0 presence flag as setAccessPoint, so a null one reaches
	 * the server as null. connectTimeout travels as a 64-bit long.
	 */
	abstract int enableNetworkAP(WiFiAccessPointParcelable accessPoint, long connectTimeout, int[] error) throws RemoteException;

	abstract int startHostAP(int[] error) throws RemoteException;
	
	abstract int startBSSNetwork(int[] error) throws RemoteException;
	
	/**
	 * This is a separate operation from setFixedHostAPEnalbe, with its own transaction code and an
	 * added error out-array.
	 */
	abstract int setFixedHostAPEnable(boolean isEnable, int[] error) throws RemoteException;
	
	/**
	 * count is passed through unchanged; no range is checked on either side of the call.
	 */
	abstract int startScan(int count, int[] error) throws RemoteException;
	
	abstract int stopScan(int[] error) throws RemoteException;
	
	abstract int startWiFiConfiguration(int[] error) throws RemoteException;

	abstract int stopWiFiConfiguration(int[] error) throws RemoteException;
	
	abstract int cancelEnableNetwork(int[] error) throws RemoteException;
	
	/**
	 * A service extends Stub, implements the abstract methods and hands the object out as its
	 * binder. Incoming remote calls then land in onTransact on a Binder thread.
	 */
	public static abstract class Stub extends Binder implements IWiFiManagerAIDL {
	    
		/**
		 * Every Proxy call writes this string as its interface token and every Stub case checks
		 * it. It is also the key used by attachInterface and queryLocalInterface, so changing it
		 * on one side only makes every call fail the token check.
		 */
		private static final String DESCRIPTOR = "jp.co.evvorix.toto.tvm.api.IWiFiManagerAIDL";
		
	    public Stub() {
	        // Registers this object under DESCRIPTOR so that queryLocalInterface on this binder
	        // returns it. This is what lets asInterface skip the Proxy within one process.
	        this.attachInterface(this, DESCRIPTOR);
	    }
	 
	    /**
	     * Returns null for a null binder, the object itself when a local IWiFiManagerAIDL is
	     * registered under DESCRIPTOR, and otherwise a new Proxy. Each call on a remote binder
	     * builds a fresh Proxy instead of reusing one.
	     */
	    public static IWiFiManagerAIDL asInterface(IBinder obj) {
	        if ((obj==null)) {
	            return null;
	        }
	        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
	        // The instanceof test keeps a local object registered under the same descriptor but of
	        // another type from being cast.
	        if (((iin!=null)&&(iin instanceof IWiFiManagerAIDL))) {
	            return ((IWiFiManagerAIDL)iin);
	        }
	        return new Proxy(obj);
	    }
	 
	    @Override
	    public IBinder asBinder() {
	        // A Stub is its own binder, so passing it to another process hands over this object.
	        return this;
	    }
	    
	    // AIDL Transaction
	    static final int TRANSACTION_setListener = IBinder.FIRST_CALL_TRANSACTION;
	    /**
	     * Codes are consecutive offsets from FIRST_CALL_TRANSACTION in declaration order, with
	     * setListener at offset 0 and cancelEnableNetwork at 25. Proxy and Stub switch on these
	     * same constants, so a client and server built with different numbering would run the
	     * wrong method. Appending keeps existing codes unchanged, while inserting shifts every
	     * later one.
	     */
	    static final int TRANSACTION_tryGetLock = IBinder.FIRST_CALL_TRANSACTION + 1;
	    static final int TRANSACTION_releaseLock = IBinder.FIRST_CALL_TRANSACTION + 2;
	    static final int TRANSACTION_isAvailableLock = IBinder.FIRST_CALL_TRANSACTION + 3;
	    static final int TRANSACTION_startWiFiControl = IBinder.FIRST_CALL_TRANSACTION + 4;
	    static final int TRANSACTION_stopWiFiControl = IBinder.FIRST_CALL_TRANSACTION + 5;
	    static final int TRANSACTION_getAccessPoint = IBinder.FIRST_CALL_TRANSACTION + 6;
	    static final int TRANSACTION_setAccessPoint = IBinder.FIRST_CALL_TRANSACTION + 7;
	    static final int TRANSACTION_getWiFiState = IBinder.FIRST_CALL_TRANSACTION + 8;
	    static final int TRANSACTION_getHostAPSSID = IBinder.FIRST_CALL_TRANSACTION + 9;
	    /**
	     * Offset 10 and offset 20 (setFixedHostAPEnable) are distinct operations. Only the latter
	     * carries an error array.
	     */
	    static final int TRANSACTION_setFixedHostAPEnalbe = IBinder.FIRST_CALL_TRANSACTION + 10;
	    static final int TRANSACTION_isFixedHostAPEnable = IBinder.FIRST_CALL_TRANSACTION + 11;
	    static final int TRANSACTION_getScanResults = IBinder.FIRST_CALL_TRANSACTION + 12;
	    static final int TRANSACTION_setScanResults = IBinder.FIRST_CALL_TRANSACTION + 13;
	    static final int TRANSACTION_setControllerListener = IBinder.FIRST_CALL_TRANSACTION + 14;
	    static final int TRANSACTION_setConfigurationListener = IBinder.FIRST_CALL_TRANSACTION + 15;
	    static final int TRANSACTION_enableNetwork = IBinder.FIRST_CALL_TRANSACTION + 16;
	    static final int TRANSACTION_enableNetworkAP = IBinder.FIRST_CALL_TRANSACTION + 17;
	    static final int TRANSACTION_startHostAP = IBinder.FIRST_CALL_TRANSACTION + 18;
	    static final int TRANSACTION_startBSSNetwork = IBinder.FIRST_CALL_TRANSACTION + 19;
	    static final int TRANSACTION_setFixedHostAPEnable = IBinder.FIRST_CALL_TRANSACTION + 20;
	    static final int TRANSACTION_startScan = IBinder.FIRST_CALL_TRANSACTION + 21;
	    static final int TRANSACTION_stopScan = IBinder.FIRST_CALL_TRANSACTION + 22;
	    static final int TRANSACTION_startWiFiConfiguration = IBinder.FIRST_CALL_TRANSACTION + 23;
	    static final int TRANSACTION_stopWiFiConfiguration = IBinder.FIRST_CALL_TRANSACTION + 24;
	    static final int TRANSACTION_cancelEnableNetwork = IBinder.FIRST_CALL_TRANSACTION + 25;
	    
	    
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	        // Each case first checks the token, then reads the arguments in exactly the order the
	        // matching Proxy method wrote them. It calls the implementation and writes
	        // writeNoException followed by the result and any out-array. Returning true marks the
	        // code as handled.
	        switch (code) {
	        case INTERFACE_TRANSACTION: {
	            // INTERFACE_TRANSACTION is the system query for the descriptor and carries no
	            // token, so it is answered without enforceInterface.
	            reply.writeString(DESCRIPTOR);
	            return true;
	        }
	        case TRANSACTION_setListener: {
	        	// enforceInterface reads the token written by writeInterfaceToken and throws
	        	// SecurityException if it differs from DESCRIPTOR. A parcel meant for another
	        	// interface therefore never reaches the implementation.
	        	data.enforceInterface(DESCRIPTOR);
	            // readStrongBinder gives null for a null binder, and asInterface then yields null.
	            // For a client in another process it yields a Proxy through which the
	            // implementation calls back.
	            IWiFiManagerListenerAIDL listener = IWiFiManagerListenerAIDL.Stub.asInterface(data.readStrongBinder());       
	            int _result = this.setListener(listener);
	            // The exception header must come before the result because the Proxy calls
	            // readException before readInt.
	            reply.writeNoException();
	            reply.writeInt(_result);
	            return true;
	        }
	        case TRANSACTION_tryGetLock: {
	        	data.enforceInterface(DESCRIPTOR);
	            boolean _result = this.tryGetLock();
	            reply.writeNoException();
	            // true is written as 1 and false as 0, which the Proxy compares against 0.
	            reply.writeInt((_result ? 1 : 0));
	            return true;
	        }
	        case TRANSACTION_releaseLock: {
	        	data.enforceInterface(DESCRIPTOR);
	            this.releaseLock();
	            // Void operations reply with the exception header only, and the Proxy reads
	            // nothing after it.
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_isAvailableLock: {
	        	data.enforceInterface(DESCRIPTOR);
	            boolean _result = this.isAvailableLock();
	            reply.writeNoException();
	            reply.writeInt((_result ? 1 : 0));
	            return true;
	        }
	        case TRANSACTION_startWiFiControl: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _result = this.startWiFiControl();
	            reply.writeNoException();
	            reply.writeInt(_result);
	            return true;
	        }
	        case TRANSACTION_stopWiFiControl: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _result = this.stopWiFiControl();
	            reply.writeNoException();
	            reply.writeInt(_result);
	            return true;
	        }
	        case TRANSACTION_getAccessPoint: {
	        	data.enforceInterface(DESCRIPTOR);
	            WiFiAccessPointParcelable _result = this.getAccessPoint();
	            reply.writeNoException();
	            // A null result is signalled by a 0 flag with no body; otherwise the reply holds 1
	            // and then the object. The Proxy calls CREATOR only when the flag is nonzero.
	            if ((_result!=null)) {
	                reply.writeInt(1);
	                // PARCELABLE_WRITE_RETURN_VALUE marks this write as a return value, unlike the
	                // 0 flag the Proxy uses when sending arguments.
	                _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	            }else {
	                reply.writeInt(0);
	            }
	            return true;
	        }
	        case TRANSACTION_setAccessPoint: {
	        	data.enforceInterface(DESCRIPTOR);
	            WiFiAccessPointParcelable accessPoint;
	            // Mirrors the Proxy's presence flag: 0 means null and no object body follows.
	            if ((0!=data.readInt()))
	                accessPoint = WiFiAccessPointParcelable.CREATOR.createFromParcel(data);
	            else accessPoint = null;
	            this.setAccessPoint(accessPoint);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_getWiFiState: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _result = this.getWiFiState();
	            reply.writeNoException();
	            reply.writeInt(_result);
	            return true;
	        }
	        case TRANSACTION_getHostAPSSID: {
	        	data.enforceInterface(DESCRIPTOR);
	        	String _result = this.getHostAPSSID();
	            reply.writeNoException();
	            // writeString carries null as well, and the Proxy's readString returns it as null.
	            reply.writeString(_result);
	            return true;
	        }
	        case TRANSACTION_setFixedHostAPEnalbe: {
	        	data.enforceInterface(DESCRIPTOR);
	        	// Any nonzero int counts as true here, matching the 1 or 0 the Proxy writes.
	        	boolean isEnable =  (0 != data.readInt());
	        	int _result = this.setFixedHostAPEnalbe(isEnable);
	            reply.writeNoException();
	            reply.writeInt(_result);
	            return true;
	        }
	        case TRANSACTION_isFixedHostAPEnable: {
	            data.enforceInterface(DESCRIPTOR);
	            boolean _result = this.isFixedHostAPEnable();
	            reply.writeNoException();
	            reply.writeInt((_result ? 1 : 0));
	            return true;
	        }
	        case TRANSACTION_getScanResults: {
	        	data.enforceInterface(DESCRIPTOR);
	            List<WiFiAccessPointParcelable> _result = this.getScanResults();
	            reply.writeNoException();
	            // writeTypedList writes the element count, or -1 for null, followed by each
	            // element. The Proxy rebuilds the list with createTypedArrayList and the same
	            // CREATOR.
	            reply.writeTypedList(_result);
	            return true;
	        }
	        case TRANSACTION_setScanResults: {
	        	data.enforceInterface(DESCRIPTOR);
	            List<WiFiAccessPointParcelable> results;
	            // createTypedArrayList returns null when the count is -1, so the implementation
	            // receives null rather than an empty list for a null argument.
	            results = data.createTypedArrayList(WiFiAccessPointParcelable.CREATOR);           
	            this.setScanResults(results);
	            reply.writeNoException();
	            return true;
	        }
	        case TRANSACTION_setControllerListener: {
	        	data.enforceInterface(DESCRIPTOR);
	            IWiFiControllerListenerAIDL listener =IWiFiControllerListenerAIDL.Stub.asInterface(data.readStrongBinder());
	            // The int after the listener is the length of the caller's error array, with -1
	            // standing for null.
	            int len = data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		// The Stub allocates a fresh zero-filled array of that length instead of
	        		// receiving contents, so whatever the implementation stores there is the only
	        		// data that flows back. Example: a caller passing new int[1] sends 1, the
	        		// implementation sees {0} and sets error[0], and the reply carries that value
	        		// back.
	        		error = new int[len];
	        	}
	        	int _result = this.setControllerListener(listener, error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            // The array follows the result, so the Proxy must read the result first.
	            // writeIntArray writes a null array as length -1.
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_setConfigurationListener: {
	        	data.enforceInterface(DESCRIPTOR);
	            IWiFiConfigurationListenerAIDL listener =IWiFiConfigurationListenerAIDL.Stub.asInterface(data.readStrongBinder());
	            int len = data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.setConfigurationListener(listener, error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_enableNetwork: {
	        	data.enforceInterface(DESCRIPTOR);
	            // Fields are read as ssid, bssid, password, security, then error length, which is
	            // the Proxy's write order. Swapping any two reads would hand the implementation
	            // the wrong values.
	            String ssid = data.readString();
	            String bssid = data.readString();
	            String password = data.readString();
	            int security = data.readInt();
	            int len = data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.enableNetwork(ssid,bssid,password,security,error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_enableNetworkAP: {
	        	data.enforceInterface(DESCRIPTOR);
	            WiFiAccessPointParcelable accessPoint;
	            // The presence flag and object body come before the timeout, so the readLong lines
	            // up only after the object has been fully consumed by CREATOR.
	            if ((0!=data.readInt()))
	            	accessPoint = WiFiAccessPointParcelable.CREATOR.createFromParcel(data);
	            else accessPoint = null;
	            long connectTimeout = data.readLong();
	            int len =data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.enableNetworkAP(accessPoint, connectTimeout,error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_startHostAP: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int len =data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.startHostAP(error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_startBSSNetwork: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int len =data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.startBSSNetwork(error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_setFixedHostAPEnable: {
	            data.enforceInterface(DESCRIPTOR);
	            // isEnable is read before the error length, matching the Proxy's write order for
	            // this code.
	            boolean isEnable = (0!=data.readInt());
	            int len =data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.setFixedHostAPEnable(isEnable, error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_startScan: {
	            data.enforceInterface(DESCRIPTOR);
	            // count is read before the error length, as the Proxy writes them.
	            int count = data.readInt();
	            int len =data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.startScan(count, error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_stopScan: {
	            data.enforceInterface(DESCRIPTOR);
	            int len =data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.stopScan(error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_startWiFiConfiguration: {
	        	data.enforceInterface(DESCRIPTOR);
	            int len =data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.startWiFiConfiguration(error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_stopWiFiConfiguration: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int len =data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.stopWiFiConfiguration(error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        case TRANSACTION_cancelEnableNetwork: {
	        	data.enforceInterface(DESCRIPTOR);
	            int len =data.readInt();
	            int[] error;
	        	if (len < 0) {
	        		error = null;
	        	}
	        	else {
	        		error = new int[len];
	        	}
	        	int _result = this.cancelEnableNetwork(error);
	        	reply.writeNoException();
	            reply.writeInt(_result);
	            reply.writeIntArray(error);
	            return true;
	        }
	        
	        }
	        // Unknown codes, and system codes other than INTERFACE_TRANSACTION, go to
	        // Binder.onTransact. It handles the codes it knows and returns false for the rest.
	        return super.onTransact(code, data, reply, flags);
	    }
	 
	    
	    
	    /**
	     * Turns each call into a transaction on mRemote and holds no state besides that binder.
	     * Every call obtains its own pair of parcels, so calls do not share buffers.
	     */
	    private static class Proxy implements IWiFiManagerAIDL {
	        private IBinder mRemote;
	 
	        Proxy(IBinder remote) {
	            // The binder is stored as given; asInterface has already ruled out null.
	            this.mRemote = remote;
	        }
	 
	        @Override
	        public IBinder asBinder() {
	            // Returns the remote binder, so passing this object on to another process hands
	            // over the original service binder rather than a new one.
	            return mRemote;
	        }
	 
	        /**
	         * Not part of the interface; reports the same descriptor that every call writes as its
	         * token.
	         */
	        public String getInterfaceDescriptor() {
	        	return DESCRIPTOR;
	        }

	        @Override
	        public int setListener(IWiFiManagerListenerAIDL listener) throws RemoteException {
	            // Method preparing
	            Parcel _data = Parcel.obtain();
	            // Both parcels come from the shared pool and must be recycled. The finally block
	            // does this even when transact or readException throws.
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            // Flag 0 on the transact below makes this a two-way call that blocks until the
	            // server has filled in the reply.
	            try {
	                // Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // A null listener is written as a null binder, which the Stub turns back into
	                // null.
	                _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
	                // Transact
	                mRemote.transact(Stub.TRANSACTION_setListener, _data, _reply, 0);
	                // readException rethrows any exception recorded in the reply header. Only
	                // after it returns is the following int a valid result.
	                _reply.readException();
	                // Result
	                _result = _reply.readInt();
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public boolean tryGetLock() throws RemoteException {
	            // Method preparing
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            boolean _result;
	 
	            try {
	                // Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // Transact
	                mRemote.transact(Stub.TRANSACTION_tryGetLock, _data, _reply, 0);
	                // Any nonzero reply int decodes to true.
	                _reply.readException();
	                // Result
	                _result = (0!=_reply.readInt());
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public void releaseLock() throws RemoteException {
	            // Method preparing
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	 
	            try {
	                // Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // Transact
	                mRemote.transact(Stub.TRANSACTION_releaseLock, _data, _reply, 0);
	                // Even with no result, readException is needed so that a failure recorded by
	                // the server surfaces as an exception here.
	                _reply.readException();
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	        }
	        
	        @Override
	        public boolean isAvailableLock() throws RemoteException {
	            // Method preparing
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            boolean _result;
	 
	            try {
	                // Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // Transact
	                mRemote.transact(Stub.TRANSACTION_isAvailableLock, _data, _reply, 0);
	                _reply.readException();
	                // Result
	                _result = (0!=_reply.readInt());
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public int startWiFiControl() throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	            	
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	               
	                this.mRemote.transact(Stub.TRANSACTION_startWiFiControl, _data, _reply, 0);
	                _reply.readException();
	                // Result
	                _result = _reply.readInt();
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	 
	            return _result;
	        }
	        
	        @Override
	        public int stopWiFiControl() throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	            	
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	               
	                this.mRemote.transact(Stub.TRANSACTION_stopWiFiControl, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	 
	            return _result;
	        }
	        
	        @Override
	        public WiFiAccessPointParcelable getAccessPoint() throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            WiFiAccessPointParcelable _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                this.mRemote.transact(Stub.TRANSACTION_getAccessPoint, _data, _reply, 0);
	                _reply.readException();
	                // The leading int says whether an object follows. With 0 the method returns
	                // null without touching CREATOR.
	                if ((0!=_reply.readInt())) {
	                	_result = WiFiAccessPointParcelable.CREATOR.createFromParcel(_reply);
	                }else {
	                    _result = null;
	                }
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public void setAccessPoint(WiFiAccessPointParcelable accessPoint) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // Writes 1 and the object, or just 0 for null, matching the Stub's
	                // setAccessPoint case.
	                if ((accessPoint!=null)) {
	                    _data.writeInt(1);
	                    // Flag 0 is used because this is an argument, not a return value.
	                    accessPoint.writeToParcel(_data, 0);
	                }else {
	                    _data.writeInt(0);
	                }
	                
	                this.mRemote.transact(Stub.TRANSACTION_setAccessPoint, _data, _reply, 0);
	                _reply.readException();
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	        }
	        
	        
	        @Override
	        public int getWiFiState() throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	               
	                this.mRemote.transact(Stub.TRANSACTION_getWiFiState, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	 
	            return _result;
	        }
	        
	        @Override
	        public String getHostAPSSID() throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            String _result;
	            try {
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	               
	                this.mRemote.transact(Stub.TRANSACTION_getHostAPSSID, _data, _reply, 0);
	                _reply.readException();
	                // Returns null when the server wrote a null string.
	                _result = _reply.readString();
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	 
	            return _result;
	        }
	        
	        @Override
	        public int setFixedHostAPEnalbe(boolean isEnable) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // The boolean is sent as 1 or 0.
	                _data.writeInt(isEnable ? 1 : 0);
	                // Transact
	                this.mRemote.transact(Stub.TRANSACTION_setFixedHostAPEnalbe, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	 
	            return _result;
	        }
	        
	        @Override
	        public boolean isFixedHostAPEnable() throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            boolean _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                this.mRemote.transact(Stub.TRANSACTION_isFixedHostAPEnable, _data, _reply, 0);
	                _reply.readException();
	                _result = (0!=_reply.readInt());
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public List<WiFiAccessPointParcelable> getScanResults() throws RemoteException {
	        	Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            List<WiFiAccessPointParcelable> _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                this.mRemote.transact(Stub.TRANSACTION_getScanResults, _data, _reply, 0);
	                _reply.readException();
	                // Returns null, not an empty list, when the server wrote a null list.
	                _result = _reply.createTypedArrayList(WiFiAccessPointParcelable.CREATOR);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public void setScanResults(List<WiFiAccessPointParcelable> results) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // A null list is written as count -1 and arrives at the server as null.
	                _data.writeTypedList(results);
	                
	                this.mRemote.transact(Stub.TRANSACTION_setScanResults, _data, _reply, 0);
	                _reply.readException();
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	        }        
	        
	        @Override
	        public int setControllerListener(IWiFiControllerListenerAIDL listener, int[] error) throws RemoteException {
	            // Method preparing
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                // Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
	                
	                // Only the length is sent, with -1 telling the Stub to pass null. The array's
	                // current contents are never transmitted.
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }
	                
	                // Transact
	                this.mRemote.transact(Stub.TRANSACTION_setControllerListener, _data, _reply, 0);
	                _reply.readException();
	                // Result
	                _result = _reply.readInt();
	                // readIntArray copies the returned values into the caller's array in place and
	                // throws a RuntimeException if the reply's length differs. That cannot happen
	                // here because the Stub returns an array of exactly the length sent. A null
	                // array skips the read, since the Stub then writes only -1.
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public int setConfigurationListener(IWiFiConfigurationListenerAIDL listener, int[] error) throws RemoteException {
	            // Method preparing
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                // Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeStrongBinder((((listener!=null))?(listener.asBinder()):(null)));
	                
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }
	                
	                // Transact
	                this.mRemote.transact(Stub.TRANSACTION_setConfigurationListener, _data, _reply, 0);
	                _reply.readException();
	                // Result
	                _result = _reply.readInt();
	                // Values land in the caller's array only after readException has returned; on
	                // a server-side exception the array keeps its old contents.
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public int enableNetwork(String ssid, String bssid, String password, int security, int[] error) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	            	
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                _data.writeString(ssid);
	                _data.writeString(bssid);
	                _data.writeString(password);
	                // security is sent as a raw int whose meaning is left to the server.
	                _data.writeInt(security);
	                
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }	               
	                // The order ssid, bssid, password, security, length must match the Stub's
	                // reads for this code.
	                this.mRemote.transact(Stub.TRANSACTION_enableNetwork, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public int enableNetworkAP(WiFiAccessPointParcelable accessPoint, long connectTimeout, int[] error) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                _data.writeInterfaceToken(DESCRIPTOR);
	                if ((accessPoint!=null)) {
	                	_data.writeInt(1);
	                	accessPoint.writeToParcel(_data, 0);
	                }else {
	                	_data.writeInt(0);
	                }
	                // The timeout follows the access point, matching the Stub's read order.
	                _data.writeLong(connectTimeout);
	                
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }
	                
	                this.mRemote.transact(Stub.TRANSACTION_enableNetworkAP, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public int startHostAP(int[] error) throws RemoteException {
	        	// Method preparing
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                // Start
	                _data.writeInterfaceToken(DESCRIPTOR);        
	                
	                // Sends -1 or the array length, as in every other method that takes an error
	                // array.
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }
	                
	                // Transact
	                this.mRemote.transact(Stub.TRANSACTION_startHostAP, _data, _reply, 0);
	                _reply.readException();
	                // Result
	                _result = _reply.readInt();
	                // The result is read before the array because the Stub writes them in that
	                // order.
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public int startBSSNetwork(int[] error) throws RemoteException {
	        	// Method preparing
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                // Start
	                _data.writeInterfaceToken(DESCRIPTOR);        
	                
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }
	                
	                // Transact
	                this.mRemote.transact(Stub.TRANSACTION_startBSSNetwork, _data, _reply, 0);
	                _reply.readException();
	                // Result
	                _result = _reply.readInt();
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public int setFixedHostAPEnable(boolean isEnable, int[] error) throws RemoteException {
		        // Method preparing
		        Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        int _result;
		        try {
		        	// Start
		            _data.writeInterfaceToken(DESCRIPTOR);   
		            // The boolean goes before the error length, matching the Stub's case for this
		            // code. setFixedHostAPEnalbe uses a different code and sends no length.
		            _data.writeInt(isEnable ? 1 : 0);
		            
		            if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }
		            
		            // Transact
		            mRemote.transact(Stub.TRANSACTION_setFixedHostAPEnable, _data, _reply, 0);
		            _reply.readException();
		            // Result
		            _result = _reply.readInt();
		            if (error != null) _reply.readIntArray(error);
		        }
		        finally {
		            // Complete
		            _reply.recycle();
		            _data.recycle();
		        }
		        return _result;
		    }

	        @Override
	        public int startScan(int count, int[] error) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	            	
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                // count is written before the error length, and the Stub reads them in that
	                // order.
	                _data.writeInt(count);
                
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }	                
	                this.mRemote.transact(Stub.TRANSACTION_startScan, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	 
	            return _result;
	        }
	        
	        @Override
	        public int stopScan(int[] error) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	                // Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }
	               
	                this.mRemote.transact(Stub.TRANSACTION_stopScan, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	                // If readException throws, this copy never runs and the caller's array is left
	                // unchanged.
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	            return _result;
	        }
	        
	        @Override
	        public int startWiFiConfiguration(int[] error) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	            	
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }
	                
	                this.mRemote.transact(Stub.TRANSACTION_startWiFiConfiguration, _data, _reply, 0);
	                _reply.readException();
	                // Result
	                _result = _reply.readInt();
	                // Example: with error = new int[2], the request carries 2 and the Stub hands
	                // the implementation {0, 0}. The two values the implementation leaves there
	                // are copied back here.
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	 
	            return _result;
	        }
	        
	        @Override
	        public int stopWiFiConfiguration(int[] error) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	            	
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }	                
	                this.mRemote.transact(Stub.TRANSACTION_stopWiFiConfiguration, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	                // Same out-array handling as the other error-taking calls: results first, then
	                // the array if one was passed.
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	 
	            return _result;
	        }
	        
	        @Override
	        public int cancelEnableNetwork(int[] error) throws RemoteException {
	            Parcel _data = Parcel.obtain();
	            Parcel _reply = Parcel.obtain();
	            int _result;
	            try {
	            	
	            	// Start
	                _data.writeInterfaceToken(DESCRIPTOR);
	                if (error == null) {
	                	_data.writeInt(-1);
	                } else {
	                	_data.writeInt(error.length);
	                }
	                
	                this.mRemote.transact(Stub.TRANSACTION_cancelEnableNetwork, _data, _reply, 0);
	                _reply.readException();
	                _result = _reply.readInt();
	                // The array is copied back only when the caller supplied one; otherwise the
	                // Stub's -1 is left unread.
	                if (error != null) _reply.readIntArray(error);
	            }
	            finally {
	                // Complete
	                _reply.recycle();
	                _data.recycle();
	            }
	 
	            return _result;
	        }
	        
	    }
	}
}
