/*
 * Calls finish on the activity from a single background thread once INACTIVITY_DELAY_SECONDS (300
 * s) pass with no call to onActivity. Each onActivity cancels the pending task and schedules a new
 * one, the constructor arms the first wait, and shutdown cancels the task and stops the executor.
 */
package zxing.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Closes the scan screen when nothing has been scanned for INACTIVITY_DELAY_SECONDS, so the camera
 * is not left running. Each onActivity starts the wait again.
 */
public final class InactivityTimer {

	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final ScheduledExecutorService inactivityTimer = Executors.newSingleThreadScheduledExecutor();
	private final Activity activity;
	private ScheduledFuture<?> inactivityFuture;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	public void onActivity() {
		cancel();
		inactivityFuture = inactivityTimer.schedule(new Runnable() {
			@Override
			public void run() {
				// Runs on the timer thread, not on the UI thread.
				activity.finish();
			}
		}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	/**
	 * Ends the timer thread; called from onDestroy.
	 */
	public void shutdown() {
		cancel();
		inactivityTimer.shutdown();
	}

	private void cancel() {
		if (inactivityFuture != null) {
			// Passing true also interrupts a task that is already running; nulling the field makes
			// a second cancel do nothing.
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}
}
