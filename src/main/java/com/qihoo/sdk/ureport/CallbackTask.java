package com.qihoo.sdk.ureport;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class CallbackTask implements Runnable {

	/**
	 * The task is new and ready to be started.
	 */
	private static final int STATE_NEW = 1;

	/**
	 * The task is running.
	 */
	private static final int STATE_STARTED = 2;

	/**
	 * The result has been delivered on the main thread.
	 */
	private static final int STATE_POSTED = 4;

	/**
	 * The task has completed.
	 */
	private static final int STATE_COMPLETED = 8;

	private AtomicInteger state = new AtomicInteger(STATE_NEW);

	private static MainHandler mainHandler = null;

	static {
		mainHandler = new MainHandler(Looper.getMainLooper());
	}

	/**
	 * @return <CODE>true</CODE> if this task is in the completed state
	 */
	public final boolean isDone() {
		return state.get() == STATE_COMPLETED;
	}

	public void run() {
		if (state.compareAndSet(STATE_NEW, STATE_STARTED)) {
			Thread thread = Thread.currentThread();
			runInBackground();

			mainHandler.obtainMessage(1, this).sendToTarget();
		}
	}

	public abstract void runInBackground();

	public abstract void onPostExecute();

	static final class MainHandler extends Handler {
		MainHandler(Looper looper) {
			super(looper);
		}

		@Override
		public final void handleMessage(Message msg) {
			CallbackTask task = (CallbackTask) (msg.obj);
			switch (msg.what) {
				case 1:
					task.isDone();
					task.state.set(STATE_POSTED);
					task.onPostExecute();
					task.state.set(STATE_COMPLETED);
					break;
			}
		}
	}
}
