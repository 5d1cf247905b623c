/*
 * Decodes remote view command payloads into typed values and passes each decoded set, with its
 * command ID, to the inherited doSuperReflection.
 */
package jp.co.evvorix.toto.tvp;

import java.nio.ByteBuffer;

import jp.co.evvorix.toto.tvf.aroi.CommandID;
import jp.co.evvorix.toto.tvp.api.RViewContractor;

/**
 * RViewManager
 */
class RViewManager extends RViewContractor {

    /**
     * Construct RViewManager.
     */
    public RViewManager(){}

    /**
     * rview event.
     * 
     * @param commandID short CommandID
     * @param data byte[] payload, the frame without its 4-byte header
     */
    public void dispatchRViewEvent(short commandID, byte[] data) {
        // Every field is read big-endian from offset 0; payloads shorter than their layout are
        // dropped, and all other IDs are ignored.
        ByteBuffer b = ByteBuffer.wrap(data);
        // Every read uses an absolute offset, so the buffer position never moves and bytes beyond
        // a layout's length are ignored.
        switch (commandID) {
        case CommandID.RVIEW_VIEW_SCROLLBY:
        case CommandID.RVIEW_VIEW_SCROLLTO:
            // Layout: x 0-3, y 4-7.
            if (data.length >= 8) {
                // Example: the payload 00 00 00 0A 00 00 00 14 gives x 10 and y 20.
                super.doSuperReflection(commandID, b.getInt(0), b.getInt(4));
            }
            break;
        case CommandID.RVIEW_VIEW_DISPACHEKEYEVENT:
            // Layout: downTime 0-7, eventTime 8-15, action 16-19, keyCode 20-23, repeat 24-27,
            // metaState 28-31, scanCode 32-35, flags 36-39.
            if (data.length >= 40) {
                // The two times are 8-byte longs and the rest are 4-byte ints, which is why this
                // layout needs 40 bytes: 2 × 8 + 6 × 4.
                super.doSuperReflection(commandID, b.getLong(0), b.getLong(8), b.getInt(16), b.getInt(20),
                        b.getInt(24), b.getInt(28), b.getInt(32), b.getInt(36));
            }
            break;
        case CommandID.RVIEW_VIEW_DISPATCHTOUCHEVENT:
        case CommandID.RVIEW_VIEW_DISPATCHTRACKBALLEVENT:
            // Layout as the gesture manager's single pointer: downTime 0-7, eventTime 8-15,
            // action 16-19, x 20-23, y 24-27, metaState 28-31.
            if (data.length >= 32) {
                // x and y are read as IEEE floats from their raw bits, not converted from ints, so
                // the sender must write floats there. The 32-byte minimum is 2 × 8 + 4 × 4.
                super.doSuperReflection(commandID, b.getLong(0), b.getLong(8), b.getInt(16), b.getFloat(20),
                        b.getFloat(24), b.getInt(28));
            }
            break;
        default:
        }
    }
}
