/*
 * Each test gets a freshly registered service on the Robolectric application and a TestActivity
 * taken through create, start and resume by setup(). idle() then runs the posted work so that the
 * activity is connected before the test body starts. After the test, the activity is finished
 * unless the test already destroyed it, and the looper is idled again. manager() reads the
 * process-wide platform manager, so tests see whichever activity connected last.
 */
package jp.co.evvorix.toto.tvp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.evvorix.toto.tvm.standin.ManagerServiceStandIn;
import jp.co.evvorix.toto.tvp.api.TVPlatform;
import jp.co.evvorix.toto.tvp.api.TVPlatformActivity;
import jp.co.evvorix.toto.tvp.api.TVPlatformManager;

/**
 * Runs an app's activity against the stand-in manager service, resumed and connected, and ends
 * its lifecycle afterwards: the library's singletons outlive a test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlatformTestBase {

    /**
     * Counts onReady calls so tests can check how many times the connection became ready.
     */
    public static class TestActivity extends TVPlatformActivity {
        public int readyCount;

        @Override
        public void onReady() {
            readyCount++;
        }
    }

    protected ManagerServiceStandIn service;
    protected ActivityController<TestActivity> controller;
    protected TestActivity activity;

    @Before
    public void startApp() {
        // Registering again before each test replaces the previous test's service.
        service = ManagerServiceStandIn.register(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(TestActivity.class).setup();
        activity = controller.get();
        idle();
    }

    @After
    public void endApp() {
        // Tests that destroyed their activity themselves are not taken through the lifecycle
        // again.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        idle();
    }

    protected static void idle() {
        // Runs every task already due on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static TVPlatformManager manager() {
        return TVPlatform.getManager();
    }
}
