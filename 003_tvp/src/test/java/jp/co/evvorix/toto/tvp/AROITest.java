/*
 * Tests remote object calls from a joined smartphone: creating an instance by class name, calling
 * its methods synchronously and asynchronously, deleting it, and receiving listener callbacks.
 * Each request is an AROIData that frame packs behind a 4-byte header and the smartphone sends.
 * Each answer's first four bytes are compared with OK or with an exception header built by header.
 * The @Before step records objects added to and removed from the object table, so tests can check
 * which instance the platform created and released.
 */
package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import jp.co.evvorix.toto.tvf.aroi.AROIData;
import jp.co.evvorix.toto.tvf.aroi.AROIRemoteListener;
import jp.co.evvorix.toto.tvf.aroi.CommandID;
import jp.co.evvorix.toto.tvf.aroi.IAROIListenable;
import jp.co.evvorix.toto.tvf.data.Remote;
import jp.co.evvorix.toto.tvm.standin.Smartphone;
import jp.co.evvorix.toto.tvp.api.VSP;
import jp.co.evvorix.toto.tvp.api.VSPManager;

public class AROITest extends PlatformTestBase {

    /** Created by the smartphone with the app's Context and a base. */
    public static class Counter {
        public final Context context;
        private final int base;

        public Counter(Context context, int base) {
            this.context = context;
            this.base = base;
        }

        @Remote(secure = false)
        public int add(int a, int b) {
            // Returns base + a + b: created with base 5 and called with 2 and 3, it gives the 10
            // the first test expects.
            return base + a + b;
        }

        @Remote(secure = false)
        public void fail(String message) {
            // The message comes back to the caller as the second element of a String array, after
            // the exception's class name.
            throw new IllegalStateException(message);
        }
    }

    /** Calls the smartphone back through the listener it is given. */
    public static class Notifier implements IAROIListenable {
        private AROIRemoteListener listener;

        @Override
        public void setAROIRemoteListener(AROIRemoteListener remoteListener) {
            listener = remoteListener;
        }

        @Remote(secure = false)
        public void fire(String text) throws Exception {
            // Sends a String and an int, which the listener test sees as argument types STRING and
            // INT, with the text first.
            listener.asyncListenerCall("onEvent", new Object[] { text, 3 });
        }
    }

    /**
     * Every request is sent with this header, and every successful answer starts with it; header
     * builds the same shape from a command ID.
     */
    private static final byte[] OK = { 0, 1, 0, 0 };

    /**
     * Filled by the object-table listener set in joinASmartphone, in the order objects are added
     * or removed.
     */
    private final List<Object> added = new ArrayList<Object>();
    private final List<Object> removed = new ArrayList<Object>();
    private Smartphone phone;

    @Before
    public void joinASmartphone() throws Exception {
        // The listener must be set before phone.join(); otherwise onJoin would run without it and
        // no OMT listener would be attached to the VSP.
        manager().getVSPManager().setListener(new VSPManager.Listener() {
            @Override public boolean onJoin(VSP vsp) {
                vsp.setOnChangeOMTListener(new VSP.OnChangeOMTListener() {
                    @Override public void onAddObject(Object object) { added.add(object); }
                    @Override public void onRemoveObject(Object object) { removed.add(object); }
                });
                return true;
            }
            @Override public boolean onRejoin(VSP vsp) { return true; }
            @Override public void onDisconnect(VSP vsp) {}
            @Override public void onReconnect(VSP vsp) {}
            @Override public void onLeave(VSP vsp) {}
        });
        phone = service.manager.smartphone(9);
        phone.join();
        idle();
    }

    @Test
    public void aSmartphoneCreatesCallsAndDeletesAnObject() throws Exception {
        AROIData create = data(AROIData.TYPE_CREATE_INSTANCE, 1, Counter.class.getName(), null);
        create.setArgs(0, new Object[] { activity, 5 });
        assertArrayEquals(OK, call(create));
        // The first object added is the Counter the platform built from the class name and the two
        // arguments.
        Counter counter = (Counter) added.get(0);
        assertNotNull(counter.context);

        byte[] answer = call(data(AROIData.TYPE_SYNC_CALL, 1, null, "add", 2, 3));
        assertArrayEquals(OK, Arrays.copyOf(answer, 4));
        assertEquals(10, unpack(answer).getReturn());

        // Deleting object 1 must hand the very same Counter instance to onRemoveObject.
        assertArrayEquals(OK, call(data(AROIData.TYPE_DELETE_INSTANCE, 1, null, null)));
        assertEquals(Arrays.asList(counter), removed);
    }

    @Test
    public void failuresAnswerTheirExceptionHeaders() throws Exception {
        assertArrayEquals(header(CommandID.AROI_EXCEPTION_CLASS_NOT_FOUND_EXCEPTION),
                call(data(AROIData.TYPE_CREATE_INSTANCE, 1, "no.such.Class", null)));
        // Object 2 does not exist yet, so the call finds no entry; the same ID is created just
        // after.
        assertArrayEquals(header(CommandID.AROI_EXCEPTION_OMT_NOT_FOUND),
                call(data(AROIData.TYPE_SYNC_CALL, 2, null, "add", 2, 3)));

        AROIData create = data(AROIData.TYPE_CREATE_INSTANCE, 2, Counter.class.getName(), null);
        create.setArgs(0, new Object[] { activity, 5 });
        call(create);
        byte[] answer = call(data(AROIData.TYPE_SYNC_CALL, 2, null, "fail", "broken"));
        assertArrayEquals(header(CommandID.AROI_EXCEPTION_INVOCATION_TARGET_EXCEPTION), Arrays.copyOf(answer, 4));
        assertArrayEquals(new String[] { IllegalStateException.class.getName(), "broken" },
                (String[]) unpack(answer).getReturn());

        // only classes and methods made for remote calls
        assertArrayEquals(header(CommandID.AROI_EXCEPTION_SECURITY_EXCEPTION),
                call(data(AROIData.TYPE_CREATE_INSTANCE, 4, StringBuilder.class.getName(), null)));
        // Counter has toString, but it carries no @Remote annotation, so it is rejected like the
        // unannotated StringBuilder class above.
        assertArrayEquals(header(CommandID.AROI_EXCEPTION_SECURITY_EXCEPTION),
                call(data(AROIData.TYPE_SYNC_CALL, 2, null, "toString")));

        // a smartphone that has not joined
        Smartphone stranger = service.manager.smartphone(10);
        // Sent directly rather than through call, which always uses phone.
        int sid = stranger.sendSyncAROI(frame(data(AROIData.TYPE_SYNC_CALL, 2, null, "add", 2, 3)));
        assertArrayEquals(header(CommandID.AROI_EXCEPTION_VSP_NOT_FOUND), stranger.response(sid));
    }

    @Test
    public void aListenerSetByTheSmartphoneCallsItBack() throws Exception {
        assertArrayEquals(OK, call(data(AROIData.TYPE_CREATE_INSTANCE, 3, Notifier.class.getName(), null)));
        AROIData set = data(AROIData.TYPE_SET_LISTENER, 3, null, null);
        set.setListenerID(42);
        // Only the header is compared because the answer may carry a packed payload after it.
        assertArrayEquals(OK, Arrays.copyOf(call(set), 4));

        phone.sendAsyncAROI(frame(data(AROIData.TYPE_ASYNC_CALL, 3, null, "fire", "ping")));
        // The async call is checked only through the callback it causes, which arrives as the
        // first frame the smartphone received.
        byte[] frame = phone.receivedAROI().get(0);
        assertArrayEquals(OK, Arrays.copyOf(frame, 4));
        AROIData callback = unpack(frame);
        assertEquals(AROIData.TYPE_ASYNC_LISTER_CALL, callback.getDataType());
        assertEquals(3, callback.getObjectID());
        // The callback carries the listener ID given with TYPE_SET_LISTENER and the object ID of
        // the Notifier that fired it.
        assertEquals(42, callback.getListenerID());
        assertEquals("onEvent", callback.getMethodName());
        assertArrayEquals(new int[] { AROIData.STRING, AROIData.INT }, callback.getArgsType());
        assertEquals("ping", callback.getArgs()[0]);
    }

    private byte[] call(AROIData data) throws Exception {
        return phone.response(phone.sendSyncAROI(frame(data)));
    }

    private static AROIData data(int type, int objectID, String className, String method, Object... args) {
        AROIData data = new AROIData();
        data.setDataType(type);
        // Narrowed to short, so IDs above 32767 would wrap; the tests use 1 to 4.
        data.setObjectID((short) objectID);
        data.setClassName(className);
        data.setMethodName(method);
        // Args are set only when given, so create and delete requests leave them unset unless
        // setArgs is called later.
        if (args.length > 0) {
            data.setArgs(args);
        }
        return data;
    }

    /** The 4-byte header 00 01 00 00, then the packed data. */
    private static byte[] frame(AROIData data) {
        byte[] packed = AROIData.pack(data);
        byte[] frame = new byte[4 + packed.length];
        System.arraycopy(OK, 0, frame, 0, 4);
        System.arraycopy(packed, 0, frame, 4, packed.length);
        return frame;
    }

    private static AROIData unpack(byte[] frame) {
        return AROIData.unpack(frame, 4, frame.length - 4);
    }

    private static byte[] header(short commandID) {
        // High byte and low byte of the command ID, then two zero bytes; for example, 0x0102 gives
        // 01 02 00 00.
        return new byte[] { (byte) (commandID >> 8), (byte) commandID, 0, 0 };
    }
}
