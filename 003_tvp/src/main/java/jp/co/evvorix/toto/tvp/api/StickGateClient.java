package jp.co.evvorix.toto.tvp.api;

import android.os.RemoteException;

import jp.co.evvorix.toto.tvf.api.ActivationException;

/**
 * Read-only queries about this terminal's service and partner. Each call can fail with
 * ActivationException as well as RemoteException.
 */
public interface StickGateClient {
	
	/**
	 * 端末のサービスIDを取得する
	 * 
	 * @return サービスID
	 * @throws RemoteException 
	 * @throws ActivationException 
	 */
	String getServiceId() throws RemoteException, ActivationException;
	
	/**
	 * 端末のサービス名を取得する
	 * 
	 * @return サービス名
	 * @throws RemoteException 
	 * @throws ActivationException 
	 */
	String getServiceName() throws RemoteException, ActivationException;
	
	/**
	 * 端末のサービスが所属するパートナーのIDを取得する
	 * 
	 * @return パートナーID
	 * @throws RemoteException 
	 * @throws ActivationException 
	 */
	String getPartnerId() throws RemoteException, ActivationException;
	
	/**
	 * 端末のサービスが所属するパートナー名を取得する
	 * 
	 * @return パートナー名
	 * @throws RemoteException 
	 * @throws ActivationException 
	 */
	String getPartnerName() throws RemoteException, ActivationException;
}
