/*
 * Receives byte packets from a remote peer and reads a command ID from the first two bytes. For
 * AROI data, it unpacks an AROIData and runs it against the objects kept in OMT, a map from a
 * 16-bit object ID to an instance. Create and delete requests add and remove entries. Sync calls
 * and listener set or clear requests return a 4-byte header followed by the packed AROIData, while
 * async calls return null. Failures come back as a bare header whose command ID names the
 * exception kind. setContext and setAROIResoponder must be called before requests that need them,
 * because their fields are read as each request runs.
 */
package jp.co.evvorix.toto.tvf.aroi;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import jp.co.evvorix.toto.tvf.data.Bytes;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

public class AROIController {
	
	
	private static Logger log = LoggerFactory.getLogger(AROIController.class);
	
	public interface OMTListener {
		public void onAddObject(Object object);
		public void onRemoveObject(Object object);
	}
	
	/**
	 * Stands in for every argument whose type code is AROIData.CONTEXT. It is null until
	 * setContext is called.
	 */
	protected Context context_ = null;
	/**
	 * Passed to each AROIRemoteListener built for SET_LISTENER. The value at that moment is what
	 * the listener receives.
	 */
	protected IAROIResponder responder_ = null;
	/**
	 * Optional observer of OMT additions and removals. It is copied into a local before use, so a
	 * reset to null between the check and the call cannot throw.
	 */
	protected OMTListener omtListener_ = null;
	
	
	public void setContext(Context context) {
		context_ = context;
	}
	
	public void setAROIResoponder(IAROIResponder responder) {
		responder_ = responder;
	}

	public void setOMTListener(OMTListener listener) {
		omtListener_ = listener;
	}

	/**
	 * Subclass hook, called after the OMT listener when an object is deleted. It does nothing
	 * here.
	 */
	protected void onRemovedAROIObject(Object obj) {
	}
	
	//OBJECT MANIPULATION TABLE
	protected Map<Short,Object> OMT = new HashMap<Short,Object>();

	/**
	 * AROIのデータを受けるIf
	 */
	
	//byte配列を受け取る
	public byte[] dispatch(Bytes data) {
		log.trace("dispatch in");
		
		byte[] ret = null;
		
		// Reads the ID big-endian from bytes 0 and 1, matching AROI.createHeader, so bytes 0x12
		// and 0x34 give 0x1234. Masking each byte prevents sign extension.
		final short commandID = (short)(((data.get(0) & 0xFF) << 8 ) | ((data.get(1) & 0xFF)));
		log.debug("dispatch   commandID={}", commandID);
		
		switch (commandID) {
			case CommandID.AROI_DATA://アプリからのデータ
				{
					// The payload starts at offset 4, skipping the two ID bytes and the two zero
					// bytes of the header.
					Bytes aroiByteData = data.split(4,data.length);
					ret = callReflection(aroiByteData);
				}
				break;
			
			// Unknown commands return null, so no reply bytes are produced.
			default:
				log.error("Command ID is not found");
				break;
		}
		
		log.trace("dispatch out");
		return ret;
	}
	

	/**レシーバーより受け取ったAROIデータを間接参照させる<BR>callReflection
	 */
	protected byte[] callReflection(byte[] byteData) 
	{
		return callReflection(byteData, 0, byteData.length);
	}
	
	protected byte[] callReflection(Bytes byteData) 
	{
		// Passes the view's backing array and bounds, so no copy of the payload is made here.
		return callReflection(byteData.original, byteData.begin, byteData.length);
	}
	
	protected byte[] callReflection(byte[] byteData, int srcPos, int length) 
	{
		byte[] ret					 	= null;
		Object obj						= null;
		AROIData aroiData				= null;
        
		aroiData = AROIData.unpack(byteData, srcPos, length);
		
		int[] argsType = aroiData.getArgsType();
		// This runs before the switch, so both instance creation and method calls receive this
		// side's Context. It assumes getArgs() is at least as long as the type-code array.
		if( argsType != null ) {
			for ( int i = 0; i < argsType.length; i++) {
				// 引数型19はContext: 受信側のContextで置き換える
				if( argsType[i] == AROIData.CONTEXT ) {
					aroiData.getArgs()[i] = context_;
				}
			}
		}
        
        switch ( aroiData.getDataType() ) {
			case AROIData.TYPE_CREATE_INSTANCE: // CREATE_INSTANCE
				try {
					// インスタンス生成
					obj = AROI.createInstance(aroiData);
					// OMTに追加
					OMT.put(aroiData.getObjectID(),obj);
					// put replaces any object already stored under the same ID, and no removal
					// callback fires for the replaced one.
					log.info("(CREATE_INSTANCE) ID={}, OMTsize={}", aroiData.getObjectID(), OMT.size());
					OMTListener l = omtListener_;
					if( l != null ) {
						l.onAddObject(obj);
					}
					// The success reply for a create is a bare header with no payload.
					ret = AROI.createHeader(CommandID.AROI_DATA);
				}  catch (SecurityException e) {
					log.error( "AROI:callReflection, {}", e );
					// Each reflection failure maps to its own command ID, so the peer can tell
					// them apart. Only InvocationTargetException replies carry a payload.
					ret = AROI.createHeader(CommandID.AROI_EXCEPTION_SECURITY_EXCEPTION);
				}  catch (IllegalArgumentException e) {
					log.error( "AROI:callReflection, {}", e );
					ret = AROI.createHeader(CommandID.AROI_EXCEPTION_ILLEGAL_ARGUMENT_EXCEPTION);
				}  catch (ClassNotFoundException e) {
					log.error( "AROI:callReflection, {}", e );
					ret = AROI.createHeader(CommandID.AROI_EXCEPTION_CLASS_NOT_FOUND_EXCEPTION);
				}  catch (NoSuchMethodException e) {
					log.error( "AROI:callReflection, {}", e );
					ret = AROI.createHeader(CommandID.AROI_EXCEPTION_NO_SUCH_METHOD_EXCEPTION);
				} catch (InstantiationException e) {
					log.error( "AROI:callReflection, {}", e );
					ret = AROI.createHeader(CommandID.AROI_EXCEPTION_INSTANTIATION_EXCEPTION);
				}  catch (IllegalAccessException e) {
					log.error( "AROI:callReflection, {}", e );
					ret = AROI.createHeader(CommandID.AROI_EXCEPTION_ILLEGAL_ACCESS_EXCEPTION);
				}  catch (InvocationTargetException e) {
					log.error( "AROI:callReflection, {}", e );
					// The constructor itself threw, and the reply carries the root cause's class
					// name and message.
					ret = createAROIExceptionData( aroiData, e );
				}
				break;
				
			case AROIData.TYPE_DELETE_INSTANCE: // DELETE_INSTANCE
				// An unknown ID changes nothing but still gets the success header, so a repeated
				// delete gets the same reply as the first.
				if (OMT.get(aroiData.getObjectID()) != null) {
					Object o = OMT.remove(aroiData.getObjectID());
					OMTListener l = omtListener_;
					if( l != null ) {
						l.onRemoveObject(o);
					}
					onRemovedAROIObject(o);
				}
				log.info("(DELETE_INSTANCE) ID={}, OMTsize={}", aroiData.getObjectID(), OMT.size());
				ret = AROI.createHeader(CommandID.AROI_DATA);
				break;
				
			case AROIData.TYPE_SYNC_CALL: // SYNC_CALL
				log.info("(SYNC_CALL) ID={}, Method={}", aroiData.getObjectID(), aroiData.getMethodName());
				// Objects never created, or already deleted, are answered with
				// AROI_EXCEPTION_OMT_NOT_FOUND.
				obj = OMT.get(aroiData.getObjectID());
				if (obj != null) {							
					try {
						// 同期呼び出しはメソッドコール後に結果データを含むパケットを送信する 
						// Call method and send result.
						AROI.methodCall(obj, aroiData);
						byte[] serializeData = AROIData.pack(aroiData);
						byte[] header = AROI.createHeader(CommandID.AROI_DATA);
						// The reply is the header followed by the packed data, which now holds the
						// return value. For example, a 20-byte pack gives a 24-byte reply with the
						// data starting at offset 4.
						ret = new byte[header.length + serializeData.length];
						System.arraycopy(header, 0, ret, 0, header.length);
						System.arraycopy(serializeData, 0, ret, 4, serializeData.length);
					}  catch (SecurityException e) {
						log.error( "AROI:callReflection, {}", e );
						ret = AROI.createHeader(CommandID.AROI_EXCEPTION_SECURITY_EXCEPTION);
					}  catch (IllegalArgumentException e) {
						log.error( "AROI:callReflection, {}", e );
						ret = AROI.createHeader(CommandID.AROI_EXCEPTION_ILLEGAL_ARGUMENT_EXCEPTION);
					} catch (NoSuchMethodException e) {
						log.error(  "AROI:callReflection, {}", e );
						ret = AROI.createHeader(CommandID.AROI_EXCEPTION_NO_SUCH_METHOD_EXCEPTION);
					}  catch (IllegalAccessException e) {
						log.error(  "AROI:callReflection, {}", e );
						ret = AROI.createHeader(CommandID.AROI_EXCEPTION_ILLEGAL_ACCESS_EXCEPTION);
					}  catch (InvocationTargetException e) {
						log.error( "AROI:callReflection, {}", e );
						ret = createAROIExceptionData( aroiData, e );
					}
					
					//Object Does not register the OMT
				} else {
					log.error("AROI Object Not Found...   ObjectID=" + aroiData.getObjectID());
					ret = AROI.createHeader(CommandID.AROI_EXCEPTION_OMT_NOT_FOUND);
				}
				break;
				
			case AROIData.TYPE_ASYNC_CALL: // ASYNC_CALL
				log.info("(ASYNC_CALL) ID={}, Method={}", aroiData.getObjectID(), aroiData.getMethodName());
				obj = OMT.get(aroiData.getObjectID());
				if (obj != null)
				{
					try {
						// Errors here are only logged and ret stays null, so the caller is never
						// told whether the call ran.
						AROI.methodCall(obj, aroiData);
						//非同期呼び出しはレスポンスを返さない。返す場合は相手から非同期呼び出しを行ってもらう。
						// Does not return a response.
						
					}  catch (SecurityException e) {
						log.error( "AROI:callReflection, {}", e );
					}  catch (IllegalArgumentException e) {
						log.error( "AROI:callReflection, {}", e );
					} catch (NoSuchMethodException e) {
						log.error( "AROI:callReflection, {}", e );
					}  catch (IllegalAccessException e) {
						log.error( "AROI:callReflection, {}", e );
					}  catch (InvocationTargetException e) {
						log.error( "AROI:callReflection, {}", e );
					}
				}
				 else {
					 log.error("AROI Object Not Found...   ObjectID=" + aroiData.getObjectID());
					 //レスポンスを返さない this methos return nothing.
				}
				break;
            case AROIData.TYPE_SET_LISTENER: // SET_LISTENER
            case AROIData.TYPE_CLEAR_LISTENER: // CLEAR_LISTENER
                // Both cases share one path. Only SET builds a listener, so CLEAR passes null to
                // setAROIRemoteListener.
                if (aroiData.getDataType() == AROIData.TYPE_SET_LISTENER) {
                    log.info("(SET_LISTENER) ID={}", aroiData.getObjectID());
                } else {
                    log.info("(CLEAR_LISTENER) ID={}", aroiData.getObjectID());
                }
    			obj = OMT.get(aroiData.getObjectID());
    			if (obj != null) {
    			        AROIRemoteListener listener = null;
    			    	if (aroiData.getDataType() == AROIData.TYPE_SET_LISTENER) {
    			    	    // The listener carries the request's object ID, its listener ID and
    			    	    // the current responder_.
    			    	    listener = new AROIRemoteListener(aroiData.getObjectID(), aroiData.getListenerID(), responder_);
    			        }
    			    	try {
    						// 同期呼び出しはメソッドコール後に結果データを含むパケットを送信する 
    						// Call method and send result.
    						AROI.setListenerCall(obj, aroiData, listener);
    						byte[] serializeData = AROIData.pack(aroiData);
    						byte[] header = AROI.createHeader(CommandID.AROI_DATA);
    						ret = new byte[header.length + serializeData.length];
    						System.arraycopy(header, 0, ret, 0, header.length);
    						System.arraycopy(serializeData, 0, ret, 4, serializeData.length);
    					}  catch (SecurityException e) {
    						log.error( "AROI:callReflection, {}", e );
    						ret = AROI.createHeader(CommandID.AROI_EXCEPTION_SECURITY_EXCEPTION);
    					}  catch (IllegalArgumentException e) {
    						log.error( "AROI:callReflection, {}", e );
    						ret = AROI.createHeader(CommandID.AROI_EXCEPTION_ILLEGAL_ARGUMENT_EXCEPTION);
    					} catch (NoSuchMethodException e) {
    						log.error(  "AROI:callReflection, {}", e );
    						ret = AROI.createHeader(CommandID.AROI_EXCEPTION_NO_SUCH_METHOD_EXCEPTION);
    					}  catch (IllegalAccessException e) {
    						log.error(  "AROI:callReflection, {}", e );
    						ret = AROI.createHeader(CommandID.AROI_EXCEPTION_ILLEGAL_ACCESS_EXCEPTION);
    					}  catch (InvocationTargetException e) {
    						log.error( "AROI:callReflection, {}", e );
    						ret = createAROIExceptionData( aroiData, e );
    					}
    			} else {
					log.error("AROI Object Not Found...   ObjectID=" + aroiData.getObjectID());
					ret = AROI.createHeader(CommandID.AROI_EXCEPTION_OMT_NOT_FOUND);
    			}
			}
		// A data type matching no case leaves ret null.
		return ret;
	}
	
    private byte[] createAROIExceptionData(AROIData aroiData, Throwable e) {
    	// Walks to the deepest cause so that the reply names the real thrower. For example, an
    	// InvocationTargetException wrapping an IllegalStateException reports
    	// IllegalStateException.
    	Throwable t = e; 
    	while( t.getCause() != null ) t = t.getCause();
		log.error( "AROI:callReflection, Caused by: {}", t );
    	log.error( "AROI:callReflection, t.getClass().toString(): {}", t.getClass().getName());
    	log.error( "AROI:callReflection, t.getMessage(): {}", t.getMessage());

		// The return value becomes {class name, message}, and the message may be null.
		aroiData.setReturn(String[].class, new String[] { t.getClass().getName(), t.getMessage() } );
		byte[] serializeData = AROIData.pack(aroiData);
		byte[] header = AROI.createHeader(CommandID.AROI_EXCEPTION_INVOCATION_TARGET_EXCEPTION);
		byte[] ret = new byte[header.length + serializeData.length];
		System.arraycopy(header, 0, ret, 0, header.length);
		System.arraycopy(serializeData, 0, ret, 4, serializeData.length);
		return ret;
    }

    
    /**
     * Uses the same 4-byte layout as AROI.createHeader: the big-endian ID in bytes 0 and 1, and
     * zeros after.
     */
    public static byte[] createAROIExceptionHeader(short commandID) {
		byte[] header = new byte[4];
		header[0] = (byte) (commandID >>> 8 & 0xFF);
		header[1] = (byte) (commandID >>> 0 & 0xFF);
		return header;
	}

}
