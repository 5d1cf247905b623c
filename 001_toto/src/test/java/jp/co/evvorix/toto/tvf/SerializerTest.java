/*
 * Checks that each native packer gives back what it was given, and that it rejects bytes it did
 * not produce. An AROIData carrying every argument type code is packed once and then unpacked two
 * ways, from the bare array and from inside a larger frame. AppInfo, AppUpdateInfo, package lists,
 * Bluetooth devices and Wi-Fi access points are each packed and unpacked, then compared field by
 * field through the values helpers. The last steps feed each unpacker random bytes, truncated data
 * or a different kind of message.
 */
package jp.co.evvorix.toto.tvf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.evvorix.toto.tvf.api.AppControllerType;
import jp.co.evvorix.toto.tvf.api.AppInfo;
import jp.co.evvorix.toto.tvf.api.AppInfoPacker;
import jp.co.evvorix.toto.tvf.api.AppUpdateInfo;
import jp.co.evvorix.toto.tvf.api.BTDevice;
import jp.co.evvorix.toto.tvf.api.WiFiAccessPoint;
import jp.co.evvorix.toto.tvf.api.WiFiSecurity;
import jp.co.evvorix.toto.tvf.aroi.AROIData;
import jp.co.evvorix.toto.tvf.data.AppInfoImpl;
import jp.co.evvorix.toto.tvf.data.AppUpdateInfoImpl;
import jp.co.evvorix.toto.tvf.data.BTDeviceImpl;
import jp.co.evvorix.toto.tvf.data.WiFiAccessPointImpl;

/**
 * Round trips through the native serializer: what is packed unpacks to the same values.
 */
@RunWith(RobolectricTestRunner.class)
public class SerializerTest {

    @Test
    public void packThenUnpackGivesBackWhatWentIn() {
        // AROIData with one argument of every type code 0 to 30
        int[] types = new int[31];
        // Type code i sits at index i, so values[i] below must hold a value that code can carry.
        for (int i = 0; i < types.length; i++) {
            types[i] = i;
        }
        // Each entry lines up with types[i]. Nulls fill codes 0 and 20 to 30, and null also
        // appears inside the String array, so the packer must carry null both as an argument and
        // as an element. The string with a non-ASCII character checks multibyte text.
        Object[] values = {null, (byte) 1, new byte[]{1, 2}, (short) 3, new short[]{4}, 5,
                new int[]{6}, 7L, new long[]{8L, 9L}, 9.5f, new float[]{10.5f}, 11.25,
                new double[]{12.5}, 'c', new char[]{'d', 'e'}, true, new boolean[]{false, true},
                "s\u3042", new String[]{"a", null}, "Context.class",
                null, null, null, null, null, null, null, null, null, null, null};
        AROIData aroi = new AROIData();
        aroi.setDataType(AROIData.TYPE_SYNC_CALL);
        aroi.setObjectID((short) -2);
        aroi.setClassName(null);
        aroi.setMethodName("method");
        // A clone is passed so that nothing done to the array through aroi can change the expected
        // values compared at the end.
        aroi.setArgs(types, values.clone());
        // Long.MIN_VALUE is the most negative long, so a sign or width error in the return field
        // would show up here. The test also expects getReturnType to report LONG from the boxed
        // value alone.
        aroi.setReturn(Long.MIN_VALUE);
        aroi.setListenerID(42);
        byte[] packed = AROIData.pack(aroi);

        // The packed bytes are placed after a 4-byte header inside a larger array, to test the
        // offset and length form of unpack.
        byte[] frame = new byte[4 + packed.length];
        // One header byte is set to non-zero so that a reader that ignored the offset would decode
        // different data and fail.
        frame[1] = 1;
        System.arraycopy(packed, 0, frame, 4, packed.length);
        // Both unpack forms must give identical results, so the same assertions run over each.
        for (AROIData back : new AROIData[]{AROIData.unpack(packed),
                AROIData.unpack(frame, 4, packed.length)}) {
            assertEquals(AROIData.TYPE_SYNC_CALL, back.getDataType());
            assertEquals(-2, back.getObjectID());
            assertNull(back.getClassName());
            assertEquals("method", back.getMethodName());
            assertArrayEquals(types, back.getArgsType());
            // deepEquals is needed because several values are arrays, and plain equals would
            // compare them by reference.
            assertTrue(Arrays.deepEquals(values, back.getArgs()));
            assertEquals(Long.MIN_VALUE, back.getReturn());
            assertEquals(AROIData.LONG, back.getReturnType());
            assertEquals(42, back.getListenerID());
        }

        // AppInfo and AppUpdateInfo with both maps
        AppInfo info = new AppInfoImpl("name", "jp.pkg", AppControllerType.IR_SP, 3, "1.0",
                "description", "sp.pkg", null, "scheme://", "android", "ios");
        // The AppInfo helper includes getClass(), so the unpacked object must be the same
        // implementation class, not just hold equal fields. A null class name is part of the round
        // trip.
        assertEquals(values(info), values(AppInfoPacker.unpack(AppInfoPacker.pack(info))));
        HashMap<String, String> details = new HashMap<String, String>();
        details.put("ja", "\u65e5\u672c");
        // A map entry with a null value must survive the round trip as a null, not be dropped or
        // turned into an empty string.
        details.put("en", null);
        HashMap<String, String> extensions = new HashMap<String, String>();
        extensions.put("key", "value");
        AppUpdateInfo update = new AppUpdateInfoImpl("name", "jp.pkg", AppControllerType.SP,
                AppUpdateInfo.APP_STATUS_UPDATE, true, 12, "1.2", "message", null, details,
                extensions);
        assertEquals(values(update),
                values(AppInfoPacker.unpackAppUpdateInfo(AppInfoPacker.pack(update))));

        // Package list
        ArrayList<String> packages = new ArrayList<String>(Arrays.asList("a.b", null, ""));
        // The list holds both null and "", so the packer must keep the two apart and keep their
        // order.
        assertEquals(packages, AppInfoPacker.unpackList(AppInfoPacker.packList(packages)));

        // One and several BT devices
        BTDevice device = new BTDeviceImpl("00:11:22:33:44:55", "device", BTDevice.BOND_BONDED);
        // One device is packed on its own. Below, a list including a null name goes through the
        // list form.
        assertEquals(values(device), values(BTDeviceImpl.unpack(BTDeviceImpl.pack(device))));
        List<BTDevice> devices = Arrays.asList(device,
                new BTDeviceImpl("66:77:88:99:AA:BB", null, BTDevice.BOND_NONE));
        // The list form is unpacked with unpackList, a different entry point from the
        // single-device unpack above.
        List<BTDevice> devicesBack = BTDeviceImpl.unpackList(BTDeviceImpl.pack(devices));
        assertEquals(devices.size(), devicesBack.size());
        for (int i = 0; i < devices.size(); i++) {
            assertEquals(values(devices.get(i)), values(devicesBack.get(i)));
        }

        // Access points
        ArrayList<WiFiAccessPoint> aps = new ArrayList<WiFiAccessPoint>();
        aps.add(new WiFiAccessPointImpl("ssid", "password", WiFiSecurity.WPA, "bssid", -40, true));
        // The second access point has a null password and a null BSSID, and WPS is off, to cover
        // the empty cases.
        aps.add(new WiFiAccessPointImpl("open", null, WiFiSecurity.NONE, null, -90, false));
        List<WiFiAccessPoint> apsBack = WiFiAccessPointImpl.unpack(WiFiAccessPointImpl.pack(aps));
        assertEquals(aps.size(), apsBack.size());
        for (int i = 0; i < aps.size(); i++) {
            assertEquals(values(aps.get(i)), values(apsBack.get(i)));
        }

        // Data that is not a packed message, or another kind of message, unpacks to null
        byte[] garbage = {1, 2, 3, 4, 5, 6, 7, 8};
        // Eight arbitrary bytes are not a packed message, so each unpacker is expected to reject
        // them.
        assertNull(AROIData.unpack(garbage));
        // Dropping just the last byte of a valid message must also give null, so unpack has to
        // check that the data is complete.
        assertNull(AROIData.unpack(packed, 0, packed.length - 1));
        assertNull(AppInfoPacker.unpack(garbage));
        // A packed AppInfo fed to the list unpacker must be refused, which shows each kind of
        // message is told apart.
        assertNull(AppInfoPacker.unpackList(AppInfoPacker.pack(info)));
        assertNull(BTDeviceImpl.unpack(garbage));
        // Unlike the other unpackers, the access point unpacker returns an empty list rather than
        // null for bad input.
        assertTrue(WiFiAccessPointImpl.unpack(garbage).isEmpty());
    }

    /**
     * Gathers every getter plus the runtime class into a List, so that one assertEquals compares
     * all fields and reports which one differs.
     */
    private static List<Object> values(AppInfo i) {
        return Arrays.<Object>asList(i.getClass(), i.getName(), i.getPackageName(),
                i.getControllerType(), i.getVersionCode(), i.getVersionName(), i.getDescription(),
                i.getSPAppPackageName(), i.getSPAppClassName(), i.getSPAppURLScheme(),
                i.getSPAppStoreInfoAndroid(), i.getSPAppStoreInfoIOS());
    }

    private static List<Object> values(AppUpdateInfo u) {
        return Arrays.<Object>asList(u.getClass(), u.getName(), u.getPackageName(),
                u.getControllerType(), u.getStatus(), u.isForceUpdate(), u.getLatestVersionCode(),
                u.getLatestVersionName(), u.getMessage(), u.getLargeIconURL(), u.getDetails(),
                u.getExtensions());
    }

    /**
     * The device and access point helpers leave out getClass(), so for those types only the field
     * values must match.
     */
    private static List<Object> values(BTDevice d) {
        return Arrays.<Object>asList(d.getAddress(), d.getName(), d.getBondState());
    }

    private static List<Object> values(WiFiAccessPoint a) {
        return Arrays.<Object>asList(a.getSSID(), a.getPassword(), a.getSecurity(),
                a.getLevel(), a.getBSSID(), a.isWpsAvailable());
    }
}
