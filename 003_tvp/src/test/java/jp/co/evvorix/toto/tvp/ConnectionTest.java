/*
 * Tests the connection lifecycle between the app's activity and the manager service. The base
 * class leaves one resumed, connected TestActivity, and these tests drive it and further
 * activities through pause, stop and destroy with Robolectric controllers, checking readiness, the
 * client records and the counters of the service's manager part. Each step is followed by idle()
 * so posted connection work runs. Disconnects on the service side are polled with awaitLeft, and
 * retry timing is checked by advancing the main looper's clock with idleFor.
 */
package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.evvorix.toto.tvm.standin.ManagerServiceStandIn.Client;

public class ConnectionTest extends PlatformTestBase {

    @Test
    public void resumedActivityConnectsAndStopEndsTheSession() throws Exception {
        // onReady ran exactly once for the initial connect.
        assertEquals(1, activity.readyCount);
        assertTrue(manager().isReady());
        List<Client> clients = service.connectedClients();
        assertEquals(1, clients.size());
        assertEquals(activity.getPackageName(), clients.get(0).packageName);
        assertEquals(TestActivity.class.getName(), clients.get(0).className);
        // Connecting starts a session on the manager part and registers a listener there; stopping
        // finishes the session and removes it.
        assertEquals(1, service.manager.startedCount());
        assertTrue(service.manager.hasListener());

        controller.pause().stop();
        idle();
        assertFalse(manager().isReady());
        assertEquals(1, service.manager.finishedCount());
        assertFalse(service.manager.hasListener());
        awaitLeft(clients.get(0).handle);

        // a later activity connects anew
        controller.destroy();
        // connectedClients keeps every client that ever connected, so the new activity makes the
        // count 2 even though the first one has left.
        ActivityController<TestActivity> next = Robolectric.buildActivity(TestActivity.class).setup();
        idle();
        assertEquals(1, next.get().readyCount);
        assertTrue(manager().isReady());
        assertEquals(2, service.connectedClients().size());
        next.pause().stop().destroy();
        idle();
    }

    @Test
    public void pauseKeepsTheSessionUnlessTheServiceSaysFinish() throws Exception {
        // The handle of the base activity's client, kept for awaitLeft.
        int handle = service.connectedClients().get(0).handle;
        // A pause alone keeps the session; only once the manager part is set to finish does the
        // next pause end it.
        controller.pause();
        idle();
        assertTrue(manager().isReady());
        assertEquals(0, service.manager.finishedCount());
        controller.resume();
        idle();

        service.manager.setFinish(true);
        controller.pause();
        idle();
        assertFalse(manager().isReady());
        assertEquals(1, service.manager.finishedCount());
        awaitLeft(handle);
    }

    @Test
    public void destroyingAnotherActivityKeepsTheSession() {
        // The second activity is resumed before the first is stopped and destroyed, so the session
        // passes to it and stays ready.
        ActivityController<TestActivity> other = Robolectric.buildActivity(TestActivity.class).create();
        controller.pause();
        other.start().resume();
        idle();
        controller.stop().destroy();
        idle();
        assertTrue(manager().isReady());
        assertEquals(0, service.manager.finishedCount());
        other.pause().stop().destroy();
        idle();
        // Stopping the last activity ends the session.
        assertFalse(manager().isReady());
    }

    @Test
    public void retriesQuicklyTenTimesThenSlowlyUntilTheServiceIsReady() {
        // Close the base activity so that a fresh one connects while the service is not ready.
        controller.pause().stop().destroy();
        idle();

        // quick retries: 500 ms apart
        service.setReady(false);
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        activity = controller.get();
        idle();
        assertFalse(manager().isReady());
        // Retries run every 500 ms: after 1000 ms the service becomes ready, and the next retry,
        // at most 500 ms later, connects.
        idleFor(1000);
        service.setReady(true);
        idleFor(500);
        assertTrue(manager().isReady());
        assertEquals(1, activity.readyCount);
        controller.pause().stop().destroy();
        idle();

        // after ten failures, every 3 s
        service.setReady(false);
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        activity = controller.get();
        // Connecting at t=0 and retrying at 500, 1000 … 5000 ms uses up the ten quick retries, so
        // the next try is 3 s after the last, at 8000. At 7900 the manager is not ready yet; at
        // 8000 it is.
        idleFor(5000);
        service.setReady(true);
        idleFor(2900);
        assertFalse(manager().isReady());
        idleFor(100);
        assertTrue(manager().isReady());
    }

    @Test
    public void reconnectsAfterTheServiceDrops() throws Exception {
        // Take the property lock before the drop, to check afterwards that the restarted service
        // holds no lock for this client.
        assertTrue(manager().getPropertyManager().tryGetLock());
        // Dropping the service makes the manager not ready until it comes back.
        service.drop();
        idle();
        assertFalse(manager().isReady());

        // On restart the library reconnects by itself: onReady runs a second time and the service
        // hands out a new, different handle.
        service.restart();
        idle();
        assertTrue(manager().isReady());
        assertEquals(2, activity.readyCount);
        List<Client> clients = service.connectedClients();
        assertEquals(2, clients.size());
        assertNotEquals(clients.get(0).handle, clients.get(1).handle);
        // the restarted service holds no lock of its former client
        assertTrue(manager().getPropertyManager().tryGetLock());
    }

    /** Its first onReady fails, so the first connect fails after the service gave it a handle. */
    public static class FailingOnceActivity extends TestActivity {
        @Override
        public void onReady() {
            // Post-increment: the first call sees 0 and throws, and later calls only count.
            if (readyCount++ == 0) {
                throw new IllegalArgumentException("not yet");
            }
        }
    }

    @Test
    public void aConnectAfterOneThatFailedHoldsItsConnection() throws Exception {
        controller.pause().stop().destroy();
        idle();
        // With the base activity gone, this activity's failed connect is client record 1, and that
        // client must leave the service.
        ActivityController<FailingOnceActivity> failing = Robolectric.buildActivity(FailingOnceActivity.class).setup();
        idle();
        assertFalse(manager().isReady());
        awaitLeft(service.connectedClients().get(1).handle);

        // After the restart, the next connect succeeds, as the third record.
        service.restart();
        idle();
        assertTrue(manager().isReady());
        int handle = service.connectedClients().get(2).handle;
        // Waits so that any late teardown from the failed attempt would have arrived; the new
        // handle must still be connected.
        Thread.sleep(200);
        assertTrue(service.isConnected(handle));
        failing.pause().stop().destroy();
        idle();
    }

    /**
     * Advances the paused main looper's clock, running every task due within the interval.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls up to 100 times at 10 ms intervals, about one second, before asserting that the handle
     * has left.
     */
    private void awaitLeft(int handle) throws InterruptedException {
        for (int i = 0; i < 100 && service.isConnected(handle); i++) {
            Thread.sleep(10);
        }
        assertFalse(service.isConnected(handle));
    }
}
