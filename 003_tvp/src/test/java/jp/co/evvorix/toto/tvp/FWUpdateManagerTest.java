/*
 * Tests the firmware update manager. The current version and the offered update are set on the
 * service's fwUpdate part and read back through the manager, including every field of the offer.
 * startUpdate returns NG, OK or DOWNLOADING depending on whether the path is enabled, whether an
 * update is offered and whether one is already running. finishUpdate on the service's side ends
 * the running update with success or failure, which resets what the next start sees.
 */
package jp.co.evvorix.toto.tvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.evvorix.toto.tvf.api.FWUpdateInfo;
import jp.co.evvorix.toto.tvf.api.FWUpdateMode;
import jp.co.evvorix.toto.tvf.api.FWUpdateStartResult;
import jp.co.evvorix.toto.tvf.api.FWUpdateStatus;
import jp.co.evvorix.toto.tvf.data.FWUpdateInfoImpl;
import jp.co.evvorix.toto.tvp.api.TVFWUpdateManager;

public class FWUpdateManagerTest extends PlatformTestBase {

    @Test
    public void currentVersionAndOfferedUpdateCrossTheParcel() throws Exception {
        service.fwUpdate.setCurrentVersion("2.0.1");
        service.fwUpdate.offerUpdate(
                new FWUpdateInfoImpl(FWUpdateMode.USB, "2.1.0", true, "2024-06-30", "security fixes"));
        TVFWUpdateManager fw = manager().getFWUpdateManager();

        // The version string and every field of the offered update come back unchanged.
        assertEquals("2.0.1", fw.getCurrentVersion());
        FWUpdateInfo info = fw.fetchUpdateInfo();
        assertEquals(FWUpdateMode.USB, info.getMode());
        assertEquals("2.1.0", info.getVersion());
        assertTrue(info.isForceUpdate());
        assertEquals("2024-06-30", info.getDate());
        assertEquals("security fixes", info.getDescription());
    }

    @Test
    public void startUpdateNeedsAnEnabledPathAndAnOfferAndRunsOneAtATime() throws Exception {
        TVFWUpdateManager fw = manager().getFWUpdateManager();
        fw.setNetworkDownloadUrl("http://fw.example/stick");
        fw.setNetworkDownloadEnabled(true);
        assertEquals("http://fw.example/stick", fw.getNetworkDownloadUrl());
        assertTrue(fw.isNetworkDownloadEnabled());
        assertFalse(fw.isUsbDownloadEnabled());

        // nothing offered
        assertNull(fw.fetchUpdateInfo());
        // With nothing offered, startUpdate returns NG even on the enabled network path.
        assertEquals(FWUpdateStartResult.NG, fw.startUpdate(FWUpdateMode.NETWORK, 0));

        service.fwUpdate.offerUpdate(new FWUpdateInfoImpl(FWUpdateMode.NETWORK, "2.1.0", false, "2024-06-30", ""));
        // The USB path is not enabled, so starting on it returns NG and its status stays NOTHING.
        assertEquals(FWUpdateStartResult.NG, fw.startUpdate(FWUpdateMode.USB, 0));
        assertEquals(FWUpdateStatus.NOTHING, fw.getUsbUpdateStatus());
        assertEquals(FWUpdateStartResult.OK, fw.startUpdate(FWUpdateMode.NETWORK, 1));
        // A second start while the first is running reports DOWNLOADING instead of starting again;
        // finishUpdate(true) ends the run so that later starts can succeed.
        assertEquals(FWUpdateStartResult.DOWNLOADING, fw.startUpdate(FWUpdateMode.NETWORK, 1));
        service.fwUpdate.finishUpdate(true);

        fw.setUsbDownloadEnabled(true);
        assertTrue(fw.isUsbDownloadEnabled());
        // Once USB is enabled, a USB start succeeds even though the offer's mode is NETWORK.
        assertEquals(FWUpdateStartResult.OK, fw.startUpdate(FWUpdateMode.USB, 0));
        assertEquals(FWUpdateStatus.DOWNLOADING, fw.getUsbUpdateStatus());
        service.fwUpdate.finishUpdate(false);
        // A failed finish leaves the USB status at NG.
        assertEquals(FWUpdateStatus.NG, fw.getUsbUpdateStatus());
    }
}
