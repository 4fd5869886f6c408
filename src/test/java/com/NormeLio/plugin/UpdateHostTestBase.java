/*
 * Before each test a new UpdateHostServer is started on port 0 over the stubs/server/data folder
 * and set up as the HTTP proxy. After each test the JVM proxy properties are cleared and the
 * server is stopped. waitFor polls a condition until it holds.
 */
package com.NormeLio.plugin;

import static org.junit.Assert.assertTrue;

import com.NormeLio.browser.BrowserTestBase;
import com.NormeLio.server.UpdateHostServer;

import org.junit.After;
import org.junit.Before;

import java.io.File;
import java.util.concurrent.Callable;

/** Tests against the update-host stand-in, reached through Java's proxy settings as the app is. */
public abstract class UpdateHostTestBase extends BrowserTestBase {

	protected UpdateHostServer server;

	@Before
	public void startHost() throws Exception {
		server = new UpdateHostServer(0, new File("stubs/server/data"));
		server.start();
		server.useAsHttpProxy();
	}

	@After
	public void stopHost() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	static void waitFor(Callable<Boolean> condition) {
		try {
			// Up to 250 tries, 20 ms apart, with idle() before each sleep; one last idle() and
			// check then decide the assertion.
			for (int i = 0; i < 250 && !condition.call(); i++) {
				idle();
				Thread.sleep(20);
			}
			idle();
			assertTrue("condition not met in time", condition.call());
		} catch (Exception e) {
			// A condition that throws still fails the test, since its exception is wrapped here; a
			// false final check fails through assertTrue.
			throw new AssertionError(e);
		}
	}
}
