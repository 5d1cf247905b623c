package jp.co.evvorix.toto.tvp;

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
     * @param data byte[] Bytes Data
     */
    public void dispatchRViewEvent(short commandID, byte[] data) {
        // Every field is read big-endian from offset 0; payloads shorter than their layout are
        // dropped, and all other IDs are ignored.
        switch (commandID) {
        case 21:
        case 22: {
            // Layout: x 0-3, y 4-7.
            if (data == null || data.length < 8) {
                break;
            }
            int x = (int) (((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
            int y = (int) (((data[4] & 0xFF) << 24) | ((data[5] & 0xFF) << 16) | ((data[6] & 0xFF) << 8) | (data[7] & 0xFF));
            super.doSuperReflection(commandID, x, y);
        }
            break;
        case 23: {
            // Layout: downTime 0-7, eventTime 8-15, action 16-19, keyCode 20-23, repeat 24-27,
            // metaState 28-31, scanCode 32-35, flags 36-39.
            if (data == null || data.length < 40) {
                break;
            }
            long downTime = (long) (((data[0] & 0xFFL) << 56) | ((data[1] & 0xFFL) << 48) |
                    ((data[2] & 0xFFL) << 40) | ((data[3] & 0xFFL) << 32) | ((data[4] & 0xFFL) << 24)
                    | ((data[5] & 0xFFL) << 16) | ((data[6] & 0xFFL) << 8) | (data[7] & 0xFFL));
            long eventTime = (long) (((data[8] & 0xFFL) << 56) | ((data[9] & 0xFFL) << 48)
                    | ((data[10] & 0xFFL) << 40) | ((data[11] & 0xFFL) << 32)
                    | ((data[12] & 0xFFL) << 24) | ((data[13] & 0xFFL) << 16) | ((data[14] & 0xFFL) << 8) | (data[15] & 0xFFL));
            int action = (int) (((data[16] & 0xFF) << 24) | ((data[17] & 0xFF) << 16) | ((data[18] & 0xFF) << 8) | (data[19] & 0xFF));
            int keyCode = (int) (((data[20] & 0xFF) << 24) | ((data[21] & 0xFF) << 16) | ((data[22] & 0xFF) << 8) | (data[23] & 0xFF));
            int repeat = (int) (((data[24] & 0xFF) << 24) | ((data[25] & 0xFF) << 16) | ((data[26] & 0xFF) << 8) | (data[27] & 0xFF));
            int metaState = (int) (((data[28] & 0xFF) << 24) | ((data[29] & 0xFF) << 16) | ((data[30] & 0xFF) << 8) | (data[31] & 0xFF));
            int scanCode = (int) (((data[32] & 0xFF) << 24) | ((data[33] & 0xFF) << 16) | ((data[34] & 0xFF) << 8) | (data[35] & 0xFF));
            int flags = (int) (((data[36] & 0xFF) << 24) | ((data[37] & 0xFF) << 16) | ((data[38] & 0xFF) << 8) | (data[39] & 0xFF));
            super.doSuperReflection(commandID, downTime, eventTime, action, keyCode, repeat, metaState, scanCode, flags);
        }
            break;
        case 24:
        case 25: {
            // Layout as the gesture manager's single pointer: downTime 0-7, eventTime 8-15,
            // action 16-19, x 20-23, y 24-27, metaState 28-31.
            if (data == null || data.length < 32) {
                break;
            }
            long downTime = (long) (((data[0] & 0xFFL) << 56) | ((data[1] & 0xFFL) << 48) |
                    ((data[2] & 0xFFL) << 40) | ((data[3] & 0xFFL) << 32) | ((data[4] & 0xFFL) << 24)
                    | ((data[5] & 0xFFL) << 16) | ((data[6] & 0xFFL) << 8) | (data[7] & 0xFFL));
            long eventTime = (long) (((data[8] & 0xFFL) << 56) | ((data[9] & 0xFFL) << 48)
                    | ((data[10] & 0xFFL) << 40) | ((data[11] & 0xFFL) << 32)
                    | ((data[12] & 0xFFL) << 24) | ((data[13] & 0xFFL) << 16) | ((data[14] & 0xFFL) << 8) | (data[15] & 0xFFL));
            int action = (int) (((data[16] & 0xFF) << 24) | ((data[17] & 0xFF) << 16) | ((data[18] & 0xFF) << 8)
                    | (data[19] & 0xFF));
            float x = Float
                    .intBitsToFloat(((data[20] & 0xFF) << 24) + ((data[21] & 0xFF) << 16) + ((data[22] & 0xFF) << 8) + (data[23] & 0xFF));
            float y = Float
                    .intBitsToFloat(((data[24] & 0xFF) << 24) + ((data[25] & 0xFF) << 16) + ((data[26] & 0xFF) << 8) + (data[27] & 0xFF));
            int metaState = (int) (((data[28] & 0xFF) << 24) | ((data[29] & 0xFF) << 16) | ((data[30] & 0xFF) << 8) | (data[31] & 0xFF));
            super.doSuperReflection(commandID, downTime, eventTime, action, x, y, metaState);
        }
            break;
        default:
        }
    }
}
