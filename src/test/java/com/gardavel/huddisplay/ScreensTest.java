package com.gardavel.huddisplay;

import static com.gardavel.huddisplay.HudLinkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.gardavel.huddisplay.http.HttpRequestManager;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.utils.ConfigurationData;
import com.gardavel.huddisplay.utils.Utils;
import com.gardavel.huddisplay.wifiap.WifiAPReceiver;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HudDevice;

/** Jobs 14 and 15: hotspot change, backlight, motor, the no-map-app screen and the system broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own harness.
	 */
	private final Harness h = new Harness();

	/**
	 * Runs after every test, whether it passed or threw, so the harness is always released.
	 */
	@After
	public void tearDown() {
		h.tearDown();
	}

	/**
	 * Callers also pass the empty string here to reach the screens' empty-field checks.
	 */
	private static void type(Activity a, int id, String value) {
		((EditText) a.findViewById(id)).setText(value);
	}

	/**
	 * Toasts appear only after the HUD exchange, so this waits until the newest toast's text
	 * equals the resource string instead of reading it once. An older toast with other text does
	 * not end the wait.
	 */
	private void toast(Activity a, int text) {
		h.idleUntil(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	/**
	 * Order matters. The first click happens before any link and must hit please_conn_hud. After
	 * linking, an SSID with an empty password gives please_input_wifi_psw, and then both fields
	 * empty gives please_input_wifi_ssid, which shows the SSID is checked before the password.
	 */
	@Test
	public void hotspotChangeGoesThroughTheHud() throws Exception {
		h.launch();
		ModWifiapActivity m = Robolectric.buildActivity(ModWifiapActivity.class).setup().get();
		type(m, R.id.editText1, "HudCarPro_NEW1");
		type(m, R.id.editText2, "87654321");
		m.findViewById(R.id.button1).performClick();
		toast(m, R.string.please_conn_hud);
		HudDevice hud = h.link();
		// Built before the change is made, so the last assertion shows that an already open
		// settings screen picks up the new SSID.
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		type(m, R.id.editText2, "");
		m.findViewById(R.id.button1).performClick();
		toast(m, R.string.please_input_wifi_psw);
		type(m, R.id.editText1, "");
		m.findViewById(R.id.button1).performClick();
		toast(m, R.string.please_input_wifi_ssid);

		type(m, R.id.editText1, "HudCarPro_NEW1");
		type(m, R.id.editText2, "87654321");
		hud.answerStatus = 1;
		m.findViewById(R.id.button1).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Packet 2013 holds two int lengths at offsets 0 and 4, followed by the text. Here the
		// lengths are 14 and 8, so the SSID is read from offset 8 for 14 chars and the password
		// from 22 for 8 chars.
		HudDevice.Packet mod = hud.waitFor(2013, -1, 3000);
		assertEquals("HudCarPro_NEW1 87654321", mod.getText(8, mod.getInt(0)) + " " + mod.getText(8 + mod.getInt(0), mod.getInt(4)));
		toast(m, R.string.mod_wif_ap_fail);
		assertFalse(progress.isShowing());

		// With answerStatus 0 the change is accepted. The new SSID must reach the device, the
		// now_ssid preference and the open settings screen, and a 2030 packet must follow.
		hud.answerStatus = 0;
		m.findViewById(R.id.button1).performClick();
		toast(m, R.string.mod_wif_ap_succ);
		assertEquals("HudCarPro_NEW1", hud.ssid);
		assertEquals("HudCarPro_NEW1", ConfigurationData.readSpDataString(m, "now_ssid", ""));
		assertEquals("HudCarPro_NEW1", text(s, R.id.wifi_name_tv));
		assertNotNull(hud.waitFor(2030, -1, 3000));
	}

	/**
	 * This screen must refuse to send while unlinked and must reject non-numeric input. A set that
	 * the HUD refuses leaves the device value unchanged, and an accepted set changes it.
	 */
	@Test
	public void backlightShowsAndSetsTheHudsValue() throws Exception {
		h.launch();
		BgLightSettingActivity unlinked = Robolectric.buildActivity(BgLightSettingActivity.class).setup().get();
		type(unlinked, R.id.editText1, "30");
		unlinked.findViewById(R.id.button1).performClick();
		toast(unlinked, R.string.please_conn_hud);
		HudDevice hud = h.link();
		BgLightSettingActivity b = Robolectric.buildActivity(BgLightSettingActivity.class).setup().get();
		h.idleUntil(() -> text(b, R.id.bg_light_tv).equals(b.getString(R.string.current_bglight) + "70"), 3000);
		assertEquals(b.getString(R.string.current_light) + "60", text(b, R.id.light_tv));
		type(b, R.id.editText1, "abc");
		b.findViewById(R.id.button1).performClick();
		toast(b, R.string.input_bglight_value);
		hud.answerStatus = 1;
		type(b, R.id.editText1, "30");
		b.findViewById(R.id.button1).performClick();
		toast(b, R.string.setting_bg_light_fail);
		// Packet 2022 carries a light index at offset 0 and the value at offset 4. Here that is
		// index 3 and value 30, and after the refusal lights[3] still holds 70.
		HudDevice.Packet set = hud.waitFor(2022, -1, 3000);
		assertEquals(List.of(3, 30), List.of(set.getInt(0), set.getInt(4)));
		assertEquals(70, hud.lights[3]);
		hud.answerStatus = 0;
		b.findViewById(R.id.button1).performClick();
		toast(b, R.string.setting_bg_light_succ);
		assertEquals(30, hud.lights[3]);
	}

	/**
	 * The motor screen's three buttons each send packet 2026, with 0, 1 or 2 as the int at offset
	 * 0.
	 */
	@Test
	public void motorButtonsMoveTheHudsMotor() throws Exception {
		h.launch();
		ControlElecMathineActivity c = Robolectric.buildActivity(ControlElecMathineActivity.class).setup().get();
		c.findViewById(R.id.button1).performClick();
		toast(c, R.string.please_conn_hud);
		HudDevice hud = h.link();
		c.findViewById(R.id.button1).performClick();
		c.findViewById(R.id.button2).performClick();
		c.findViewById(R.id.button3).performClick();
		// Sending is asynchronous, so this waits until three 2026 packets have arrived. Their
		// arrival order is not asserted, which is why the values are sorted before comparing.
		h.idleUntil(() -> hud.received().stream().filter(p -> p.cmd == 2026).count() == 3, 3000);
		assertEquals(List.of(0, 1, 2), hud.received().stream().filter(p -> p.cmd == 2026).map(p -> p.getInt(0)).sorted().toList());
	}

	/**
	 * The intent flags select the case the screen shows. Flag 0 means nothing fitting is
	 * installed, and flags 1 and 2 give the two too-old texts. extra_query carries the search
	 * text, which may be null.
	 */
	private NoInstallNaviAPP noInstall(int flag, String query) {
		Intent intent = new Intent(h.app, NoInstallNaviAPP.class).addFlags(flag).putExtra("extra_query", query);
		return Robolectric.buildActivity(NoInstallNaviAPP.class, intent).setup().get();
	}

	/**
	 * The screen asks for a download by broadcast instead of starting one. This reads the newest
	 * broadcast from the app context, checks that its action is ACTION_DOWNLOAD_APK and returns
	 * its extra_download_url. With no broadcast sent, the get throws.
	 */
	private String lastDownload() {
		List<Intent> sent = shadowOf(h.app).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("com.gardavel.huddisplay.ACTION_DOWNLOAD_APK", last.getAction());
		return last.getStringExtra("extra_download_url");
	}

	/**
	 * With flag 0 both download buttons show. In each too-old case only the button for the
	 * outdated engine stays: flag 1 hides button2, and flag 2 hides button1 while button2
	 * downloads gaode_auto.apk. Each click also switches the tip to a waiting text.
	 */
	@Test
	public void noMapAppScreenSaysWhyAndOffersTheDownload() {
		// The query is formatted into no_install_navi_app_1. The null-query screen checked at the
		// end falls back to tip_install_navi_app instead.
		NoInstallNaviAPP none = noInstall(0, "西湖");
		assertEquals(none.getString(R.string.not_install_navi_app), text(none, R.id.title_tv));
		assertEquals(none.getString(R.string.no_install_navi_app_1, "西湖"), text(none, R.id.install_tip_tv));
		assertEquals(View.VISIBLE, none.findViewById(R.id.button2).getVisibility());
		none.findViewById(R.id.button1).performClick();
		assertEquals(HttpRequestManager.SERVER + "/apk/baidu_map.apk", lastDownload());
		assertEquals(none.getString(R.string.wait_downloading_baidu), text(none, R.id.install_tip_tv));
		assertEquals(none.getString(R.string.tip_install_navi_app), text(noInstall(0, null), R.id.install_tip_tv));

		NoInstallNaviAPP baiduOld = noInstall(1, null);
		assertEquals(baiduOld.getString(R.string.navigation_verson_is_low), text(baiduOld, R.id.title_tv));
		assertEquals(baiduOld.getString(R.string.navigation_verson_low_tip, "百度地图"), text(baiduOld, R.id.install_tip_tv));
		assertEquals(View.GONE, baiduOld.findViewById(R.id.button2).getVisibility());

		NoInstallNaviAPP gaodeOld = noInstall(2, null);
		assertEquals(gaodeOld.getString(R.string.navigation_verson_low_tip, "高德地图"), text(gaodeOld, R.id.install_tip_tv));
		assertEquals(View.GONE, gaodeOld.findViewById(R.id.button1).getVisibility());
		gaodeOld.findViewById(R.id.button2).performClick();
		assertEquals(HttpRequestManager.SERVER + "/apk/gaode_auto.apk", lastDownload());
		assertEquals(gaodeOld.getString(R.string.wait_downloading_gaode), text(gaodeOld, R.id.install_tip_tv));
	}

	/**
	 * A PACKAGE_ADDED for the AMAP auto package must redraw screens that are already open. The
	 * main screen hides no_install_layout and reads connected, and the settings engine label
	 * switches, all without rebuilding either activity.
	 */
	@Test
	public void installingAMapAppRedrawsTheScreens() {
		MainActivity main = h.launch();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_install_layout).getVisibility());
		// 4.5.0 is above 2.0.4, the lowest AMAP auto version that SettingsTest accepts.
		h.install(Utils.PACKAGENAME_AMAPAUTO, "4.5.0");
		// Robolectric registers manifest receivers by action only, so a broadcast with data is handed on here
		new WifiAPReceiver().onReceive(h.app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Utils.PACKAGENAME_AMAPAUTO)));
		h.idle();
		assertEquals(View.GONE, main.findViewById(R.id.no_install_layout).getVisibility());
		assertEquals(main.getString(R.string.connected), text(main, R.id.conn_status_tx1));
		assertEquals(s.getString(R.string.navi_gaode), text(s, R.id.navi_eg_tv));
	}

	/**
	 * At launch there is no active network, so the Baidu authorization fails with a toast and the
	 * status shows string_conn_baidu_text1. Restoring the network and broadcasting
	 * CONNECTIVITY_ACTION must bring the status to connected.
	 */
	@Test
	public void networkBackReauthorizesBaidu() {
		h.install(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		ConnectivityManager cm = (ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current NetworkInfo is kept so that the same network can be restored after the
		// outage.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity main = h.launch();
		assertEquals("当前网络不可用，百度地图授权失败，请打开网络", ShadowToast.getTextOfLatestToast());
		assertEquals(main.getString(R.string.string_conn_baidu_text1), text(main, R.id.conn_status_tx1));
		shadowOf(cm).setActiveNetworkInfo(network);
		h.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		h.idle();
		assertEquals(main.getString(R.string.connected), text(main, R.id.conn_status_tx1));
	}

	/**
	 * Sending the hotspot-state action with wifi_state 11 must drop the HUD link. The main screen
	 * then shows the disconnected text for the default SSID HudCarPro.
	 */
	@Test
	public void hotspotOffDisconnectsTheHud() {
		MainActivity main = h.launch();
		h.link();
		h.app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
		h.idle();
		assertFalse(MainService.getWifiNetCenter().isConnected);
		assertTrue(text(main, R.id.wifi_conn_status_tx).startsWith(main.getString(R.string.disconected_hud, "HudCarPro")));
	}
}
