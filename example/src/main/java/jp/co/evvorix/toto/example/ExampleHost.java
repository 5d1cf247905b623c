package jp.co.evvorix.toto.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import jp.co.evvorix.toto.tvm.standin.ManagerServiceStandIn;
import jp.co.evvorix.toto.tvp.api.TVPlatform;
import jp.co.evvorix.toto.tvp.api.TVPlatformActivity;
import jp.co.evvorix.toto.tvp.api.TVPlatformManager;

/**
 * The host's part: the stand-in manager service answers the library's bind intent, and a TV app's
 * activity runs through its lifecycle. Each step prints what it did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ExampleHost {

    /** A TV app's activity. */
    public static class ExampleActivity extends TVPlatformActivity {
        @Override
        public void onReady() {
            System.out.println("onReady: the manager service is connected");
        }
    }

    @Test
    public void run() throws Exception {
        // Registered before the activity is built, so it is in place when the activity's lifecycle
        // starts.
        ManagerServiceStandIn service = ManagerServiceStandIn.register(RuntimeEnvironment.getApplication());
        System.out.println("stand-in manager service registered for the bind intent");

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        idle();
        TVPlatformManager manager = TVPlatform.getManager();
        System.out.println("activity resumed, isReady: " + manager.isReady());
        System.out.println("activation state: " + manager.getActivationState() + " (0: NOT_ACTIVATED)");

        manager.startPairing();
        // The smartphone offers its code while pairing is open, between startPairing and
        // stopPairing.
        service.manager.smartphone(1).offerAuthCode("1234");
        System.out.println("pairing open, a smartphone shows its code, getPairingAuthCode: "
                + manager.getPairingAuthCode());
        manager.stopPairing();

        controller.pause().stop().destroy();
        idle();
        System.out.println("activity stopped and destroyed, isReady: " + manager.isReady()
                + ", finished sent to the service: " + service.manager.finishedCount());
    }

    private static void idle() {
        // Runs the tasks queued on Robolectric's main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
