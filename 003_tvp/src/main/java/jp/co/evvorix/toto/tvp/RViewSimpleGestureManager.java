/*
 * Unpacks the raw payload of an r-view gesture command into the fields of one or two motion events
 * and passes them, with the command ID, to the inherited doSuperReflection. All numbers are read
 * big-endian: each long from 8 bytes, and each int or float from 4, with floats rebuilt from their
 * IEEE 754 bit pattern. Single-event commands need at least 32 bytes and fling/scroll at least 72.
 * A null or shorter payload, or any other command ID, returns without a call and without an error.
 */
package jp.co.evvorix.toto.tvp;

import jp.co.evvorix.toto.tvf.aroi.CommandID;
import jp.co.evvorix.toto.tvp.api.RViewSimpleGestureContractor;

/**
 * RViewSimpleGestureManager
 */
class RViewSimpleGestureManager extends RViewSimpleGestureContractor {

    /**
     * Construct RViewSimpleGestureManager.
     */
    public RViewSimpleGestureManager(){}

    /**
     * rview gesture event.
     * 
     * @param commandID short CommandID
     * @param data byte[] Bytes Data
     */
    public void dispatchRViewGestureEvent(short commandID, byte[] data) {
        // The two groups differ only in layout: seven commands carry one 32-byte event record,
        // while fling and scroll carry two floats followed by two such records.
        switch (commandID) {
        case CommandID.RVIEW_SIMPLEGESTURE_ONDOUBLETAP:
        case CommandID.RVIEW_SIMPLEGESTURE_ONDOUBLETAPEVENT:
        case CommandID.RVIEW_SIMPLEGESTURE_ONDOWN:
        case CommandID.RVIEW_SIMPLEGESTURE_ONLONGPRESS:
        case CommandID.RVIEW_SIMPLEGESTURE_ONSHOWPRESS:
        case CommandID.RVIEW_SIMPLEGESTURE_ONSINGLETAPCONFIRMED:
        case CommandID.RVIEW_SIMPLEGESTURE_ONSINGLETAPUP: {
            // Checked before any indexing so a short payload is dropped rather than raising
            // ArrayIndexOutOfBoundsException; bytes past offset 31 are ignored.
            if (data == null || data.length < 32) {
                break;
            }
            // Masking each byte with 0xFFL stops sign extension: byte 0x80 is -128 and would
            // otherwise fill the upper bits with ones. Example: bytes 00 00 00 00 00 00 01 2C give
            // 0x12C = 300.
            long gesture_downTime = (((data[0] & 0xFFL) << 56) | ((data[1] & 0xFFL) << 48) |
                    ((data[2] & 0xFFL) << 40) | ((data[3] & 0xFFL) << 32) | ((data[4] & 0xFFL) << 24)
                    | ((data[5] & 0xFFL) << 16) | ((data[6] & 0xFFL) << 8) | (data[7] & 0xFFL));
            long gesture_eventTime = (((data[8] & 0xFFL) << 56) | ((data[9] & 0xFFL) << 48)
                    | ((data[10] & 0xFFL) << 40) | ((data[11] & 0xFFL) << 32)
                    | ((data[12] & 0xFFL) << 24) | ((data[13] & 0xFFL) << 16) | ((data[14] & 0xFFL) << 8) | (data[15] & 0xFFL));
            int gesture_action = (((data[16] & 0xFF) << 24) | ((data[17] & 0xFF) << 16) | ((data[18] & 0xFF) << 8)
                    | (data[19] & 0xFF));
            // The shifted bytes never overlap, so adding them equals OR-ing them. Bytes 3F 80 00
            // 00 give bits 0x3F800000, which intBitsToFloat turns into 1.0f.
            float gesture_x = Float
                    .intBitsToFloat(((data[20] & 0xFF) << 24) + ((data[21] & 0xFF) << 16) + ((data[22] & 0xFF) << 8) + (data[23] & 0xFF));
            float gesture_y = Float
                    .intBitsToFloat(((data[24] & 0xFF) << 24) + ((data[25] & 0xFF) << 16) + ((data[26] & 0xFF) << 8) + (data[27] & 0xFF));
            int gesture_metaState = (((data[28] & 0xFF) << 24) | ((data[29] & 0xFF) << 16) | ((data[30] & 0xFF) << 8) | (data[31] & 0xFF));
            // Fields are passed in payload order: downTime, eventTime, action, x, y, metaState.
            super.doSuperReflection(commandID, gesture_downTime, gesture_eventTime, gesture_action, gesture_x, gesture_y,
                    gesture_metaState);
        }
            break;
        case CommandID.RVIEW_SIMPLEGESTURE_ONFLING:
        case CommandID.RVIEW_SIMPLEGESTURE_ONSCROLL: {
            // 72 bytes is 8 for the two leading floats plus two 32-byte event records.
            if (data == null || data.length < 72) {
                break;
            }
            // Offsets 0 to 7 hold the two floats that come before the events, passed on as
            // distance_x and distance_y.
            float distance_x = Float
                    .intBitsToFloat(((data[0] & 0xFF) << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF));
            float distance_y = Float
                    .intBitsToFloat(((data[4] & 0xFF) << 24) + ((data[5] & 0xFF) << 16) + ((data[6] & 0xFF) << 8) + (data[7] & 0xFF));
            // The first event record spans offsets 8 to 39, in the same field order as the 32-byte
            // single-event layout.
            long downTime1 = (((data[8] & 0xFFL) << 56) | ((data[9] & 0xFFL) << 48) |
                    ((data[10] & 0xFFL) << 40) | ((data[11] & 0xFFL) << 32) | ((data[12] & 0xFFL) << 24)
                    | ((data[13] & 0xFFL) << 16) | ((data[14] & 0xFFL) << 8) | (data[15] & 0xFFL));
            long eventTime1 = (((data[16] & 0xFFL) << 56) | ((data[17] & 0xFFL) << 48)
                    | ((data[18] & 0xFFL) << 40) | ((data[19] & 0xFFL) << 32)
                    | ((data[20] & 0xFFL) << 24) | ((data[21] & 0xFFL) << 16) | ((data[22] & 0xFFL) << 8) | (data[23] & 0xFFL));
            int action1 = (((data[24] & 0xFF) << 24) | ((data[25] & 0xFF) << 16) | ((data[26] & 0xFF) << 8)
                    | (data[27] & 0xFF));
            float x1 = Float
                    .intBitsToFloat(((data[28] & 0xFF) << 24) + ((data[29] & 0xFF) << 16) + ((data[30] & 0xFF) << 8) + (data[31] & 0xFF));
            float y1 = Float
                    .intBitsToFloat(((data[32] & 0xFF) << 24) + ((data[33] & 0xFF) << 16) + ((data[34] & 0xFF) << 8) + (data[35] & 0xFF));
            int metaState1 = (((data[36] & 0xFF) << 24) | ((data[37] & 0xFF) << 16) | ((data[38] & 0xFF) << 8) | (data[39] & 0xFF));

            // The second event record spans offsets 40 to 71, laid out like the first.
            long downTime2 = (((data[40] & 0xFFL) << 56) | ((data[41] & 0xFFL) << 48) |
                    ((data[42] & 0xFFL) << 40) | ((data[43] & 0xFFL) << 32) | ((data[44] & 0xFFL) << 24)
                    | ((data[45] & 0xFFL) << 16) | ((data[46] & 0xFFL) << 8) | (data[47] & 0xFFL));
            long eventTime2 = (((data[48] & 0xFFL) << 56) | ((data[49] & 0xFFL) << 48)
                    | ((data[50] & 0xFFL) << 40) | ((data[51] & 0xFFL) << 32)
                    | ((data[52] & 0xFFL) << 24) | ((data[53] & 0xFFL) << 16) | ((data[54] & 0xFFL) << 8) | (data[55] & 0xFFL));
            int action2 = (((data[56] & 0xFF) << 24) | ((data[57] & 0xFF) << 16) | ((data[58] & 0xFF) << 8)
                    | (data[59] & 0xFF));
            float x2 = Float
                    .intBitsToFloat(((data[60] & 0xFF) << 24) + ((data[61] & 0xFF) << 16) + ((data[62] & 0xFF) << 8) + (data[63] & 0xFF));
            float y2 = Float
                    .intBitsToFloat(((data[64] & 0xFF) << 24) + ((data[65] & 0xFF) << 16) + ((data[66] & 0xFF) << 8) + (data[67] & 0xFF));
            int metaState2 = (((data[68] & 0xFF) << 24) | ((data[69] & 0xFF) << 16) | ((data[70] & 0xFF) << 8) | (data[71] & 0xFF));
            // Calls the base-class overload that takes two floats and two six-field event groups.
            super.doSuperReflection(commandID, distance_x, distance_y, downTime1, eventTime1, action1, x1, y1, metaState1,
                    downTime2, eventTime2, action2, x2, y2, metaState2);
        }
            break;
        // Command IDs outside both groups fall through and are ignored.
        default:
        }
    }
}
