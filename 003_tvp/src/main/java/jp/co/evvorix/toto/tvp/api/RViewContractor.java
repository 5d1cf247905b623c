/*
 * Relays scroll, key, touch and trackball input, given as raw values, to one bound Android View.
 * Constructing a subclass registers it as the static contractor, so bindRView works only after
 * that; it stores the context and view on that instance, and unbindRView clears them. Each
 * doSuperReflection overload rebuilds the event and posts a task to the Handler made at
 * construction. The task rechecks the view under mLockRView before calling it, so a view unbound
 * between post and run is skipped.
 */
package jp.co.evvorix.toto.tvp.api;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import jp.co.evvorix.toto.tvf.aroi.CommandID;
import jp.co.evvorix.toto.tvf.log.Logger;
import jp.co.evvorix.toto.tvf.log.LoggerFactory;

/**
 * RView通信インタフェースクラスです。<br>
 * このクラスは、クライントのActivityまたはViewにリモート通信の代理を依頼するためのインターフェースクラスです。 Activityの「dispatchKeyEvent」、「dispatchTouchEvent」にて通知を行います。
 * 
 */
public abstract class RViewContractor {
	
	private static final Logger logger = LoggerFactory.getLogger(RViewContractor.class);
	
	private View mView = null;
	
	private Handler mHandler = null;
	
	private Context mContext = null;
	
	/**
	 * Set by each constructor, so the static bind and unbind calls act on the most recently
	 * constructed subclass instance.
	 */
	private static RViewContractor mContractor = null;
	
	/**
	 * Guards mContext and mView between the binding thread and the Handler thread that reads them.
	 */
	private Object mLockRView = null;
	
	/**
	 * 依頼元のRViewのインスタンスを渡して、通信機能のbindを行います。
	 * 
	 * @param context
	 *            Activityコンテキスト
	 * @param view
	 *            RViewのインスタンス
	 * @throws RViewContractorException
	 *             bindRViewに失敗した場合
	 */
	public static void bindRView(Context context, View view)
		throws RViewContractorException {
		// With no subclass instance constructed yet, binding fails with a message-less exception.
		if (mContractor == null) {
			throw new RViewContractorException();
		}
		mContractor.setListener(context, view);
	}
	
	/**
	 * 通信機能のunbindを行います。
	 */
	public static void unbindRView() {
		if (mContractor != null) {
			mContractor.removeListener();
		}
	}
	
	protected RViewContractor() {
		// new Handler() takes the constructing thread's Looper, so every posted view call runs on
		// that thread.
		mHandler = new Handler();
		mContext = null;
		mView = null;
		mContractor = this;
		mLockRView = new Object();
	}
	
	private void removeListener() {
		synchronized (mLockRView) {
			mContext = null;
			mView = null;
		}
	}
	
	private void setListener(Context context, View view)
		throws RViewContractorException {
		// Only a null context is rejected; a null view is accepted and makes every
		// doSuperReflection overload return early.
		if ((context == null)) {
			throw new RViewContractorException("Invalid argument");
		}
		synchronized (mLockRView) {
			mContext = context;
			mView = view;
		}
	}
	
	/**
	 * スクロールRViewデータをクライアントのViewに送信します。
	 * 
	 * @param methodid
	 *            scrollが実行するメソッドID
	 * @param scrollX
	 *            x軸の値
	 * @param scrollY
	 *            y軸の値
	 */
	protected void doSuperReflection(short methodid, int scrollX, int scrollY) {
		// Unlocked early exit; the posted task checks mView again under the lock because unbind
		// can run before the task does.
		if (null == mView) {
			return;
		}
		final int x = scrollX;
		final int y = scrollY;
		// Any method id other than the two scroll ids is ignored without logging.
		if (methodid == CommandID.RVIEW_VIEW_SCROLLBY) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mLockRView) {
						if (mView != null) {
							logger.debug("scrollBy   x={}  y={}", x, y);
							mView.scrollBy(x, y);
						}
					}
				}
			});
		} else if (methodid == CommandID.RVIEW_VIEW_SCROLLTO) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mLockRView) {
						if (mView != null) {
							logger.debug("scrollTo   x={}  y={}", x, y);
							mView.scrollTo(x, y);
						}
					}
					
				}
			});
		}
	}
	
	/**
	 * キーイベントRViewデータをクライアントのViewに送信します。
	 * 
	 * @param methodid
	 *            キーイベントのメソットID
	 * @param downTime
	 * @param eventTime
	 * @param action
	 * @param keyCode
	 * @param repeat
	 * @param metaState
	 * @param scanCode
	 * @param flags
	 */
	protected  void doSuperReflection(
		short methodid,
		long downTime,
		long eventTime,
		int action,
		int keyCode,
		int repeat,
		int metaState,
		int scanCode,
		int flags) {
		if (null == mView) {
			return;
		}
		
		// The 0 in the seventh position is the KeyEvent device id, so every rebuilt key event
		// reports device 0.
		final KeyEvent event = new KeyEvent(
			downTime,
			eventTime,
			action,
			keyCode,
			repeat,
			metaState,
			0,
			scanCode,
			flags);
		
		// For any other method id the KeyEvent is built but never posted.
		if (methodid == CommandID.RVIEW_VIEW_DISPACHEKEYEVENT) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mLockRView) {
						if (mView != null) {
							logger.debug(
								"dispatchKeyEvent   downTime={}  eventTime={}  action={}  code={}",
								event.getDownTime(),
								event.getEventTime(),
								event.getAction(),
								event.getKeyCode());
							logger.debug(
								"                   repeat={}  metaState={}  scancode={}  flags={}",
								event.getRepeatCount(),
								event.getMetaState(),
								event.getScanCode(),
								event.getFlags());
							mView.dispatchKeyEvent(event);
						}
					}
				}
			});
		}
	}
	
	/**
	 * タッチイベントRViewデータをクライアントのViewに送信します。
	 * 
	 * @param methodid
	 * @param downTime
	 * @param eventTime
	 * @param action
	 * @param x
	 * @param y
	 * @param metaState
	 */
	protected void doSuperReflection(
		short methodid,
		long downTime,
		long eventTime,
		int action,
		float x,
		float y,
		int metaState) {
		if (null == mView) {
			return;
		}
		final MotionEvent event = MotionEvent.obtain(
			downTime,
			eventTime,
			action,
			x,
			y,
			metaState);
		
		// The same rebuilt MotionEvent serves both the touch and the trackball branch; only the
		// View method called differs.
		if (methodid == CommandID.RVIEW_VIEW_DISPATCHTOUCHEVENT) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mLockRView) {
						if (mView != null) {
							logger.debug(
								"dispatchTouchEvent   downTime={}  eventTime={}  action={}",
								event.getDownTime(),
								event.getEventTime(),
								event.getAction());
							logger.debug(
								"                     x={}  y={}  metaState={}",
								event.getX(),
								event.getY(),
								event.getMetaState());
							mView.dispatchTouchEvent(event);
						}
					}
				}
			});
		} else if (methodid == CommandID.RVIEW_VIEW_DISPATCHTRACKBALLEVENT) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					synchronized (mLockRView) {
						if (mView != null) {
							logger.debug(
								"dispatchTrackballEvent   downTime={}  eventTime={}  action={}",
								event.getDownTime(),
								event.getEventTime(),
								event.getAction());
							logger.debug(
								"                         x={}  y={}  metaState={}",
								event.getX(),
								event.getY(),
								event.getMetaState());
							mView.dispatchTrackballEvent(event);
						}
					}
				}
			});
		}
	}
}
