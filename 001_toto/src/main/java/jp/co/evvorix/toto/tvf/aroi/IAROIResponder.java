/*
 * Sends framed AROI bytes out, as async messages or as sync responses carrying a byte id.
 */
package jp.co.evvorix.toto.tvf.aroi;

import java.io.IOException;

public interface IAROIResponder {
	public void sendAsyncAROI(byte[] data,boolean isSecure) throws IOException;
	public void sendSyncResponseAROI(byte[] aRoi,byte retId,boolean isSecure) throws IOException;
	
}
