package com.NormeLio.host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Host part: each test starts with an empty SD card, before its application is created (the card's
 * root stays in one place for the run, see ShadowMountedEnvironment). Registered for Robolectric in
 * src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
public class FreshSdCard implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		ShadowMountedEnvironment.emptyCard();
	}
}
