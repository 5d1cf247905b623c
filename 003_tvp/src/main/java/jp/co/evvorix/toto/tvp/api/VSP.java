package jp.co.evvorix.toto.tvp.api;

import android.os.RemoteException;

/**
 * One VSP peer, identified by getSPID. Outgoing messages go through sendAsync, and incoming ones
 * arrive on the OnReceiveListener.
 */
public interface VSP {

	/**
	 * VSPIDを取得します。
	 * 
	 * @return VSPID
	 */
	int getSPID();

	/**
	 * メッセージを非同期に送信します。
	 * 
	 * @param binBuff バイナリデータ
	 * @param isOMT OMT送信かどうか
	 * @throws IllegalArgumentException 不正なバイナリデータです。
	 * @throws RemoteException 
	 */
	void sendAsync(byte[] binBuff, boolean isOMT) throws IllegalArgumentException, RemoteException;
	
	/**
	 * スタート時にリスナーを登録してください。
	 * 
	 * @param listener
	 */
	void setOnReciveListener(OnReceiveListener listener);
	
	/**
	 * OMT受信時のリスナ
	 * 
	 * @param listener
	 */
	void setOnChangeOMTListener(OnChangeOMTListener listener);
	
	/**
	 * On both callbacks, isOMT carries the same flag that sendAsync takes on the sending side.
	 */
	public interface OnReceiveListener {
		/**
		 * 非同期受信時に呼び出されます。
		 * 
		 * @param vsp
		 * @param binBuff
		 * @param isOMT
		 * @see #sendAsync(byte[], boolean)
		 */
		void onReceiveAsync(VSP vsp, byte[] binBuff, boolean isOMT);
		
		/**
		 * 同期受信時に呼び出されます。
		 * 返信不要の場合は戻り値をnullにしてください。
		 * またVSPの仕様上なんらかの理由で正常に返信できない場合、未実装の場合も戻り値をnullで返してください。
		 * 
		 * @param vsp
		 * @param binBuff 受信データ
		 * @param isOMT
		 * @return 返信データ、返信不要の場合はnullを返す
		 */
		byte[] onReceiveSync(VSP vsp, byte[] binBuff, boolean isOMT);
	}
	
	/**
	 * The OMT arrives as a plain Object. Removals made through API calls never reach
	 * onRemoveObject, so code that removes one itself must do its own cleanup.
	 */
	public interface OnChangeOMTListener {
		/**
		 * OMTを受信したときに実行されます。
		 * 
		 * @param object 
		 */
		void onAddObject(Object object);
		
		/**
		 * OMTをリモートの切断やタイムアウトなど外部要因で削除されたときに実行されます。
		 * APIの呼び出しによる削除では実行されません。
		 * 
		 * @param object
		 * @see #onAddObject(Object)
		 */
		void onRemoveObject(Object object);
	}
	
}
