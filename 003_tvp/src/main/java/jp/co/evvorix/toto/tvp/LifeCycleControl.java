package jp.co.evvorix.toto.tvp;

import android.app.Activity;

/**
 * LifeCycleControl
 */
public interface LifeCycleControl {
    /**
     * onCreate Activity.
     * 
     * @param activity Activity.
     */
    public void onCreate(final Activity activity);

    /**
     * onStart Activity.
     * 
     * @param activity Activity.
     */
    public void onStart(final Activity activity);

    /**
     * onResume Activity.
     * 
     * @param activity Activity.
     * @param listener ReadyListener
     */
    public void onResume(final Activity activity, final ReadyListener listener);

    /**
     * OnPause Activity.
     * 
     * @param activity Activity.
     */
    public void onPause(final Activity activity);

    /**
     * onStop Activity.
     * 
     * @param activity Activity.
     */
    public void onStop(final Activity activity);

    /**
     * onDestroy Activity.
     * 
     * @param activity Activity.
     */
    public void onDestroy(final Activity activity);
}
