package jp.co.evvorix.toto.tvp.api;

import java.util.List;

/**
 * VSPを管理するVSPManager
 * 
 */
public interface VSPManager {

	public interface Listener {
		/**
		 * 切断したVSPが再接続。
		 * 
		 * @param vsp
		 * @see #onDisconnect(VSP)
		 */
		boolean onRejoin(VSP vsp);
		
		/**
		 * VSPの切断通知。
		 * 
		 * @param vsp 切断のVSP
		 * @see #onReconnect(VSP)
		 * @see #onLeave(VSP)
		 */
		void onDisconnect(VSP vsp);
		
		
		/**
		 * 切断したVSPが再び接続したときに実行されます。
		 * 
		 * @param vsp 切断のVSP
		 * @see #onDisconnect(VSP)
		 */
		void onReconnect(VSP vsp);
		
		/**
		 * 新規VSP接続イベント。
		 * VSPがコンテンツに対応しない場合などはfalseを返してください。
		 * 
		 * @param vsp
		 * @see VSPManager#forceLeave(VSP)
		 * @see #onLeave(VSP)
		 */
		boolean onJoin(VSP vsp);
		    
		/**
		 * VSPとの接続終了イベント。
		 * 
		 * @param vsp
		 * @see #onJoin(VSP)
		 * @see VSPManager#forceLeave(VSP)
		 * @see #onRejoin(VSP)
		 */
		void onLeave(VSP vsp);
	}
	
	
	/**
	 * VSPの一覧を取得する
	 * 
	 * @return VSPのリスト
	 */
    public List<VSP> getVSPs();
    
    /**
     * リスナを設定する
     * 
     * @param listener
     */
    public void setListener(Listener listener);
    
    /**
     * VSPを強制的に切断する
     * 
     * @param vsp
     */
    public void forceLeave(VSP vsp);
    
}
