package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import jp.co.evvorix.toto.tvm.standin.Smartphone;
import jp.co.evvorix.toto.tvp.api.VSP;
import jp.co.evvorix.toto.tvp.api.VSPManager;

public class VSPTest extends PlatformTestBase {

    /** Records each event as "name:spid", and accepts or refuses joins by SPID. */
    static class Recorder implements VSPManager.Listener, VSP.OnReceiveListener {
        final List<String> events = new ArrayList<String>();
        /**
         * -1 matches no SPID used here, so every join is accepted until a test sets this.
         */
        int refused = -1;
        byte[] syncAnswer;
        /**
         * The VSP of the latest lifecycle callback, which lets a test check that a rejoin hands
         * back the same object.
         */
        VSP last;

        /**
         * Logs the callback, checks that it runs on the main looper, and answers whether the SPID
         * is accepted; the void callbacks ignore that answer.
         */
        private boolean record(String name, VSP vsp) {
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            events.add(name + ":" + vsp.getSPID());
            last = vsp;
            return vsp.getSPID() != refused;
        }

        @Override public boolean onJoin(VSP vsp) { return record("join", vsp); }
        @Override public boolean onRejoin(VSP vsp) { return record("rejoin", vsp); }
        @Override public void onDisconnect(VSP vsp) { record("disconnect", vsp); }
        @Override public void onReconnect(VSP vsp) { record("reconnect", vsp); }
        @Override public void onLeave(VSP vsp) { record("leave", vsp); }

        @Override public void onReceiveAsync(VSP vsp, byte[] data, boolean isOMT) {
            events.add("async:" + new String(data));
        }

        @Override public byte[] onReceiveSync(VSP vsp, byte[] data, boolean isOMT) {
            events.add("sync:" + new String(data));
            // A null answer reaches the smartphone as an empty array, as the first test asserts.
            return syncAnswer;
        }
    }

    @Test
    public void aSmartphoneJoinsAndMessagesBothWays() throws Exception {
        VSPManager vspManager = manager().getVSPManager();
        Recorder app = new Recorder();
        vspManager.setListener(app);
        Smartphone phone = service.manager.smartphone(7);

        phone.join();
        assertTrue(app.events.isEmpty());   // posted to the app's thread
        idle();
        assertEquals(Arrays.asList("join:7"), app.events);
        VSP vsp = vspManager.getVSPs().get(0);
        assertEquals(7, vsp.getSPID());
        // Each join answer is a pair whose first flag is the acceptance. The assertions in this
        // file expect the second flag false on a first join and true on a rejoin of a known SPID.
        assertAnswers(phone, new boolean[] { true, false });

        vsp.setOnReciveListener(app);
        vsp.sendAsync("to phone".getBytes(), false);
        assertEquals("to phone", new String(phone.received().get(0)));
        phone.sendAsync("hello".getBytes());
        app.syncAnswer = "answer".getBytes();
        int sid = phone.sendSync("question".getBytes());
        assertEquals("answer", new String(phone.response(sid)));
        app.syncAnswer = null;
        int empty = phone.sendSync("again".getBytes());
        assertArrayEquals(new byte[0], phone.response(empty));
        // No idle() ran after the sends, so the receive listener is called within them, unlike the
        // join callback.
        assertEquals(Arrays.asList("join:7", "async:hello", "sync:question", "sync:again"), app.events);
    }

    @Test
    public void refusalRejoinAndTheLifeOfAJoinedSmartphone() throws Exception {
        // without a listener a join is refused
        Smartphone early = service.manager.smartphone(4);
        early.join();
        idle();
        assertAnswers(early, new boolean[] { false, false });

        VSPManager vspManager = manager().getVSPManager();
        Recorder app = new Recorder();
        vspManager.setListener(app);
        Smartphone phone = service.manager.smartphone(1);
        Smartphone refused = service.manager.smartphone(2);
        // Set before the joins are answered, so SPID 2 is refused and SPID 1 accepted, leaving one
        // VSP.
        app.refused = 2;

        phone.join();
        refused.join();
        idle();
        assertAnswers(refused, new boolean[] { false, false });
        assertEquals(1, vspManager.getVSPs().size());
        VSP vsp = vspManager.getVSPs().get(0);

        // a known SPID joining again is a rejoin of the same VSP, whose listeners are cleared
        vsp.setOnReciveListener(app);
        phone.join();
        idle();
        assertSame(vsp, app.last);
        assertAnswers(phone, new boolean[] { true, false }, new boolean[] { true, true });
        phone.sendAsync("dropped".getBytes());
        int sid = phone.sendSync("unanswered".getBytes());
        // With the listeners cleared, the async message is dropped and the sync one gets null, not
        // the empty array that a listener's null answer gives.
        assertNull(phone.response(sid));

        phone.disconnect();
        phone.reconnect();
        phone.leave();
        refused.disconnect();   // unknown SPIDs reach no listener
        idle();
        assertEquals(Arrays.asList("join:1", "join:2", "rejoin:1", "disconnect:1", "reconnect:1", "leave:1"),
                app.events);
        assertTrue(vspManager.getVSPs().isEmpty());
        // isLeft stays false for a leave the smartphone started; only forceLeave below sets it.
        assertFalse(phone.isLeft());

        // a refused rejoin keeps the VSP; forceLeave drops it and tells the service
        Smartphone forced = service.manager.smartphone(3);
        forced.join();
        idle();
        app.refused = 3;
        forced.join();
        idle();
        // The refused rejoin keeps the VSP, so the only entry is SPID 3's; the others have left or
        // were refused.
        assertAnswers(forced, new boolean[] { true, false }, new boolean[] { false, true });
        assertEquals(1, vspManager.getVSPs().size());
        vspManager.forceLeave(vspManager.getVSPs().get(0));
        // forceLeave needs no idle(): the smartphone is told and the list is emptied at once.
        assertTrue(forced.isLeft());
        assertTrue(vspManager.getVSPs().isEmpty());
    }

    /**
     * One boolean[] per join the smartphone made, compared in order.
     */
    private static void assertAnswers(Smartphone phone, boolean[]... expected) {
        List<boolean[]> answers = phone.joinAnswers();
        assertEquals(expected.length, answers.size());
        for (int i = 0; i < expected.length; i++) {
            assertArrayEquals(expected[i], answers.get(i));
        }
    }
}
