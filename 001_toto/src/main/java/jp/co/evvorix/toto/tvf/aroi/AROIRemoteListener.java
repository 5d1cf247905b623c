/*
 * Sends listener callbacks for one remote object and listener id back through a responder as
 * framed async messages. asyncListenerCall checks the arguments and fills an AROIData.
 * sendAsyncAROI then packs it behind a four-byte header and hands the bytes to the responder.
 */
package jp.co.evvorix.toto.tvf.aroi;

import java.io.IOException;

import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

public class AROIRemoteListener {
	private static Logger log = LoggerFactory.getLogger(AROIRemoteListener.class);
	short objectID_;
	int listenerID_;
	IAROIResponder responder_;
	
	public AROIRemoteListener(short objectID,int listenerID,IAROIResponder responder) {
		log.trace("AROIRemoteListener objectID={}, listenerID={}",objectID,listenerID);
		objectID_ = objectID;
		listenerID_ = listenerID;
		responder_ = responder;
	}
	
	/**
	 * Any null element stops the call with AROIException before anything is sent; a null array
	 * itself passes through.
	 */
	public void asyncListenerCall(String methodName,Object[] args) throws AROIException, IOException {
		log.trace("asyncListenerCall in {}",methodName);
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null) {
					throw new AROIException("Illegal Argument. 'null' cannot be used as an AROI parameter");
				}
			}
		}
		AROIData aroiData = new AROIData();
		aroiData.setObjectID(objectID_);
		aroiData.setDataType(AROIData.TYPE_ASYNC_LISTER_CALL);
		aroiData.setListenerID(listenerID_);
		aroiData.setMethodName(methodName);
		aroiData.setArgs(args);
		sendAsyncAROI(false, aroiData);
		log.trace("asyncListenerCall out");
	}
	
	protected void sendAsyncAROI(boolean isSecure,AROIData aroiData) throws IOException {
		log.trace("sendAsyncAROI in");
		byte[] data = AROIData.pack(aroiData);
		byte[] header = createHeader(CommandID.AROI_DATA); 
		// The frame is the header followed by the payload; for example AROI_DATA gives header
		// bytes 00 01 00 00, so a 10-byte payload yields 14 bytes.
		byte[] aroiByteData = new byte[data.length + CommandID.COMMAND_ID_LENGTH + CommandID.RESERVE_LENGTH];
		System.arraycopy(header, 0, aroiByteData, 0, header.length);
		System.arraycopy(data, 0, aroiByteData, header.length, data.length);
		responder_.sendAsyncAROI(aroiByteData, isSecure);
		log.trace("sendAsyncAROI out");
	}
	
	/**
	 * Writes the id high byte first; the two reserve bytes stay zero.
	 */
	private byte[] createHeader(short commandID){
		byte[] header = new byte[CommandID.RESERVE_LENGTH + CommandID.COMMAND_ID_LENGTH];
		header[0] = (byte) ((commandID >>> 8) & 0xff);
		header[1] = (byte) ((commandID >>> 0) & 0xff);
		return header;
	}
}
