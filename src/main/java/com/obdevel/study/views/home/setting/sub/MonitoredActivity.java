package com.obdevel.study.views.home.setting.sub;

import com.obdevel.study.views.BaseNetworkActivity;

import java.util.ArrayList;

/**
 * A screen that tells registered listeners when it starts, stops and is destroyed, so that work
 * running beside it (e.g. a progress dialog of a background job) can follow its life cycle.
 */
public abstract class MonitoredActivity extends BaseNetworkActivity {

	private final ArrayList<LifeCycleListener> mListeners = new ArrayList<LifeCycleListener>();

	public interface LifeCycleListener {
		void onActivityDestroyed(MonitoredActivity activity);

		void onActivityStarted(MonitoredActivity activity);

		void onActivityStopped(MonitoredActivity activity);
	}

	/** Empty callbacks; extend it and override only what is needed. */
	public static class LifeCycleAdapter implements LifeCycleListener {
		public void onActivityDestroyed(MonitoredActivity activity) {
		}

		public void onActivityStarted(MonitoredActivity activity) {
		}

		public void onActivityStopped(MonitoredActivity activity) {
		}
	}

	public void addLifeCycleListener(LifeCycleListener listener) {
		// Adding the same listener twice makes it hear every event twice. Each remove takes out
		// only one of the entries.
		mListeners.add(listener);
	}

	public void removeLifeCycleListener(LifeCycleListener listener) {
		mListeners.remove(listener);
	}

	// Listeners may remove themselves while being called, so a copy is walked.
	private ArrayList<LifeCycleListener> listeners() {
		return new ArrayList<LifeCycleListener>(mListeners);
	}

	@Override
	protected void onStart() {
		// The base activity's onStart runs before any listener hears of it.
		super.onStart();
		for (LifeCycleListener l : listeners()) {
			l.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleListener l : listeners()) {
			l.onActivityStopped(this);
		}
	}

	@Override
	protected void onDestroy() {
		// Listeners are told only after the base activity's onDestroy has finished.
		super.onDestroy();
		for (LifeCycleListener l : listeners()) {
			l.onActivityDestroyed(this);
		}
	}

}
