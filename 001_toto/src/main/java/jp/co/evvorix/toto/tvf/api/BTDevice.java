/*
 * Bluetooth device view. getBondState reports one of the BOND values 10 to 12, the same numbers
 * Android's BluetoothDevice uses.
 */
package jp.co.evvorix.toto.tvf.api;

public interface BTDevice {

	public static final int BOND_NONE = 10;
	public static final int BOND_BONDING = 11;
	public static final int BOND_BONDED = 12;
	
	String getAddress();
	String getName();
	int getBondState();
}
