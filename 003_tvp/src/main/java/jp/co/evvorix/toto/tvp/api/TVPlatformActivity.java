/*
 * Base Activity that forwards each lifecycle callback, after the superclass call, to the shared
 * LifeCycleControl. On resume it also passes itself as the ReadyListener.
 */
package jp.co.evvorix.toto.tvp.api;

import android.app.Activity;
import android.os.Bundle;

import jp.co.evvorix.toto.tvp.ReadyListener;

public class TVPlatformActivity extends Activity implements
		ReadyListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TVPlatform.getLifeCycleControl().onCreate(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		TVPlatform.getLifeCycleControl().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TVPlatform.getLifeCycleControl().onResume(this, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TVPlatform.getLifeCycleControl().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TVPlatform.getLifeCycleControl().onStop(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		TVPlatform.getLifeCycleControl().onDestroy(this);
	}
	
	/**
	 * Empty here; subclasses override it to react when this callback is invoked.
	 */
	public void onReady() {
	}
}
