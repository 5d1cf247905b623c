/*
 * Tests calls on the platform manager itself: the smartphone's pairing code, which can only be
 * read while pairing is open; launching the auto-run package through Android's package manager
 * once a property names it; and reading the activation state, where an error from the service
 * surfaces as RemoteException.
 */
package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.co.evvorix.toto.tvf.api.ActivationState;
import jp.co.evvorix.toto.tvm.api.AIDLResult;
import jp.co.evvorix.toto.tvm.standin.SKManagerPart;

public class PlatformManagerTest extends PlatformTestBase {

    @Test
    public void pairingGivesTheSmartphonesCodeWhileOpen() throws Exception {
        // The code offered by smartphone 1 can only be read between startPairing and stopPairing;
        // outside that window it is null.
        service.manager.smartphone(1).offerAuthCode("4711");
        assertNull(manager().getPairingAuthCode());
        manager().startPairing();
        assertEquals("4711", manager().getPairingAuthCode());
        manager().stopPairing();
        assertNull(manager().getPairingAuthCode());
    }

    @Test
    public void startAutoRunApplicationStartsTheNamedPackage() throws Exception {
        String pkg = "com.example.autorun";
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".MainActivity";
        // Robolectric's package manager is taught to resolve the launcher intent for pkg, so the
        // launch has an activity to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
        // the service answers an error while no package is named
        assertThrows(RemoteException.class, () -> manager().startAutoRunApplication());
        // Naming the package in the AUTORUN_PACKAGE property lets the next call succeed.
        service.property.put(SKManagerPart.AUTORUN_PACKAGE, pkg);

        manager().startAutoRunApplication();
        // The started intent targets the resolved activity class.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pkg + ".MainActivity", started.getComponent().getClassName());
    }

    @Test
    public void activationIsRefusedAndAFailingAnswerBecomesRemoteException() throws Exception {
        // Without activation, the state is NOT_ACTIVATED.
        assertEquals(ActivationState.NOT_ACTIVATED, manager().getActivationState());
        // After this, the service answers with ERR_COMMUNICATION, which the manager must turn into
        // RemoteException.
        service.manager.setActivationStateError(AIDLResult.ERR_COMMUNICATION);
        try {
            manager().getActivationState();
            fail();
        } catch (RemoteException expected) {
        }
    }
}
