package com.obdevel.study;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Registered with surefire: before the first test loads the app's classes, points the backend setting
 * (study.host / study.port) at a free port on this machine, where Stand starts the stand-in.
 */
public class BackendSetting extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		// Runs before any test. choosePort does nothing when the port is already set.
		Stand.choosePort();
	}
}
