package jp.co.evvorix.toto.tvp;

/**
 * ReadyListener
 */
public interface ReadyListener {

    /**
     * Notified, when is ready to I/O with I/TV.
     */
    public void onReady();
}
