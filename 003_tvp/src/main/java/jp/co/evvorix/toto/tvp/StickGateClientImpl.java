/*
 * Answers the four stick identity queries from one SGStickInfo, fetched from the manager service
 * on first use and kept for the life of the object. Service error codes from -1201 to -1209 become
 * ActivationException. The code is translated by activationErrorByAIDLResult, which
 * TVAppPackageManagerImpl also uses.
 */
package jp.co.evvorix.toto.tvp;

import android.os.RemoteException;

import jp.co.evvorix.toto.tvf.api.ActivationException;
import jp.co.evvorix.toto.tvf.data.SGStickInfo;
import jp.co.evvorix.toto.tvm.api.ISKManagerAIDL;
import jp.co.evvorix.toto.tvm.api.SGStickInfoParcelable;
import jp.co.evvorix.toto.tvp.api.StickGateClient;

/**
 * StickGateClientImpl
 */
class StickGateClientImpl implements StickGateClient {

    /**
     * saved info.
     */
    private SGStickInfo info_ = null;

    /**
     * Construct StickGateClientImpl.
     */
    public StickGateClientImpl() {}

    /**
     * Each getter goes through getInfo, so the first call may block on the service and throw;
     * later calls read the saved object.
     */
    @Override
    public String getServiceId() throws RemoteException, ActivationException {
        return getInfo().serviceId();
    }

    @Override
    public String getServiceName() throws RemoteException, ActivationException {
        return getInfo().serviceName();
    }

    @Override
    public String getPartnerId() throws RemoteException, ActivationException {
        return getInfo().partnerId();
    }

    @Override
    public String getPartnerName() throws RemoteException, ActivationException {
        return getInfo().partnerName();
    }

    /**
     * information.
     * 
     * @return SGStickInfo SGStickInfo
     * @throws ActivationException ActivationException
     * @throws RemoteException RemoteException
     */
    private synchronized SGStickInfo getInfo() throws ActivationException, RemoteException {
        // getInfo is synchronized, so concurrent first callers fetch only once. Only a successful
        // fetch sets info_, so after an exception the next call asks the service again.
        if (info_ == null) {
            ISKManagerAIDL aidl = TVServiceBindingManager.getInstance().getManagerAIDL();
            // Preset to -1000 so that if the service leaves the slot unchanged, the switch falls
            // to the default case and throws RemoteException.
            int[] error = { -1000 };
            SGStickInfoParcelable parcel = aidl.getSGStickInfo(error);
            switch (error[0]) {
            case -1209:
            case -1208:
            case -1207:
            case -1206:
            case -1205:
            case -1204:
            case -1203:
            case -1202:
            case -1201:
                // Example: -1204 is mapped to 1105, which becomes the ActivationException code.
                throw new ActivationException(activationErrorByAIDLResult(error[0]));
            case 0:
                info_ = parcel.getSGStickInfo();
                break;
            default:
                throw new RemoteException();
            }
        }
        return info_;
    }

    /**
     * activation error
     * 
     * @param result int result
     * @return int ErrorCode
     */
    public static int activationErrorByAIDLResult(int result) {
        // 1100 is returned for -1201 and for any code that no case lists.
        int ret = 1100;
        switch (result) {
        case -1209:
        case -1207:
        case -1205:
            ret = 1102;
            break;
        case -1204:
            ret = 1105;
            break;
        case -1208:
            ret = 1106;
            break;
        case -1203:
            ret = 1104;
            break;
        case -1206:
            ret = 1101;
            break;
        case -1202:
            ret = 1103;
            break;
        }
        return ret;
    }
}
