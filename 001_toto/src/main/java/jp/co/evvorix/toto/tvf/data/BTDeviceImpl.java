/*
 * Represents a Bluetooth device by address, name and bond state. It turns one device or a list of
 * devices into bytes, and bytes back into devices, through the native devicePack and deviceUnpack.
 * Each device becomes a three-slot Object[] of address, name and a one-element int[] holding the
 * bond state, placed inside an outer Object[]. Unpacking walks the Object[] that deviceUnpack
 * returns and builds BTDeviceImpl objects.
 */
package jp.co.evvorix.toto.tvf.data;

import java.util.ArrayList;
import java.util.List;

import jp.co.evvorix.toto.tvf.api.BTDevice;

public class BTDeviceImpl implements BTDevice {

    /**
     * The fields have package access, so other classes in this package can read or set them
     * directly.
     */
    String address_;
    int bondState_;
    String name_;

    static {
        // Runs once at class initialization; if the library cannot be loaded, initialization fails
        // and the class is unusable.
        System.loadLibrary("serializer");
    }

    private static native byte[] devicePack(Object[] msg);
    private static native Object[] deviceUnpack(byte[] data);

    public BTDeviceImpl(String address, String name, int bondState) {
        address_ = address;
        bondState_ = bondState;
        name_ = name;
    }


    /**
     * @see jp.co.evvorix.toto.tvf.api.BTDevice#getAddress()
     */
    @Override
    public String getAddress() {
        return address_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.BTDevice#getBondState()
     */
    @Override
    public int getBondState() {
        return bondState_;
    }

    /**
     * @see jp.co.evvorix.toto.tvf.api.BTDevice#getName()
     */
    @Override
    public String getName() {
        return name_;
    }


    public static byte[] pack(BTDevice device){
        return devicePack(createMsg(device));
    }

    /**
     * Returns null when deviceUnpack gives null or an empty array; otherwise only the first entry
     * becomes a device.
     */
    public static BTDevice unpack(byte[] data){
        return convertMsg(deviceUnpack(data));
    }

    /**
     * Overload chosen by argument type: a List goes to createMsg(List), so each device becomes one
     * entry of the outer array.
     */
    public static byte[] pack(List<BTDevice> btDeviceList){
        return devicePack(createMsg(btDeviceList));
    }

    /**
     * Never returns null: a null result from deviceUnpack yields an empty list.
     */
    public static ArrayList<BTDevice> unpackList(byte[] data){
        return convertMsgList(deviceUnpack(data));
    }


    private static Object[] createMsg(BTDevice dev) {
        // アドレス, 名前, ボンド状態の順に Serialize の Object を詰めていく
        Object[] obj = new Object[3];
        obj[0] = dev.getAddress();
        obj[1] = dev.getName();
        obj[2] = new int[]{ dev.getBondState()};

        // Wrapping the single device in an outer array gives it the same shape as a one-element
        // list message.
        return new Object[]{obj};
    }



    private static BTDevice convertMsg(Object[] obj) {
        if(obj != null){
            // The body returns on the first pass, so entries after index 0 are ignored.
            for(int i = 0; i < obj.length; i++){
                Object[] dev = (Object[])obj[i];
                // アドレス, 名前, ボンド状態の順
                return new BTDeviceImpl((String)dev[0], (String)dev[1], (int)dev[2]);
            }
        }
        return null;
    }

    private  static Object[]  createMsg(List<BTDevice> btDevices) {

        // The array is sized from the list up front, and i advances once per device, so entries
        // keep list order.
        Object[] msg = new Object[btDevices.size()];
        int i = 0;
        for (BTDevice dev : btDevices) {
            // アドレス, 名前, ボンド状態の順に Serialize の Object を詰めていく
            Object[] ap = new Object[3];
            ap[0] = dev.getAddress();
            ap[1] = dev.getName();
            ap[2] = new int[]{dev.getBondState()};

            msg[i++] = ap;
        }
        return  msg;
    }



    private static ArrayList<BTDevice> convertMsgList(Object[] obj) {
        ArrayList<BTDevice> list = new ArrayList<BTDevice>();
        if(obj != null){
            for(int i = 0; i < obj.length; i++){
                Object[] dev = (Object[])obj[i];
                // アドレス, 名前, ボンド状態の順
                list.add(new BTDeviceImpl((String)dev[0], (String)dev[1], (int)dev[2]));

            }
            return list;
        }
        return list;
    }
}
