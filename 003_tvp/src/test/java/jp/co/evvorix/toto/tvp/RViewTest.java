/*
 * Checks that commands a joined smartphone sends over AROI reach the Android objects a TV app
 * binds: the nine SimpleOnGestureListener callbacks bound through RViewSimpleGestureContractor,
 * and scroll, key, touch and trackball on a View bound through RViewContractor. Each command is
 * built as a 4-byte header, the command ID and a zero short, then a big-endian payload written by
 * frame and pointer. Every callback appends a string to events, and the tests compare that list
 * after idle(). Payloads one byte short of a command's length are also sent and must leave no
 * trace.
 */
package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertEquals;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import jp.co.evvorix.toto.tvf.aroi.CommandID;
import jp.co.evvorix.toto.tvm.standin.Smartphone;
import jp.co.evvorix.toto.tvp.api.RViewContractor;
import jp.co.evvorix.toto.tvp.api.RViewSimpleGestureContractor;
import jp.co.evvorix.toto.tvp.api.VSP;
import jp.co.evvorix.toto.tvp.api.VSPManager;

public class RViewTest extends PlatformTestBase {

    /**
     * Filled by the bound listener or view through record(), and read by the assertions; JUnit
     * makes a fresh instance for each test method, so every test starts with this list empty.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void acceptSmartphones() {
        // Accepts every join and rejoin. VSPTest shows that a join is refused when no listener is
        // set, which would keep the phones in these tests out.
        manager().getVSPManager().setListener(new VSPManager.Listener() {
            @Override public boolean onJoin(VSP vsp) { return true; }
            @Override public boolean onRejoin(VSP vsp) { return true; }
            @Override public void onDisconnect(VSP vsp) {}
            @Override public void onReconnect(VSP vsp) {}
            @Override public void onLeave(VSP vsp) {}
        });
    }

    @After
    public void unbind() {
        // The bindings are made through static calls, so undoing them here keeps one test's
        // listener or view from receiving the next test's commands.
        RViewSimpleGestureContractor.unbindRView();
        RViewContractor.unbindRView();
    }

    @Test
    public void gesturesReachTheBoundListener() throws Exception {
        Smartphone phone = join(5);
        RViewSimpleGestureContractor.bindRView(activity, new SimpleOnGestureListener() {
            @Override public boolean onDoubleTap(MotionEvent e) { return record("doubleTap", e); }
            @Override public boolean onDoubleTapEvent(MotionEvent e) { return record("doubleTapEvent", e); }
            @Override public boolean onDown(MotionEvent e) { return record("down", e); }
            @Override public void onLongPress(MotionEvent e) { record("longPress", e); }
            @Override public void onShowPress(MotionEvent e) { record("showPress", e); }
            @Override public boolean onSingleTapConfirmed(MotionEvent e) { return record("singleTapConfirmed", e); }
            @Override public boolean onSingleTapUp(MotionEvent e) { return record("singleTapUp", e); }

            @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                events.add("fling " + vx + "," + vy);
                record("", e1);
                return record("", e2);
            }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                events.add("scroll " + dx + "," + dy);
                record("", e1);
                return record("", e2);
            }
        });

        // The expected strings put the nine gesture IDs at 61 to 69, so this loop sends one
        // command per callback. A plain gesture carries one pointer with eventTime 100 + id and x
        // = id; onDown's 63, for example, comes back as 100,163 and 63.0.
        for (short id = CommandID.RVIEW_SIMPLEGESTURE_ONDOUBLETAP; id <= CommandID.RVIEW_SIMPLEGESTURE_ONSINGLETAPUP; id++) {
            if (id == CommandID.RVIEW_SIMPLEGESTURE_ONFLING || id == CommandID.RVIEW_SIMPLEGESTURE_ONSCROLL) {
                // Fling and scroll carry two floats, then two pointers: 8 + 32 + 32 = 72 bytes.
                // That is why 71 below is one byte short.
                ByteBuffer b = frame(id, 72).putFloat(1.5f).putFloat(-2f);
                pointer(pointer(b, 10, 20, MotionEvent.ACTION_DOWN, 1f, 2f), 10, 30, MotionEvent.ACTION_MOVE, 3f, 4f);
                phone.sendAsyncAROI(b.array());
            } else {
                // 32 bytes is exactly one pointer: 8 + 8 for the times, then 4 each for action, x,
                // y and the trailing zero int. ACTION_UP reads back as 1.
                phone.sendAsyncAROI(pointer(frame(id, 32), 100, 100 + id, MotionEvent.ACTION_UP, id, 0.5f).array());
            }
        }
        // shorter payloads are dropped
        phone.sendAsyncAROI(frame(CommandID.RVIEW_SIMPLEGESTURE_ONDOWN, 31).array());
        phone.sendAsyncAROI(frame(CommandID.RVIEW_SIMPLEGESTURE_ONFLING, 71).array());
        idle();
        // Fling and scroll each give three entries: the two floats, then one string per
        // MotionEvent from record(""), hence the leading space. The order follows the command IDs.
        assertEquals(Arrays.asList(
                "doubleTap 100,161,1,61.0,0.5",
                "doubleTapEvent 100,162,1,62.0,0.5",
                "down 100,163,1,63.0,0.5",
                "fling 1.5,-2.0", " 10,20,0,1.0,2.0", " 10,30,2,3.0,4.0",
                "longPress 100,165,1,65.0,0.5",
                "scroll 1.5,-2.0", " 10,20,0,1.0,2.0", " 10,30,2,3.0,4.0",
                "showPress 100,167,1,67.0,0.5",
                "singleTapConfirmed 100,168,1,68.0,0.5",
                "singleTapUp 100,169,1,69.0,0.5"), events);
    }

    @Test
    public void scrollKeyTouchAndTrackballFromEverySmartphoneReachTheViewBoundAtStart() throws Exception {
        View view = new View(activity) {
            @Override public boolean dispatchKeyEvent(KeyEvent e) {
                events.add("key " + e.getDownTime() + "," + e.getEventTime() + "," + e.getAction() + ","
                        + e.getKeyCode() + "," + e.getRepeatCount() + "," + e.getMetaState() + ","
                        + e.getScanCode() + "," + e.getFlags());
                return true;
            }
            @Override public boolean dispatchTouchEvent(MotionEvent e) { return record("touch", e); }
            @Override public boolean dispatchTrackballEvent(MotionEvent e) { return record("trackball", e); }
        };
        // bound before any smartphone joins
        RViewContractor.bindRView(activity, view);
        Smartphone phone = join(5);
        Smartphone other = join(6);

        // scrollTo(10, 20) from one phone and then scrollBy(-3, 4) from the other leave the view
        // at 7, 24, as asserted below.
        phone.sendAsyncAROI(frame(CommandID.RVIEW_VIEW_SCROLLTO, 8).putInt(10).putInt(20).array());
        other.sendAsyncAROI(frame(CommandID.RVIEW_VIEW_SCROLLBY, 8).putInt(-3).putInt(4).array());
        // The 40-byte key payload is two longs (downTime 7, eventTime 9) and six ints: action, key
        // code, repeat count, meta state, scan code and flags. They read back in that order as
        // 7,9,0,66,2,1,28,2.
        phone.sendAsyncAROI(frame(CommandID.RVIEW_VIEW_DISPACHEKEYEVENT, 40).putLong(7).putLong(9)
                .putInt(KeyEvent.ACTION_DOWN).putInt(KeyEvent.KEYCODE_ENTER).putInt(2)
                .putInt(KeyEvent.META_SHIFT_ON).putInt(28).putInt(KeyEvent.FLAG_SOFT_KEYBOARD).array());
        other.sendAsyncAROI(pointer(frame(CommandID.RVIEW_VIEW_DISPATCHTOUCHEVENT, 32), 1, 2, MotionEvent.ACTION_DOWN, 5f, 6f).array());
        phone.sendAsyncAROI(pointer(frame(CommandID.RVIEW_VIEW_DISPATCHTRACKBALLEVENT, 32), 3, 4, MotionEvent.ACTION_MOVE, 0.25f, -1f).array());
        // shorter payloads are dropped
        phone.sendAsyncAROI(frame(CommandID.RVIEW_VIEW_SCROLLBY, 7).array());
        phone.sendAsyncAROI(frame(CommandID.RVIEW_VIEW_DISPACHEKEYEVENT, 39).array());
        phone.sendAsyncAROI(frame(CommandID.RVIEW_VIEW_DISPATCHTOUCHEVENT, 31).array());
        idle();
        assertEquals(7, view.getScrollX());
        assertEquals(24, view.getScrollY());
        assertEquals(Arrays.asList(
                "key 7,9,0,66,2,1,28,2",
                "touch 1,2,0,5.0,6.0",
                "trackball 3,4,2,0.25,-1.0"), events);

        // unbound, nothing from either smartphone reaches the view
        RViewContractor.unbindRView();
        phone.sendAsyncAROI(frame(CommandID.RVIEW_VIEW_SCROLLTO, 8).putInt(0).putInt(0).array());
        other.sendAsyncAROI(pointer(frame(CommandID.RVIEW_VIEW_DISPATCHTOUCHEVENT, 32), 1, 2, MotionEvent.ACTION_UP, 5f, 6f).array());
        idle();
        assertEquals(7, view.getScrollX());
        assertEquals(3, events.size());
    }

    private Smartphone join(int spid) throws Exception {
        Smartphone phone = service.manager.smartphone(spid);
        phone.join();
        idle();
        return phone;
    }

    private boolean record(String name, MotionEvent e) {
        events.add(name + " " + e.getDownTime() + "," + e.getEventTime() + "," + e.getAction() + ","
                + e.getX() + "," + e.getY());
        return true;
    }

    /** A frame of this command: the 4-byte header, then room for a payload of this length. */
    private static ByteBuffer frame(short commandID, int payload) {
        // array() returns the whole backing array, so bytes a test leaves unwritten go out as
        // zeros at the allocated length, as the short payloads do.
        return ByteBuffer.allocate(4 + payload).putShort(commandID).putShort((short) 0);
    }

    /**
     * Writes one 32-byte pointer at the buffer's position and returns the buffer, so calls can
     * nest as they do for fling and scroll.
     */
    private static ByteBuffer pointer(ByteBuffer b, long downTime, long eventTime, int action, float x, float y) {
        return b.putLong(downTime).putLong(eventTime).putInt(action).putFloat(x).putFloat(y).putInt(0);
    }
}
