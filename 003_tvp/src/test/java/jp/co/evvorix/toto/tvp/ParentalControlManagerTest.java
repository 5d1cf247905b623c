/*
 * Tests the parental control manager: authentication against a password set on the service's
 * parental part, setters that need this client's lock, refusal of bad values, lockout by another
 * client's lock, and the password lock that follows MAX_TRIES wrong attempts in a row.
 */
package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvm.api.IParentalControlAIDL;
import jp.co.evvorix.toto.tvm.standin.ParentalControlPart;
import jp.co.evvorix.toto.tvp.api.TVParentalControlManager;

public class ParentalControlManagerTest extends PlatformTestBase {

    @Test
    public void withTheLockTheSettersChangeWhatIsReadBack() throws Exception {
        service.parental.setPassword("1357");
        TVParentalControlManager pc = manager().getParentalControlManager();
        // Authentication needs no lock.
        assertTrue(pc.tryAuthenticate("1357"));
        assertFalse(pc.tryAuthenticate("9999"));

        assertTrue(pc.tryGetLock());
        pc.setEnable(true);
        pc.setLevel(12);
        pc.setPassword("2468");
        // The values set while the lock was held stay in place after it is released.
        pc.releaseLock();
        assertTrue(pc.isEnable());
        assertEquals(12, pc.getLevel());
        assertTrue(pc.tryAuthenticate("2468"));
        // The old password stops working once the new one is set.
        assertFalse(pc.tryAuthenticate("1357"));
    }

    @Test
    public void settersNeedTheLockRefuseBadValuesAndYieldToAnotherClientsLock() throws Exception {
        TVParentalControlManager pc = manager().getParentalControlManager();
        // Without holding the lock, the setters throw IllegalStateException; LockedException is
        // reserved for the case where another client holds the lock.
        assertThrows(IllegalStateException.class, () -> pc.setEnable(true));
        assertThrows(IllegalStateException.class, () -> pc.setPassword("2468"));
        assertThrows(IllegalStateException.class, () -> pc.setLevel(12));

        assertTrue(pc.tryGetLock());
        // An empty password and a level above MAX_LEVEL are refused, and the level stays at its
        // default of 0.
        assertThrows(IllegalArgumentException.class, () -> pc.setPassword(""));
        assertThrows(IllegalArgumentException.class, () -> pc.setLevel(ParentalControlPart.MAX_LEVEL + 1));
        assertEquals(0, pc.getLevel());
        pc.releaseLock();

        int other = service.connection().connectService("other.app", "Other", null);
        IParentalControlAIDL otherControl = service.connection().getParentalControl(other);
        assertTrue(otherControl.tryGetLock());
        assertFalse(pc.tryGetLock());
        assertThrows(LockedException.class, () -> pc.setEnable(true));
        assertThrows(LockedException.class, () -> pc.setPassword("2468"));
        assertThrows(LockedException.class, () -> pc.setLevel(12));
        // The refused setEnable left the setting off.
        assertFalse(pc.isEnable());
    }

    @Test
    public void wrongTriesInARowLockThePassword() throws Exception {
        service.parental.setPassword("1357");
        TVParentalControlManager pc = manager().getParentalControlManager();
        // Each wrong attempt short of MAX_TRIES leaves the password unlocked. Once the count is
        // reached, the password is locked and even the right one throws.
        for (int i = 0; i < ParentalControlPart.MAX_TRIES; i++) {
            assertFalse(pc.isPasswordLocked());
            assertFalse(pc.tryAuthenticate("0000"));
        }
        assertTrue(pc.isPasswordLocked());
        assertThrows(LockedException.class, () -> pc.tryAuthenticate("1357"));
    }
}
