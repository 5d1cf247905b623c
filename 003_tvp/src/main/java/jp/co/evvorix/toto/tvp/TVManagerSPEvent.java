package jp.co.evvorix.toto.tvp;

/**
 * Callbacks are keyed by SPID. The sync variants also carry a session ID, and the async ones do
 * not. Each AROI variant takes the same arguments as its plain counterpart, and every receive
 * callback carries the securely flag for the path the message came over.
 */
public interface TVManagerSPEvent {

    /**
     * Service join callback.
     * 
     * @param spid
     *        The SPID.
     */
    void onJoin(int spid);

    /**
     * Transceiver leave callback.
     * 
     * @param spid
     *        The SPID.
     * */
    void onLeave(int spid);

    /**
     * Transceiver disconnected callback.
     * 
     * @param spid
     *        The SPID.
     * 
     * */
    void onDisconnect(int spid);

    /**
     * Transceiver reconnected callback.
     * 
     * @param spid
     *        The SPID.
     */
    void onReconnect(int spid);

    /**
     * 
     * Receive synchronous message.
     * 
     * @param spid
     *        The SPID.
     * @param sessionID
     *        The session ID.
     * @param vspayload
     *        The message.
     * @param securely
     *        The communication path.
     */
    void onRecvSync(int spid, int sessionID, byte[] vspayload, boolean securely);

    /**
     * Receive asynchronous message.
     * 
     * @param spid
     *        The SPID.
     * @param vspayload
     *        VSPayload to receive.
     * @param securely
     *        The communication path.
     */
    void onRecvAsync(int spid, byte[] vspayload, boolean securely);

    /**
     * Receive synchronous AROI message.
     * 
     * @param spid
     *        The SPID.
     * @param sessionID
     *        The session ID.
     * @param vspayload
     *        The message.
     * @param securely
     *        The communication path.
     * */
    void onRecvSyncAROI(int spid, int sessionID, byte[] vspayload, boolean securely);

    /**
     * Receive asynchronous AROI message.
     * 
     * @param spid
     *        The SPID.
     * @param vspayload
     *        The message.
     * @param securely
     *        The communication path.
     */
    void onRecvAsyncAROI(int spid, byte[] vspayload, boolean securely);
}
