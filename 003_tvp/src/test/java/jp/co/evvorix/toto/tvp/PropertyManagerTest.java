/*
 * Tests the property manager: setProperty and getProperty, listener delivery on the main looper,
 * an export and import round trip through the service's default file, and the errors for a missing
 * file, a malformed file and another client's lock. It also checks the file system sizes computed
 * from the StatFs block counts.
 */
package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import jp.co.evvorix.toto.tvf.api.IllegalFormatException;
import jp.co.evvorix.toto.tvf.api.LockedException;
import jp.co.evvorix.toto.tvm.api.IPropertyAIDL;
import jp.co.evvorix.toto.tvp.api.TVPropertyManager;

public class PropertyManagerTest extends PlatformTestBase {

    @Test
    public void setPropertyIsReadBackAndHeardOnTheAppsThread() throws Exception {
        TVPropertyManager pm = manager().getPropertyManager();
        final List<String> heard = new ArrayList<String>();
        final List<Looper> loopers = new ArrayList<Looper>();
        TVPropertyManager.Listener listener = new TVPropertyManager.Listener() {
            @Override
            public void onChangeProperty(String key, String value) {
                heard.add(key + "=" + value);
                loopers.add(Looper.myLooper());
            }
        };
        pm.addPropertyListener(listener);

        // setProperty returns 0 and the value reads back at once, but the listener is not called
        // until idle().
        assertEquals(0, pm.setProperty("tv.volume", "12"));
        assertEquals("12", pm.getProperty("tv.volume"));
        assertEquals(0, heard.size());
        idle();
        assertEquals("tv.volume=12", heard.get(0));
        // The callback ran on the main looper.
        assertSame(Looper.getMainLooper(), loopers.get(0));

        // After removal, no further callbacks arrive, so heard stays at one entry.
        pm.removePropertyListener(listener);
        pm.setProperty("tv.volume", "13");
        idle();
        assertEquals(1, heard.size());
    }

    @Test
    public void exportThenImportRestoresChangedValues() throws Exception {
        TVPropertyManager pm = manager().getPropertyManager();
        pm.setProperty("tv.input", "hdmi1");
        // Non-ASCII values must survive the export and import.
        pm.setProperty("tv.name", "居間");
        pm.exportProperties();
        pm.setProperty("tv.input", "hdmi2");
        pm.setProperty("tv.name", "寝室");

        // Import brings back the exported values and overwrites the later changes.
        pm.importProperties();
        assertEquals("hdmi1", pm.getProperty("tv.input"));
        assertEquals("居間", pm.getProperty("tv.name"));
    }

    @Test
    public void anotherClientsLockAndBadFilesThrow() throws Exception {
        TVPropertyManager pm = manager().getPropertyManager();
        // Before any export, the default file does not exist, so import throws
        // FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> pm.importProperties());
        try (FileOutputStream out = new FileOutputStream(service.property.defaultFile())) {
            out.write("tv.name=\\u00zz\n".getBytes("ISO-8859-1"));
        }
        assertThrows(IllegalFormatException.class, () -> pm.importProperties());

        int other = service.connection().connectService("other.app", "Other", null);
        IPropertyAIDL otherProperty = service.connection().getSKProperty(other);
        // The other client takes the property lock; its return value is not checked, but this
        // client's refusal afterwards shows it was taken.
        otherProperty.tryGetLock();
        assertFalse(pm.tryGetLock());
        assertThrows(LockedException.class, () -> pm.setProperty("tv.volume", "1"));
        assertThrows(LockedException.class, () -> pm.importProperties());
        // Once the other client releases the lock, this client can set values again.
        otherProperty.releaseLock();
        assertEquals(0, pm.setProperty("tv.volume", "1"));
    }

    @Test
    public void fileSystemSizesComeFromTheBlockCounts() throws Exception {
        // more blocks than an int product of count and block size can hold
        ShadowStatFs.registerStats("/data", 3000000, 2000, 1000);
        TVPropertyManager pm = manager().getPropertyManager();
        assertEquals(3000000L * ShadowStatFs.BLOCK_SIZE, pm.getFSSize());
        // The free size follows the available count (1000), not the free count (2000).
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, pm.getFSFreeSize());
    }
}
