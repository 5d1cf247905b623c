package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import org.junit.Test;

import jp.co.evvorix.toto.tvf.api.ActivationErrorCode;
import jp.co.evvorix.toto.tvf.api.ActivationException;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvp.api.StickGateClient;

public class StickGateClientTest extends PlatformTestBase {

    @Test
    public void everyCallEndsInTheMappedActivationError() throws Exception {
        final StickGateClient client = manager().getStickGateClient();
        assertActivationError(ActivationErrorCode.ERR_NO_REGIST, () -> client.getServiceId());
        assertActivationError(ActivationErrorCode.ERR_NO_REGIST, () -> client.getServiceName());
        assertActivationError(ActivationErrorCode.ERR_NO_REGIST, () -> client.getPartnerId());
        assertActivationError(ActivationErrorCode.ERR_NO_REGIST, () -> client.getPartnerName());

        service.manager.setStickInfoError(AIDLResult.ERR_ACTIVATION_EXPIRED);
        assertActivationError(ActivationErrorCode.ERR_EXPIRED, () -> client.getServiceId());
        service.manager.setStickInfoError(AIDLResult.ERR_ACTIVATION_RETRY);
        assertActivationError(ActivationErrorCode.ERR_COMMUNICATION, () -> client.getPartnerId());
    }

    /**
     * fail() throws AssertionError, which this catch does not take. So a call that returns
     * normally fails the test, and so does any other exception.
     */
    private static void assertActivationError(int code, Callable<String> call) throws Exception {
        try {
            call.call();
            fail();
        } catch (ActivationException e) {
            assertEquals(code, e.code);
        }
    }
}
