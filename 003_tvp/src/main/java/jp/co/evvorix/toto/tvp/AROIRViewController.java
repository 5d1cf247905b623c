package jp.co.evvorix.toto.tvp;

import jp.co.evvorix.toto.tvf.aroi.AROIController;
import jp.co.evvorix.toto.tvf.aroi.CommandID;
import jp.co.evvorix.toto.tvf.data.Bytes;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

/**
 * Control AROI of r-view
 */
class AROIRViewController extends AROIController {
    /**
     * log.
     */
    private static Logger log = LoggerFactory.getLogger(AROIRViewController.class);

    /**
     * Construct AROI control.
     */
    public AROIRViewController(){}

    /**
     * RViewSimpleGestureManager.
     */
    protected RViewSimpleGestureManager rviewSimpleGestureManager_ = new RViewSimpleGestureManager();

    /**
     * The program's one RViewManager, created as the library starts, so that the View bound
     * through RViewContractor hears every VSP.
     */
    protected static RViewManager rviewManager_;

    /**
     * Payloads for command IDs 21 to 25 go to the r-view manager and 61 to 69 to the gesture
     * manager, and this returns null; every other ID is left to the base controller, whose result
     * is returned.
     */
    @Override
    public byte[] dispatch(Bytes data) {
        log.trace("dispatch in");
        byte[] ret = null;
        // get command id
        short commandID = (short) (((data.get(0) & 0xFF) << 8) | (data.get(1) & 0xFF));
        log.debug("dispatch   commandID={}", commandID);
        switch (commandID) {
        // r-view view commands, payload starts after the 4-byte header
        case CommandID.RVIEW_VIEW_SCROLLBY:
        case CommandID.RVIEW_VIEW_SCROLLTO:
        case CommandID.RVIEW_VIEW_DISPACHEKEYEVENT:
        case CommandID.RVIEW_VIEW_DISPATCHTOUCHEVENT:
        case CommandID.RVIEW_VIEW_DISPATCHTRACKBALLEVENT:
            rviewManager_.dispatchRViewEvent(commandID, data.split(4, data.length).toByteArray());
            break;
        // r-view gesture commands, payload starts after the 4-byte header
        case CommandID.RVIEW_SIMPLEGESTURE_ONDOUBLETAP:
        case CommandID.RVIEW_SIMPLEGESTURE_ONDOUBLETAPEVENT:
        case CommandID.RVIEW_SIMPLEGESTURE_ONDOWN:
        case CommandID.RVIEW_SIMPLEGESTURE_ONFLING:
        case CommandID.RVIEW_SIMPLEGESTURE_ONLONGPRESS:
        case CommandID.RVIEW_SIMPLEGESTURE_ONSCROLL:
        case CommandID.RVIEW_SIMPLEGESTURE_ONSHOWPRESS:
        case CommandID.RVIEW_SIMPLEGESTURE_ONSINGLETAPCONFIRMED:
        case CommandID.RVIEW_SIMPLEGESTURE_ONSINGLETAPUP:
            // Drops the 4-byte header so the gesture decoder sees its payload at offset 0.
            rviewSimpleGestureManager_.dispatchRViewGestureEvent(commandID, data.split(4, data.length).toByteArray());
            break;
        default:
            ret = super.dispatch(data);
            break;
        }
        log.trace("dispatch out");

        return ret;
    }
}
