package com.gardavel.huddisplay;

import static com.gardavel.huddisplay.HudLinkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.utils.ConfigurationData;
import com.gardavel.huddisplay.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.HudDevice;

/** Jobs 2 and 13: pairing and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own harness.
	 */
	private final Harness h = new Harness();

	@After
	public void tearDown() {
		h.tearDown();
	}

	/**
	 * Each call builds a new screen. Earlier screens stay alive, which lets a test watch one of
	 * them update.
	 */
	private SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/** picks a row of the list dialog that is showing */
	private static void pick(int position) {
		// Expects the dialog's content view to hold the ListView as its first child. The click
		// passes a null view and uses the position as both position and id.
		Dialog list = ShadowDialog.getLatestDialog();
		((ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, position, position);
	}

	/**
	 * Before any HUD appears, the rows show disconnection and an empty RPM text, the brightness
	 * bar and RPM row are disabled, and the app version carries the up-to-date suffix. Once a HUD
	 * runs, the same open screen must fill in the serial and OS version and enable both controls.
	 */
	@Test
	public void settingsShowTheLinkWhenThereIsOne() {
		h.launch();
		SettingsActivity s = settings();
		assertEquals(s.getString(R.string.disconnection), text(s, R.id.device_sn_tv));
		assertEquals("", text(s, R.id.rpm_swith_tv));
		assertFalse(s.findViewById(R.id.light_seek_bar).isEnabled());
		assertFalse(s.findViewById(R.id.rpm_swith_rl).isClickable());
		assertEquals("HudCarPro", text(s, R.id.wifi_name_tv));
		assertEquals("1.0.0(已是最新版)", text(s, R.id.app_verson_tv));

		// Saved before the HUD starts, so the serial row can be checked once the link exists.
		ConfigurationData.saveSpDataString(s, "device_sn", "SN00000009");
		// The RPM switch is set to 0 on the started device. The screen must then show undisplay
		// and save rpm_swith as 0, which the default of 1 in the read would not produce.
		h.startHud(HudDevice.DEFAULT_VERSION).rpm = 0;
		h.idleUntil(() -> s.getString(R.string.undisplay).equals(text(s, R.id.rpm_swith_tv)), 20000);
		assertEquals(0, ConfigurationData.readSpDataInt(s, "rpm_swith", 1));
		assertEquals("SN00000009", text(s, R.id.device_sn_tv));
		assertEquals(HudDevice.DEFAULT_VERSION, text(s, R.id.os_verson_tv));
		assertTrue(s.findViewById(R.id.light_seek_bar).isEnabled());
		assertTrue(s.findViewById(R.id.rpm_swith_rl).isClickable());
		// The connection count is filled only on click, and here it is 0.
		s.findViewById(R.id.conn_count_rl).performClick();
		assertEquals("0", text(s, R.id.conn_count_tv));
	}

	/**
	 * Setting the bar to 7 sends 2022 with index 0 and value 70, so each bar step is worth 10.
	 * When the bar moves to follow the HUD (to 5 here), no 2022 may be sent, so a value read from
	 * the HUD is never written back.
	 */
	@Test
	public void brightnessBarSetsTheHudAndFollowsItWithoutEcho() throws Exception {
		h.launch();
		HudDevice hud = h.link();
		SeekBar bar = (SeekBar) settings().findViewById(R.id.light_seek_bar);
		h.advance(1000);
		h.idleUntil(() -> bar.getProgress() == 5, 3000);
		assertTrue(hud.received().stream().noneMatch(p -> p.cmd == 2022));
		bar.setProgress(7);
		HudDevice.Packet set = hud.waitFor(2022, -1, 3000);
		assertEquals(0, set.getInt(0));
		assertEquals(70, set.getInt(4));
	}

	@Test
	public void rpmRowSetsTheHudsSwitchOnlyWhenTheHudAgrees() throws Exception {
		h.launch();
		HudDevice hud = h.link();
		SettingsActivity s = settings();
		hud.answerStatus = 1;
		s.findViewById(R.id.rpm_swith_rl).performClick();
		assertEquals(1, ((ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0))
				.getCheckedItemPosition());
		pick(0);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals(0, hud.waitFor(2018, -1, 3000).getInt(0));
		h.idleUntil(() -> !progress.isShowing(), 3000);
		assertEquals(s.getString(R.string.display), text(s, R.id.rpm_swith_tv));
		hud.answerStatus = 0;
		s.findViewById(R.id.rpm_swith_rl).performClick();
		pick(0);
		h.idleUntil(() -> s.getString(R.string.undisplay).equals(text(s, R.id.rpm_swith_tv)), 3000);
		assertEquals(0, ConfigurationData.readSpDataInt(s, "rpm_swith", 1));
		assertEquals(0, hud.rpm);
	}

	/**
	 * With both engines installed, the row starts on navi_baidu. Picking row 1 sets navi mode 2,
	 * and the open main screen switches to the gaode icon while staying connected.
	 */
	@Test
	public void navigationRowSwitchesEnginesWhenBothAreInstalled() {
		h.install(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		h.install(Utils.PACKAGENAME_AMAPAUTO, "4.5.0");
		MainActivity main = h.launch();
		SettingsActivity s = settings();
		assertEquals(s.getString(R.string.navi_baidu), text(s, R.id.navi_eg_tv));
		s.findViewById(R.id.navi_eg_rl).performClick();
		pick(1);
		h.idle();
		assertEquals(2, MainService.getNaviModle());
		assertEquals(R.drawable.gaode_normal, shadowOf(((ImageView) main.findViewById(R.id.conn_status_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(main.getString(R.string.connected), text(main, R.id.conn_status_tx1));
	}

	/**
	 * Each missing or outdated case must open NoInstallNaviAPP with its own flag. No engine gives
	 * flag 0, Baidu 9.0.0 gives 1, and AMAP auto 2.0.3 with navi_type 2 gives 2. With 2.0.4 the
	 * click opens no dialog, which is checked by the newest dialog still being the same object.
	 */
	@Test
	public void navigationRowOpensTheInstallScreenForAMissingOrOldEngine() {
		assertNavigationRow(R.string.app_not_install, 0);
		h.install(Utils.PACKAGENAME_BAIDUMAP, "9.0.0");
		assertNavigationRow(R.string.baidumap_is_low, 1);
		// Baidu is removed so that the next case sees only AMAP auto, and navi_type 2 is saved to
		// choose it.
		shadowOf(h.app.getPackageManager()).removePackage(Utils.PACKAGENAME_BAIDUMAP);
		h.install(Utils.PACKAGENAME_AMAPAUTO, "2.0.3");
		ConfigurationData.saveSpDataInt(h.app, "navi_type", 2);
		assertNavigationRow(R.string.gaodemap_is_low, 2);
		h.install(Utils.PACKAGENAME_AMAPAUTO, "2.0.4");
		SettingsActivity s = settings();
		Dialog before = ShadowDialog.getLatestDialog();
		s.findViewById(R.id.navi_eg_rl).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(s.getString(R.string.navi_gaode), text(s, R.id.navi_eg_tv));
	}

	/**
	 * The started intent's flags must equal the case number exactly, so the row may add no other
	 * flag.
	 */
	private void assertNavigationRow(int text, int flag) {
		SettingsActivity s = settings();
		assertEquals(s.getString(text), text(s, R.id.navi_eg_tv));
		s.findViewById(R.id.navi_eg_rl).performClick();
		Intent intent = shadowOf(s).getNextStartedActivity();
		assertEquals(NoInstallNaviAPP.class.getName(), intent.getComponent().getClassName());
		assertEquals(flag, intent.getFlags());
	}

	@Test
	public void restoreFactoryClearsTheLinkDataTellsTheHudAndExits() throws Exception {
		MainActivity main = h.launch();
		HudDevice hud = h.link();
		SettingsActivity s = settings();
		// A non-empty now_ssid is saved first so that the reset can be seen to blank it.
		ConfigurationData.saveSpDataString(s, "now_ssid", "HudCarPro_NEW1");
		s.findViewById(R.id.clear_data_rl).performClick();
		// positiveButton confirms the reset. It must send 2027, blank now_ssid, finish both
		// activities and stop MainService.
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		h.idle();
		assertNotNull(hud.waitFor(2027, -1, 3000));
		assertEquals("", ConfigurationData.readSpDataString(s, "now_ssid", ""));
		assertTrue(s.isFinishing());
		assertTrue(main.isFinishing());
		assertFalse(MainService.isRunning);
	}

	/**
	 * Exit must send 2030 to the HUD before the app closes, then finish MainActivity and stop
	 * MainService.
	 */
	@Test
	public void exitTellsTheHudAndClosesTheApp() throws Exception {
		MainActivity main = h.launch();
		HudDevice hud = h.link();
		settings().findViewById(R.id.exit_btn).performClick();
		h.idle();
		assertNotNull(hud.waitFor(2030, -1, 3000));
		assertTrue(main.isFinishing());
		assertFalse(MainService.isRunning);
	}

	@Test
	public void factoryModePairsWithTheHudsHotspotAndShowsTheTestRows() {
		// Start mode 2 is factory mode, in which the main screen asks for the HUD's hotspot name
		// before anything else.
		ConfigurationData.saveSpDataInt(h.app, "sys_start_mode", 2);
		MainActivity main = h.launch();
		View pairing = main.findViewById(R.id.set_default_ssid_layout);
		assertEquals(View.VISIBLE, pairing.getVisibility());
		((android.widget.EditText) main.findViewById(R.id.input_ssid_edt)).setText("HudCarPro_a1b2");
		main.findViewById(R.id.btn_peidui).performClick();
		// The name check is case-sensitive: "a1b2" is refused with a toast and the pairing layout
		// stays visible, while "A1B2" is accepted.
		assertEquals("请输入正确的名称，注意区分大小写", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, pairing.getVisibility());
		((android.widget.EditText) main.findViewById(R.id.input_ssid_edt)).setText("HudCarPro_A1B2");
		main.findViewById(R.id.btn_peidui).performClick();
		assertEquals(View.GONE, pairing.getVisibility());
		// The accepted name is stored as sys_default_ssid and replaces HudCarPro in the
		// disconnected text.
		assertEquals("HudCarPro_A1B2", ConfigurationData.readSpDataString(main, "sys_default_ssid", ""));
		assertTrue(text(main, R.id.wifi_conn_status_tx).startsWith(main.getString(R.string.disconected_hud, "HudCarPro_A1B2")));

		SettingsActivity s = settings();
		// Factory mode also shows the test rows, which open the backlight and motor screens
		// checked in ScreensTest.
		assertEquals(View.VISIBLE, s.findViewById(R.id.test_layout).getVisibility());
		s.findViewById(R.id.bg_light_rl).performClick();
		assertEquals(BgLightSettingActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.elec_mathine_rl).performClick();
		assertEquals(ControlElecMathineActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}
}
