/*
 * Tests the app package manager against the service's app-update part, which is seeded before each
 * test with two installed apps, one updatable app and one new app. Each test gets the manager from
 * the platform, calls it, and checks that what comes back matches the seeded objects field by
 * field. Listener callbacks are queued to the main looper, so a test first asserts that nothing
 * was heard and then calls idle() to let them run. The lock test connects a second client through
 * the service's connection object and takes the lock from that client.
 */
package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import jp.co.evvorix.toto.tvf.api.ActivationErrorCode;
import jp.co.evvorix.toto.tvf.api.ActivationException;
import jp.co.evvorix.toto.tvf.api.AppControllerType;
import jp.co.evvorix.toto.tvf.api.AppFilter;
import jp.co.evvorix.toto.tvf.api.AppInfo;
import jp.co.evvorix.toto.tvf.api.AppUpdateInfo;
import jp.co.evvorix.toto.tvf.api.AppUpdateResultCode;
import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvf.data.AppInfoImpl;
import jp.co.evvorix.toto.tvf.data.AppUpdateInfoImpl;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.standin.AppUpdatePart;
import jp.co.evvorix.toto.tvp.api.TVAppPackageManager;

public class AppPackageManagerTest extends PlatformTestBase {

    /**
     * Package names that key the catalogue: QUIZ and CHAT are installed, and PAINT is only offered
     * as new.
     */
    private static final String QUIZ = "com.example.quiz";
    private static final String CHAT = "com.example.chat";
    private static final String PAINT = "com.example.paint";

    /**
     * QUIZ_APP uses the IR controller type and CHAT_APP uses SP, so an SP filter on installed apps
     * yields only CHAT and an IR filter yields only QUIZ.
     */
    private static final AppInfo QUIZ_APP = new AppInfoImpl("Quiz", QUIZ, AppControllerType.IR, 3, "1.2",
            "A quiz", "com.example.quiz.sp", "com.example.quiz.sp.Main", "quiz://", "market://quiz", "itms://quiz");
    private static final AppInfo CHAT_APP = new AppInfoImpl("Chat", CHAT, AppControllerType.SP, 7, "2.0",
            "A chat", "com.example.chat.sp", "com.example.chat.sp.Main", "chat://", "market://chat", "itms://chat");
    /**
     * QUIZ_UPDATE offers version code 4 over the installed 3 with the force flag set; PAINT_NEW is
     * IR_SP, so the IR filter and the SP filter both return it.
     */
    private static final AppUpdateInfo QUIZ_UPDATE = new AppUpdateInfoImpl("Quiz", QUIZ, AppControllerType.IR,
            AppUpdateInfo.APP_STATUS_UPDATE, true, 4, "1.3", "Faster", "http://icons/quiz.png",
            map("size", "2MB"), map("channel", "beta"));
    private static final AppUpdateInfo PAINT_NEW = new AppUpdateInfoImpl("Paint", PAINT, AppControllerType.IR_SP,
            AppUpdateInfo.APP_STATUS_NEW, false, 1, "1.0", "Draw", "http://icons/paint.png",
            map("size", "5MB"), map("age", "3+"));

    /**
     * Each callback appends one string, in call order, so a test compares the whole list against
     * the expected sequence.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Written by onUninstallFinished so a test can check which thread delivered the callback.
     */
    private Thread listenerThread;

    private final TVAppPackageManager.Listener listener = new TVAppPackageManager.Listener() {
        public void onDownloadProgressChanged(String packageName, int done, int total) {
            events.add("progress " + packageName);
        }

        public void onDownloadFinished(String packageName, int result) {
            events.add("downloaded " + packageName);
        }

        public void onInstallFinished(String packageName, int result) {
            events.add("installed " + packageName);
        }

        public void onUninstallFinished(String packageName, int result) {
            // The result code goes into the string as a number, so the expected text carries the
            // code the listener received.
            events.add("uninstalled " + packageName + " " + result);
            listenerThread = Thread.currentThread();
        }
    };

    @Before
    public void giveCatalogue() {
        service.appUpdate.addInstalledApp(QUIZ_APP);
        service.appUpdate.addInstalledApp(CHAT_APP);
        service.appUpdate.addUpdatableApp(QUIZ_UPDATE);
        service.appUpdate.addNewApp(PAINT_NEW);
    }

    @Test
    public void listsAndInfosComeBackPerFilterWithEveryField() throws Exception {
        TVAppPackageManager apps = manager().getAppPackageManager();
        // With no filter, installed names come back in the order the apps were added.
        assertArrayEquals(new String[] {QUIZ, CHAT}, apps.getInstalledPackageNames(AppFilter.FILTER_NONE));
        assertArrayEquals(new String[] {CHAT}, apps.getInstalledPackageNames(AppFilter.FILTER_CONTROLLER_SP));
        assertArrayEquals(new String[] {QUIZ}, apps.getUpdatablePackageNames(AppFilter.FILTER_CONTROLLER_IR));
        // When no package matches the filter, the result is an empty array, not null.
        assertArrayEquals(new String[0], apps.getUpdatablePackageNames(AppFilter.FILTER_CONTROLLER_SP));
        assertArrayEquals(new String[] {PAINT}, apps.getNewPackageNames(AppFilter.FILTER_CONTROLLER_SP));

        List<AppInfo> installed = apps.getInstalledAppInfos(AppFilter.FILTER_CONTROLLER_IR);
        assertEquals(1, installed.size());
        assertSameApp(QUIZ_APP, installed.get(0));
        // get(0) is enough because QUIZ is the only updatable app.
        assertSameUpdate(QUIZ_UPDATE, apps.getUpdatableAppInfos(AppFilter.FILTER_NONE).get(0));
        assertSameUpdate(PAINT_NEW, apps.getNewAppInfos(AppFilter.FILTER_CONTROLLER_IR).get(0));

        assertSameApp(CHAT_APP, apps.getAppInfo(CHAT));
        assertSameUpdate(PAINT_NEW, apps.getAppUpdateInfo(PAINT));
        // Unknown packages give null from both lookups rather than throwing.
        assertNull(apps.getAppInfo("com.example.unknown"));
        assertNull(apps.getAppUpdateInfo("com.example.unknown"));
    }

    @Test
    public void iconsComeSmallAndLargeAndTheUpdateUrlReadsBack() throws Exception {
        TVAppPackageManager apps = manager().getAppPackageManager();
        // The one-argument form gives the small icon, and the three-argument form with true, false
        // gives the large one; each is checked against the size constant of the app-update part.
        Bitmap small = apps.getAppIcon(QUIZ);
        Bitmap large = apps.getAppIcon(PAINT, true, false);
        assertEquals(AppUpdatePart.SMALL_ICON, small.getWidth());
        assertEquals(AppUpdatePart.LARGE_ICON, large.getHeight());

        // The update URL is stored by the service and read back unchanged.
        apps.setUpdateUrl("https://apps.example.com/catalogue");
        assertEquals("https://apps.example.com/catalogue", apps.getUpdateUrl());
    }

    @Test
    public void uninstallRemovesThePackageAndTellsTheListenerOnTheAppsThread() throws Exception {
        TVAppPackageManager apps = manager().getAppPackageManager();
        apps.setListener(listener);
        // uninstall returns its result at once, and the installed list and lookup already reflect
        // the removal.
        assertEquals(AppUpdateResultCode.APPU_SUCCESS, apps.uninstall(QUIZ));
        assertArrayEquals(new String[] {CHAT}, apps.getInstalledPackageNames(AppFilter.FILTER_NONE));
        assertNull(apps.getAppInfo(QUIZ));
        // The listener has not been called yet, which shows the callback is posted rather than
        // called inline.
        assertTrue(events.isEmpty());

        idle();
        // The listener reports result 0 for the successful uninstall.
        assertEquals(List.of("uninstalled " + QUIZ + " 0"), events);
        // The callback ran on the main looper's thread, not on the thread that made the call.
        assertSame(Looper.getMainLooper().getThread(), listenerThread);
    }

    @Test
    public void activationRefusesAndAnotherClientsLockLocksOut() throws Exception {
        TVAppPackageManager apps = manager().getAppPackageManager();
        // By default no activation is registered, so the first guarded call fails with
        // ERR_NO_REGIST.
        ActivationException refused = assertThrows(ActivationException.class, () -> apps.updatePackageList());
        assertEquals(ActivationErrorCode.ERR_NO_REGIST, refused.code);
        // The service's ERR_ACTIVATION_EXPIRED result is turned into the ERR_EXPIRED code on the
        // exception.
        service.appUpdate.setActivationError(AIDLResult.ERR_ACTIVATION_EXPIRED);
        refused = assertThrows(ActivationException.class, () -> apps.downloadAndInstall(PAINT));
        assertEquals(ActivationErrorCode.ERR_EXPIRED, refused.code);

        // A second client connects straight to the service and gets its own handle, so its lock
        // counts as another client's lock.
        int other = service.connection().connectService("other.app", "Other", null);
        assertTrue(service.connection().getAppUpdate(other).tryGetLock());
        // This client cannot take the lock while the other client holds it.
        assertFalse(apps.tryGetLock());
        assertThrows(LockedException.class, () -> apps.downloadAndInstall(PAINT));
        assertThrows(LockedException.class, () -> apps.cancelDownload(PAINT));
        assertThrows(LockedException.class, () -> apps.uninstall(QUIZ));
        assertThrows(LockedException.class, () -> apps.setListener(listener));
        // Reads still work under another client's lock, and the refused uninstall left QUIZ
        // installed.
        assertArrayEquals(new String[] {QUIZ, CHAT}, apps.getInstalledPackageNames(AppFilter.FILTER_NONE));
    }

    /**
     * Builds a one-entry map for the details and extensions arguments of AppUpdateInfoImpl.
     */
    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        return map;
    }

    /**
     * Compares every getter rather than relying on equals, so any field lost on the way back shows
     * up as its own failure.
     */
    private static void assertSameApp(AppInfo expected, AppInfo actual) {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getPackageName(), actual.getPackageName());
        assertEquals(expected.getControllerType(), actual.getControllerType());
        assertEquals(expected.getVersionCode(), actual.getVersionCode());
        assertEquals(expected.getVersionName(), actual.getVersionName());
        assertEquals(expected.getDescription(), actual.getDescription());
        assertEquals(expected.getSPAppPackageName(), actual.getSPAppPackageName());
        assertEquals(expected.getSPAppClassName(), actual.getSPAppClassName());
        assertEquals(expected.getSPAppURLScheme(), actual.getSPAppURLScheme());
        assertEquals(expected.getSPAppStoreInfoAndroid(), actual.getSPAppStoreInfoAndroid());
        assertEquals(expected.getSPAppStoreInfoIOS(), actual.getSPAppStoreInfoIOS());
    }

    /**
     * Same field-by-field check for update infos; the detail and extension maps are compared by
     * map equality.
     */
    private static void assertSameUpdate(AppUpdateInfo expected, AppUpdateInfo actual) {
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getPackageName(), actual.getPackageName());
        assertEquals(expected.getControllerType(), actual.getControllerType());
        assertEquals(expected.getStatus(), actual.getStatus());
        assertEquals(expected.isForceUpdate(), actual.isForceUpdate());
        assertEquals(expected.getLatestVersionCode(), actual.getLatestVersionCode());
        assertEquals(expected.getLatestVersionName(), actual.getLatestVersionName());
        assertEquals(expected.getMessage(), actual.getMessage());
        assertEquals(expected.getLargeIconURL(), actual.getLargeIconURL());
        assertEquals(expected.getDetails(), actual.getDetails());
        assertEquals(expected.getExtensions(), actual.getExtensions());
    }
}
