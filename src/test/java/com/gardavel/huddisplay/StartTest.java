/*
 * Smoke test: launching through the harness yields a MainActivity running under App with its main
 * layout, and a running MainService with a wifi net center.
 */
package com.gardavel.huddisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gardavel.huddisplay.app.App;
import com.gardavel.huddisplay.service.MainService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private final Harness h = new Harness();

	@After
	public void tearDown() {
		h.tearDown();
	}

	/**
	 * The two views checked come from the main layout, so the activity was inflated with it.
	 */
	@Test
	public void launcherOpensMainActivityOnItsLayoutAndStartsMainService() {
		MainActivity activity = h.launch();
		assertEquals(App.class, activity.getApplication().getClass());
		assertNotNull(activity.findViewById(R.id.btn_speak));
		assertNotNull(activity.findViewById(R.id.wifi_conn_status_tx));
		assertTrue(MainService.isRunning);
		assertNotNull(MainService.getWifiNetCenter());
	}
}
