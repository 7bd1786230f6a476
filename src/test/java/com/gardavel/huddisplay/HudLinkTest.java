/*
 * Tests the HUD link lifecycle, weather, activation and the update check. Each test drives the app
 * through a fresh Harness (launch, link, fix, advance) and reads the results back from screen
 * texts, packets the HUD device recorded, broadcasts, toasts, dialogs and shared preferences. The
 * harness is torn down after every test.
 */
package com.gardavel.huddisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavel.huddisplay.http.HttpRequestManager;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.update.Update;
import com.gardavel.huddisplay.utils.ConfigurationData;
import com.gardavel.huddisplay.utils.Constants;
import com.gardavel.huddisplay.wifi.DataPackegeFactory;
import com.gardavel.huddisplay.wifi.TCPMsgReceiver;
import com.gardavel.huddisplay.wifi.utils.DataConverter;
import com.gardavel.huddisplay.wifiap.WifiAccessPoint;

import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import standin.HudDevice;

/** Jobs 3, 4 and 5: the HUD link, the weather, activation and the update check. */
@RunWith(RobolectricTestRunner.class)
public class HudLinkTest {

	/**
	 * JUnit makes a new instance for each test, so every test gets its own Harness, whose
	 * constructor empties the update download list.
	 */
	private final Harness h = new Harness();

	@After
	public void tearDown() {
		h.tearDown();
	}

	/**
	 * Also used by RelayTest; the view must be a TextView, or the cast throws.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void linkShowsConnectedRedrawsSettingsAndSyncsTime() throws Exception {
		MainActivity main = h.launch();
		// Built before the link so the test can check that the settings screen is redrawn when the
		// HUD connects.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The count is read before linking, so after one link it should read one more.
		int connections = ConfigurationData.CONN_COUNT;
		HudDevice hud = h.link();
		assertEquals(main.getString(R.string.conected_hud), text(main, R.id.wifi_conn_status_tx));
		ImageView speak = (ImageView) main.findViewById(R.id.btn_speak);
		assertTrue(speak.isClickable());
		assertEquals(R.drawable.ic_yuyin, shadowOf(speak.getDrawable()).getCreatedFromResId());
		assertEquals(160, Constants.BigImageSize.currentWidth);
		assertEquals(HudDevice.DEFAULT_VERSION, text(settings, R.id.os_verson_tv));
		assertEquals(String.valueOf(connections + 1), text(settings, R.id.conn_count_tv));

		// Waits for command 2012 of any type: the int at offset 0 is the hour and the int at
		// offset 4 is the minute.
		HudDevice.Packet sync = hud.waitFor(2012, null, 3000);
		Calendar now = Calendar.getInstance();
		// For example, 14 and 5 give 14 * 60 + 5 = 845 minutes.
		int minutes = sync.getInt(0) * 60 + sync.getInt(4);
		// One minute of slack covers a minute boundary passing between the send and this check.
		assertTrue(Math.abs(now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) - minutes) <= 1);
		h.advance(10000);
		// A second 2012 packet must arrive within the next 10 s of app time, which shows the sync
		// repeats.
		h.idleUntil(() -> hud.received().stream().filter(p -> p.cmd == 2012).count() == 2, 3000);
	}

	@Test
	public void noHeartbeatFor30sDisconnects() {
		MainActivity main = h.launch();
		// The HUD stops answering time syncs, so the app receives nothing from it from here on.
		h.link().answerTimeSync = false;
		// 29 s still connected and 31 s disconnected bracket a 30 s timeout.
		h.advance(29000);
		assertTrue(MainService.getWifiNetCenter().isConnected);
		h.advance(2000);
		assertFalse(MainService.getWifiNetCenter().isConnected);
		assertTrue(text(main, R.id.wifi_conn_status_tx).startsWith(main.getString(R.string.disconected_hud, "HudCarPro")));
		ImageView speak = (ImageView) main.findViewById(R.id.btn_speak);
		assertFalse(speak.isClickable());
		assertEquals(R.drawable.ic_yuyin_bianhui, shadowOf(speak.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, main.findViewById(R.id.new_mcu_ll).getVisibility());
		// The extra idle lets the spoken disconnect notice be recorded before the check.
		h.idle();
		assertEquals(main.getString(R.string.hud_device_disconnected),
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
	}

	@Test
	public void fiveMinutesDisconnectedAsksToReconnectOrExit() {
		MainActivity main = h.launch();
		// Stopping the HUD device drops the link.
		h.link().stop();
		h.idleUntil(() -> !MainService.getWifiNetCenter().isConnected, 5000);
		h.advance(5 * 60 * 1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The positive button closes the dialog, and another five minutes disconnected must show
		// it again.
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		h.advance(5 * 60 * 1000);
		assertTrue(dialog.isShowing());
		// The negative button must finish the activity and stop the service.
		dialog.findViewById(R.id.negativeButton).performClick();
		h.idle();
		assertTrue(main.isFinishing());
		assertFalse(MainService.isRunning);
	}

	@Test
	public void reconnectOrExitDialogDismissesItselfAfter60s() {
		h.launch();
		// The dialog appears after five minutes even though no HUD was ever linked.
		h.advance(5 * 60 * 1000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// 59 s still showing and 60 s gone pin the auto-dismiss to 60 s.
		h.advance(59000);
		assertTrue(dialog.isShowing());
		h.advance(1000);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void weatherOfTheLocatedCityGoesToTheHud() throws Exception {
		h.startCloud();
		h.launch();
		h.fix(39.9, 116.4, 0, "北京市");
		// Payload layout: an int 1 at offset 0, the text length at offset 4, then the text from
		// offset 8. The city "北京市" arrives as "北京".
		HudDevice.Packet weather = h.link().waitFor(2015, null, 5000);
		assertEquals(1, weather.getInt(0));
		assertEquals("北京 晴 -2℃-10℃", weather.getText(8, weather.getInt(4)));
	}

	@Test
	public void aServerThatNeverAnswersFailsTheRequestAfter15s() throws Exception {
		// The socket binds the server's port but never accepts, so the request connects and then
		// hears nothing.
		try (ServerSocket stalled = new ServerSocket(URI.create(HttpRequestManager.SERVER).getPort())) {
			// Starts as "none" so the callback's null answer can be told apart from no answer at
			// all.
			String[] answer = { "none" };
			HttpRequestManager.getInstance().requestGetWeather("北京", data -> answer[0] = data);
			// The 20 s limit leaves room for the 15 s request timeout.
			h.idleUntil(() -> answer[0] == null, 20000);
		}
	}

	@Test
	public void portsTakenAtStartAreTriedAgainUntilFree() throws Exception {
		// Both ports are held before launch and freed 300 ms later; the link then succeeding shows
		// the app kept retrying the bind.
		ServerSocket tcp = new ServerSocket(HudDevice.APP_TCP_PORT);
		DatagramSocket udp = new DatagramSocket(HudDevice.APP_UDP_PORT);
		MainActivity main = h.launch();
		Harness.sleep(300);
		tcp.close();
		udp.close();
		h.link();
		assertEquals(main.getString(R.string.conected_hud), text(main, R.id.wifi_conn_status_tx));
	}

	/** a phone whose hotspot is on */
	@Implements(WifiManager.class)
	public static class HotspotOn extends ShadowWifiManager {
		@Implementation
		protected int getWifiApState() {
			return WifiAccessPoint.WIFI_AP_STATE_ENABLED;
		}
	}

	@Test
	@Config(shadows = HotspotOn.class)
	public void hotspotOnWithoutItsSettingsShowsTheSavedName() {
		MainActivity main = h.launch();
		// Pausing and resuming makes the activity refresh its status with the hotspot reported as
		// on.
		h.main.pause().resume();
		assertTrue(text(main, R.id.wifi_conn_status_tx).startsWith(main.getString(R.string.disconected_hud, "HudCarPro")));
	}

	@Test
	public void unknownCityGetsNoWeather() throws Exception {
		h.startCloud();
		h.launch();
		h.fix(29.6, 91.1, 0, "拉萨市");
		// waitFor returns null when nothing arrives in time; no weather packet is expected for
		// this city.
		assertNull(h.link().waitFor(2015, null, 3000));
	}

	@Test
	public void activationSavesSnAndTheUpdateCheckShowsNewVersions() throws Exception {
		h.startCloud();
		MainActivity main = h.launch();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		h.fix(39.9, 116.4, 0, "北京市");
		h.link();
		main.checkedUpdate("a4:5e:60:12:34:56");
		// Waits for two entries in the download list, which the settings screen reports as a new
		// MCU and a new app.
		h.idleUntil(() -> Update.getDownloadList().size() == 2, 10000);
		assertEquals("SN00000001", ConfigurationData.readSpDataString(main, "device_sn", ""));
		assertEquals("SN00000001", text(settings, R.id.device_sn_tv));
		assertEquals(View.VISIBLE, main.findViewById(R.id.new_mcu_ll).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.has_new_mcu_tv).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.has_new_app_tv).getVisibility());
	}

	@Test
	public void badSignShowsTheServersMessage() throws Exception {
		// The server checks signs with a different secret, so every sign fails and its error
		// message shows as a toast.
		h.startCloud("another secret");
		MainActivity main = h.launch();
		h.fix(39.9, 116.4, 0, "北京市");
		main.checkedUpdate("a4:5e:60:12:34:56");
		h.idleUntil(() -> "签名错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// With activation refused, the stored SN stays at its empty default.
		assertEquals("", ConfigurationData.readSpDataString(main, "device_sn", ""));
	}

	@Test
	public void damagedPacketsAreDroppedAndSplitOnesRead() throws Exception {
		// The test plays the HUD itself: the accepted end of a local server goes to a
		// TCPMsgReceiver, and the client end writes raw bytes. No-delay sends each small write at
		// once.
		try (ServerSocket server = new ServerSocket(0); Socket hud = new Socket("127.0.0.1", server.getLocalPort())) {
			hud.setTcpNoDelay(true);
			new TCPMsgReceiver(server.accept(), "127.0.0.1").start();
			// A complete message for command 2023 with an int 0 payload.
			byte[] good = DataPackegeFactory.makeMessage((byte) 1, (byte) 0, new byte[4],
					DataPackegeFactory.makeDataSeg(2023, -1, DataConverter.intTo4Bytes(0)));
			byte[] badHead = good.clone();
			// Each damaged copy differs from the good one by a single flipped bit, one at offset
			// 10 and one at the second-to-last byte.
			badHead[10] ^= 1;
			byte[] badData = good.clone();
			badData[good.length - 2] ^= 1;
			OutputStream out = hud.getOutputStream();
			for (byte[] packet : new byte[][] { badHead, badData, good }) {
				out.write(packet);
				// The pauses keep each packet in its own read.
				Harness.sleep(200);
			}
			h.idleUntil(() -> count("com.gardavel.huddisplay.ACTION_SETTING_LIGHT") > 0, 3000);
			// Of the three packets only the good one produces a broadcast.
			assertEquals(1, count("com.gardavel.huddisplay.ACTION_SETTING_LIGHT"));
			// The good packet is sent in two pieces split after 14 bytes, so the receiver must
			// join them before the second broadcast appears.
			out.write(good, 0, 14);
			Harness.sleep(200);
			out.write(good, 14, good.length - 14);
			h.idleUntil(() -> count("com.gardavel.huddisplay.ACTION_SETTING_LIGHT") == 2, 3000);
		}
	}

	private long count(String action) {
		// Counts every broadcast Robolectric recorded with that action since the test started.
		return shadowOf(h.app).getBroadcastIntents().stream().map(Intent::getAction).filter(action::equals).count();
	}
}
