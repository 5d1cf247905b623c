/*
 * Passes gesture callbacks, rebuilt from raw MotionEvent values, to one SimpleOnGestureListener
 * bound through static methods. The listener, context and lock are static and shared by all
 * instances, while each instance owns a Handler bound to the thread that constructed it. The
 * doSuperReflection overloads rebuild one or two events and post a task per method id. That task
 * reads the listener under mLockListener, calls it if still bound, then recycles the events.
 * Unknown ids log an error and recycle at once, so each obtained event is recycled exactly once.
 */
package jp.co.evvorix.toto.tvp.api;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

import jp.co.evvorix.toto.tvf.aroi.CommandID;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

public class RViewSimpleGestureContractor {
	
	private static final Logger logger = LoggerFactory.getLogger(RViewSimpleGestureContractor.class);
	
	/**
	 * Static, so binding needs no instance and every instance delivers to the same listener.
	 */
	private static SimpleOnGestureListener mListener = null;
	
	private static Context mContext = null;
	
	private static RViewSimpleGestureContractor mContractor = null;
	
	/**
	 * Serialises bind and unbind against the posted tasks that read mListener.
	 */
	private static Object mLockListener = new Object();
	
	/**
	 * Per instance, unlike the listener; callbacks run on the Looper of the thread that
	 * constructed this object.
	 */
	private Handler mHandler = null;
	
	/**
	 * 依頼元のコンテキストとリスナーを渡して、通信機能のbindを行います。
	 * 
	 * @param context
	 *            Activityコンテキスト
	 * @param listener
	 *            SimpleOnGestureListener
	 * @throws RViewContractorException
	 *             bindに失敗した場合
	 */
	public static void bindRView(Context context, SimpleOnGestureListener listener)
		throws RViewContractorException {
		logger.debug("bindRView {} {}", context, listener);
		setListener(context, listener);
	}
	
	/**
	 * 通信機能のunbindを行います。
	 */
	public static void unbindRView() {
		logger.debug("unbindRView");
		removeListener();
	}
	
	protected RViewSimpleGestureContractor() {
		mHandler = new Handler();
	}
	
	private static void removeListener() {
		logger.debug("removeListener");
		synchronized (mLockListener) {
			mContext = null;
			mListener = null;
		}
	}
	
	/**
	 * Unlike RViewContractor there is no null check: binding a null listener acts like unbinding,
	 * since doSuperReflection then returns early.
	 */
	private static void setListener(Context context, SimpleOnGestureListener listener)
		throws RViewContractorException {
		logger.debug("setListener {} {}", context, listener);
		synchronized (mLockListener) {
			mContext = context;
			mListener = listener;
		}
	}
	
	/**
	 * 単一イベントのジェスチャーRViewデータをクライアントのリスナーに通知します。
	 * 
	 * @param methodID
	 * @param downTime
	 * @param eventTime
	 * @param action
	 * @param x
	 * @param y
	 * @param metaState
	 */
	protected  void doSuperReflection(
		int methodID,
		long downTime,
		long eventTime,
		int action,
		float x,
		float y,
		int metaState) {
		// Unlocked early exit taken before any event is obtained, so no event needs recycling on
		// this path.
		if (null == mListener) {
			return;
		}
		
		final MotionEvent event = MotionEvent.obtain(
			downTime,
			eventTime,
			action,
			x,
			y,
			metaState);
		
		// Each case posts a task that differs only in which listener callback it invokes.
		switch (methodID) {
		
		case CommandID.RVIEW_SIMPLEGESTURE_ONDOUBLETAP:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The listener is copied under the lock and called outside it, so bind or
					// unbind from another thread need not wait for the callback.
					SimpleOnGestureListener l;
					synchronized (mLockListener) {
						l = mListener;
					}
					if (l != null) {
						logger.debug("onDoubleTap");
						l.onDoubleTap(event);
					}
					// Recycled even when the listener was unbound in the meantime, returning the
					// event to the pool.
					event.recycle();
				}
			});
			break;
			
		case CommandID.RVIEW_SIMPLEGESTURE_ONDOUBLETAPEVENT:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SimpleOnGestureListener l;
					synchronized (mLockListener) {
						l = mListener;
					}
					if (l != null) {
						logger.debug("onDoubleTapEvent");
						l.onDoubleTapEvent(event);
					}
					event.recycle();
				}
			});
			break;
			
		case CommandID.RVIEW_SIMPLEGESTURE_ONDOWN:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SimpleOnGestureListener l;
					synchronized (mLockListener) {
						l = mListener;
					}
					if (l != null) {
						logger.debug("onDown");
						l.onDown(event);
					}
					event.recycle();
				}
			});
			break;
			
		case CommandID.RVIEW_SIMPLEGESTURE_ONLONGPRESS:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SimpleOnGestureListener l;
					synchronized (mLockListener) {
						l = mListener;
					}
					if (l != null) {
						logger.debug("onLongPress");
						l.onLongPress(event);
					}
					event.recycle();
				}
			});
			break;
			
		case CommandID.RVIEW_SIMPLEGESTURE_ONSHOWPRESS:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SimpleOnGestureListener l;
					synchronized (mLockListener) {
						l = mListener;
					}
					if (l != null) {
						logger.debug("onShowPress");
						l.onShowPress(event);
					}
					event.recycle();
				}
			});
			break;
			
		case CommandID.RVIEW_SIMPLEGESTURE_ONSINGLETAPCONFIRMED:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SimpleOnGestureListener l;
					synchronized (mLockListener) {
						l = mListener;
					}
					if (l != null) {
						logger.debug("onSingleTapConfirmed");
						l.onSingleTapConfirmed(event);
					}
					event.recycle();
				}
			});
			break;
			
		case CommandID.RVIEW_SIMPLEGESTURE_ONSINGLETAPUP:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SimpleOnGestureListener l;
					synchronized (mLockListener) {
						l = mListener;
					}
					if (l != null) {
						logger.debug("onSingleTapUp");
						l.onSingleTapUp(event);
					}
					event.recycle();
				}
			});
			break;
			
		// No task is posted for an unknown id, so the event is recycled here.
		default:
			logger.error("Invalid RView Data");
			event.recycle();
			break;
		}
	}
	
	/**
	 * 二つのイベントを伴うジェスチャーRViewデータをクライアントのリスナーに通知します。
	 * 
	 * @param methodID
	 * @param velocityX
	 * @param velocityY
	 * @param downTime1
	 * @param eventTime1
	 * @param action1
	 * @param x1
	 * @param y1
	 * @param metaState1
	 * @param downTime2
	 * @param eventTime2
	 * @param action2
	 * @param x2
	 * @param y2
	 * @param metaState2
	 */
	protected  void doSuperReflection(
		int methodID,
		float velocityX,
		float velocityY,
		long downTime1,
		long eventTime1,
		int action1,
		float x1,
		float y1,
		int metaState1,
		long downTime2,
		long eventTime2,
		int action2,
		float x2,
		float y2,
		int metaState2) {
		// Both events are obtained only after this check, so an unbound listener means nothing
		// needs recycling.
		if (mListener == null) {
			return;
		}
		
		final MotionEvent event1 = MotionEvent.obtain(
			downTime1,
			eventTime1,
			action1,
			x1,
			y1,
			metaState1);
		
		final MotionEvent event2 = MotionEvent.obtain(
			downTime2,
			eventTime2,
			action2,
			x2,
			y2,
			metaState2);
		
		switch (methodID) {
		case CommandID.RVIEW_SIMPLEGESTURE_ONSCROLL:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Java monitors are reentrant, so the inner block on the same lock does not
					// deadlock. onScroll runs while mLockListener is held, so bind and unbind wait
					// until it returns.
					synchronized (mLockListener) {
						SimpleOnGestureListener l;
						synchronized (mLockListener) {
							l = mListener;
						}
						if (l != null) {
							l.onScroll(event1, event2, velocityX, velocityY);
						}
					}
					
					// Both events are recycled after the callback, whether or not a listener was
					// bound.
					event1.recycle();
					event2.recycle();
				}
			});
			
			break;
		case CommandID.RVIEW_SIMPLEGESTURE_ONFLING:
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SimpleOnGestureListener l;
					synchronized (mLockListener) {
						l = mListener;
					}
					if (l != null) {
						l.onFling(event1, event2, velocityX, velocityY);
					}
					event1.recycle();
					event2.recycle();
				}
			});
			break;
		// An unknown id recycles both events immediately, since no task will do it.
		default:
			logger.error("Invalid RView Data");
			event1.recycle();
			event2.recycle();
			break;
		}
	}
}
