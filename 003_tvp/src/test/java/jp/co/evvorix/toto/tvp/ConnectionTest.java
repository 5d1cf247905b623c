package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import jp.co.evvorix.toto.tvm.standin.ManagerServiceStandIn.Client;

public class ConnectionTest extends PlatformTestBase {

    @Test
    public void resumedActivityConnectsAndStopEndsTheSession() throws Exception {
        assertEquals(1, activity.readyCount);
        assertTrue(manager().isReady());
        List<Client> clients = service.connectedClients();
        assertEquals(1, clients.size());
        assertEquals(activity.getPackageName(), clients.get(0).packageName);
        assertEquals(TestActivity.class.getName(), clients.get(0).className);
        assertEquals(1, service.manager.startedCount());
        assertTrue(service.manager.hasListener());

        controller.pause().stop();
        idle();
        assertFalse(manager().isReady());
        assertEquals(1, service.manager.finishedCount());
        assertFalse(service.manager.hasListener());
        Thread.sleep(100);
        assertFalse(service.isConnected(clients.get(0).handle));
    }
}
