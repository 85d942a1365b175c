/*
 * ResultReceiver that forwards each result to a listener it holds only weakly. Once that listener
 * has been garbage-collected, incoming results are silently dropped.
 */
package com.bravovel.freshstore.lib.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

public class MyResultReceiver extends ResultReceiver {

	public WeakReference<ResultListener> listener;

	public interface ResultListener {

		void onResult(int resultCode, Bundle resultData);
	}

	public MyResultReceiver(ResultListener listener) {
		// new Handler() binds to the constructing thread's Looper, so results arrive on that
		// thread.
		super(new Handler());
		this.listener = new WeakReference<>(listener);
	}

	public MyResultReceiver(Handler handler, ResultListener listener) {
		super(handler);
		this.listener = new WeakReference<>(listener);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		ResultListener listener = this.listener.get();
		if (listener != null) {
			listener.onResult(resultCode, resultData);
		}
	}
}
