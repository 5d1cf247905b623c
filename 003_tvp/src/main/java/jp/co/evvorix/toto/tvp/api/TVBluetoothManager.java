package jp.co.evvorix.toto.tvp.api;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import java.util.List;

import jp.co.evvorix.toto.tvf.api.LockedException;

/**
 * Extends ControlLock. enable, disable, pairDevice, unpairDevice, cancelPairing, connect and
 * disconnect throw LockedException when Bluetooth processing is in progress and this caller is not
 * the one running it.
 */
public interface TVBluetoothManager extends ControlLock {

	/**
	 * 周辺にある未登録 Bluetooth デバイスを検索する.<br>
	 * デバイスが発見されると
	 * {@link TVBluetoothManager.Listener#onDiscoveredDeviceUpdated() 
	 * Listener.onDiscoveredDeviceUpdated} にて通知を行う.
	 * 
	 * @return 検索を開始した場合はtrue,検索を開始しなかった場合はfalse.
	 * @throws RemoteException 
	 */
	public boolean startDiscovery() throws RemoteException;

	/**
	 * 実行中のリモートデバイスを探す処理をキャンセルする.
	 * 
	 * @return 検索処理のキャンセルを要求した場合はtrue,それ以外はfalse.
	 * @throws RemoteException 
	 */
	public boolean cancelDiscovery() throws RemoteException;

	/**
	 * 発見済のリモートデバイスの一覧を取得する.
	 * 
	 * @return 発見されたデバイスのリスト.
	 * @throws RemoteException 
	 */
	public List<BluetoothDevice> getDiscoveredDevices() throws RemoteException;

	/**
	 * ペアリング済の全リモートデバイスを取得する.
	 * 
	 * @return 登録済の周辺デバイスのリスト
	 * @throws RemoteException 
	 */
	public List<BluetoothDevice> getBondedDevices() throws RemoteException;

	/**
	 * Bluetooth の電波 ON / OFF 状態を取得する.
	 * 
	 * @return Bluetooth の状態
	 */
	public int getState();

	/**
	 * Bluetooth の電波が ON にされているかどうかを取得する.
	 * 
	 * @return Bluetooth 利用可 ( true ),利用不可 ( false ).
	 */
	public boolean isEnabled();

	/**
	 * Bluetooth をONにする(電波ON)
	 * 
	 * @return 処理に成功した場合は true.
	 * @throws LockedException
	 *             Bluetooth処理中,かつ自分が処理実行者ではない場合
	 * @throws RemoteException 
	 */
	public boolean enable() throws LockedException, RemoteException;

	/**
	 * Bluetooth をOFFにする(電波OFF)
	 * 
	 * @return 処理に成功した場合は true.
	 * @throws LockedException
	 *             Bluetooth処理中,かつ自分が処理実行者ではない場合
	 * @throws RemoteException 
	 */
	public boolean disable() throws LockedException, RemoteException;

	/**
	 * 指定したデバイスとペアリングする
	 * 
	 * @param device
	 *            ペアリングを行う周辺機器.
	 * @return 登録が成功した場合は true.
	 * @throws LockedException
	 *             Bluetooth処理中,かつ自分が処理実行者ではない場合
	 * @throws RemoteException 
	 */
	public boolean pairDevice(BluetoothDevice device)
			throws LockedException, RemoteException;

	/**
	 * 指定したデバイスのペアリングを解除する
	 * 
	 * @param device
	 *            ペアリングを解除する対象の周辺機器.
	 * @return 登録解除が成功した場合は true.
	 * @throws LockedException
	 *             Bluetooth処理中,かつ自分が処理実行者ではない場合
	 * @throws RemoteException 
	 */
	public boolean unpairDevice(BluetoothDevice device)
			throws LockedException, RemoteException;

	/**
	 * 実行中のペアリング処理をキャンセルする.
	 * 
	 * @param device
	 *            ペアリング処理のキャンセルを要求する対象の周辺機器.
	 * @return ペアリング処理のキャンセルに成功した場合,true.
	 * @throws LockedException
	 *             Bluetooth処理中,かつ自分が処理実行者ではない場合
	 * @throws RemoteException 
	 */
	public boolean cancelPairing(BluetoothDevice device)
			throws LockedException, RemoteException;

	/**
	 * 指定したデバイスに接続を要求する
	 * 
	 * @param device
	 *            接続する対象の周辺機器.
	 * @return 接続処理の要求に成功したかどうか.
	 * @throws LockedException
	 *             Bluetooth処理中,かつ自分が処理実行者ではない場合
	 * @throws RemoteException 
	 */
	public boolean connect(BluetoothDevice device)
			throws LockedException, RemoteException;

	/**
	 * 指定したデバイスの接続を切断する
	 * 
	 * @param device
	 *            切断する対象の周辺機器.
	 * @throws LockedException
	 *             Bluetooth処理中,かつ自分が処理実行者ではない場合
	 * @throws RemoteException 
	 */
	public void disconnect(BluetoothDevice device)
			throws LockedException, RemoteException;

	/**
	 * 指定したデバイスが現在接続状態かどうかを取得する
	 * 
	 * @param device
	 *            状態を確認する周辺機器.
	 * @return connected or disconnected.
	 * @throws RemoteException 
	 */
	public boolean isConnected(BluetoothDevice device) throws RemoteException;

	/**
	 * 接続済の全リモートデバイスを取得する
	 * 
	 * @return 現在接続状態にあるデバイスのリスト.
	 * @throws RemoteException 
	 */
	public List<BluetoothDevice> getConnectedDevices() throws RemoteException;

	/**
	 * リスナーを設定する
	 * 
	 * @param listener
	 */
	void setListener(Listener listener);

	/**
	 * Bluetooth の状態変化を受け取るリスナー.
	 */
	public interface Listener {

		/**
		 * 発見されたデバイスの一覧が変化した場合に呼び出されます.
		 */
		public void onDiscoveredDeviceUpdated();

		/**
		 * Bluetooth の状態が変化した場合に呼び出されます.
		 * 
		 * @param oldState
		 *            変化前の状態
		 * @param newState
		 *            変化後の状態
		 */
		public void onStateChanged(int oldState, int newState);

		/**
		 * デバイスのペアリング状態が変化した場合に呼び出されます
		 * 
		 * @param remoteDevice
		 *            this changed device.
		 * @param oldState
		 *            BluetoothDevice#BOND_NONE not paired. <br>
		 *            BluetoothDevice#BOND_BONDING pairing. <br>
		 *            BluetoothDevice#BOND_BONDED already paired. <br>
		 * @param newState
		 *            oldState同様
		 */
		public void onBondingStateChanged(BluetoothDevice remoteDevice,
				int oldState, int newState);

		/**
		 * 接続対象のデバイスとのペアリング処理がキャンセルされた場合
		 * 
		 * @param remoteDevice
		 *            接続対象デバイス.
		 */
		public void onPairingCaneceled(BluetoothDevice remoteDevice);

		/**
		 * デバイス間の接続状態が変化した場合に呼び出されます
		 * 
		 * @param remoteDevice
		 *            this changed device.
		 * @param oldState
		 *            BluetoothProfile#STATE_DISCONNECTED DISCONNECTED状態 <br>
		 *            BluetoothProfile#STATE_CONNECTING CONNECTING状態<br>
		 *            BluetoothProfile#STATE_CONNECTED CONNECTED状態<br>
		 *            BluetoothProfile#STATE_DISCONNECTING DISCONNECTING状態<br>
		 * @param newState
		 *            oldState同様
		 */
		public void onConnectionStateChanged(BluetoothDevice remoteDevice,
				int oldState, int newState);
	}
}
