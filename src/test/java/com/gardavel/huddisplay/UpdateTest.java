package com.gardavel.huddisplay;

import static com.gardavel.huddisplay.HudLinkTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardavel.huddisplay.http.HttpRequestManager;
import com.gardavel.huddisplay.update.DownloadCenter;
import com.gardavel.huddisplay.update.DownloadFileInfo;
import com.gardavel.huddisplay.update.Update;
import com.gardavel.huddisplay.utils.ConfigurationData;
import com.gardavel.multidownload.aidl.FileResultEntity;
import com.gardavel.multidownload.aidl.IDownloadCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;
import standin.HudDevice;

/** Jobs 6 and 7: the HUD firmware update and the app update, from the cloud-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The name of the HEX entry inside hud_update.zip, and of the file left in the update folder
	 * after unpacking. The screen shows its version shortened to HUD_C3_GARDA_261201.
	 */
	private static final String HEX = "HUD_C3_GARDA_20261201.hex";
	private final Harness h = new Harness();

	@After
	public void tearDown() {
		h.tearDown();
	}

	/**
	 * The steps run in this order: the cloud server starts before launch, and the location fix and
	 * HUD link are in place before checkedUpdate. The wait ends when exactly two downloads are
	 * listed.
	 */
	private MainActivity linkAndCheckUpdates() throws Exception {
		h.startCloud();
		MainActivity main = h.launch();
		h.fix(39.9, 116.4, 0, "北京市");
		h.link();
		main.checkedUpdate("a4:5e:60:12:34:56");
		h.idleUntil(() -> Update.getDownloadList().size() == 2, 10000);
		return main;
	}

	/** the firmware package's HEX text, from the cloud server's data */
	private static String hexText() throws Exception {
		// Read directly from the server's data, independent of whatever the app unpacked.
		try (ZipFile zip = new ZipFile(CloudServer.DEFAULT_DATA + "/packages/hud_update.zip")) {
			return new String(zip.getInputStream(zip.getEntry(HEX)).readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	/** the bytes of the HEX file's data records */
	private static byte[] firmwareOf(String hex) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// An Intel HEX record is ':' followed by a count (chars 1-2), an address (3-6), a type
		// (7-8), the data, and a two-digit checksum. Only type 00 records are kept, and their
		// bytes are joined in file order with the addresses ignored. A 19-char record with count
		// 04 gives i = 9, 11, 13, 15, stopping before the checksum.
		for (String line : hex.split("\r\n")) {
			if (line.substring(7, 9).equals("00")) {
				for (int i = 9; i < line.length() - 2; i += 2) {
					data.write(Integer.parseInt(line.substring(i, i + 2), 16));
				}
			}
		}
		return data.toByteArray();
	}

	@Test
	public void firmwareDownloadsUnpacksAndSyncsToTheHud() throws Exception {
		// Clicking new_mcu_ll opens the firmware screen. The first button click downloads and
		// unpacks, after which the button reads syn_to_hud. The second click syncs, after which
		// the text reads syn_update_pack_succ.
		MainActivity main = linkAndCheckUpdates();
		main.findViewById(R.id.new_mcu_ll).performClick();
		// Robolectric only records started intents, so the recorded one is used to build the
		// screen.
		UpdateMcuActivity update = Robolectric.buildActivity(UpdateMcuActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(update.getString(R.string.hud_new_verson_name, "HUD_C3_GARDA_261201"), text(update, R.id.verson_tv));
		assertEquals(update.getString(R.string.hud_new_varson_des, "优化路口放大图的显示"), text(update, R.id.verson_des_tv));
		update.findViewById(R.id.button1).performClick();
		h.idleUntil(() -> update.getString(R.string.syn_to_hud).equals(text(update, R.id.button1)), 10000);
		assertTrue(new File(Update.getUpdatePath(), HEX).exists());

		update.findViewById(R.id.button1).performClick();
		h.idleUntil(() -> update.getString(R.string.syn_update_pack_succ).equals(text(update, R.id.verson_des_tv)), 20000);
		assertArrayEquals(firmwareOf(hexText()), h.hud.firmware());
		// Read with a 0 limit because the success text already shows that the sync has finished.
		// The 2100 start packet carries two ints and the "C3" text.
		HudDevice.Packet start = h.hud.waitFor(2100, -1, 0);
		assertEquals(List.of(0x08004000, 768), List.of(start.getInt(0), start.getInt(4)));
		assertEquals("C3", start.getText(8, 2));
		// A finished firmware sync removes the type 1 entry from the download list.
		assertTrue(Update.getDownloadList().stream().noneMatch(info -> info.type == 1));
	}

	@Test
	public void factoryModeSyncsTheNewestHexOnThePhoneAndRefusesABadChecksum() throws Exception {
		// In factory mode the os-version row syncs the newest HEX already on the phone. Two dated
		// copies are written, and after the sync the older one is gone.
		ConfigurationData.saveSpDataInt(h.app, "sys_start_mode", 2);
		h.launch();
		HudDevice hud = h.link();
		File folder = new File(Update.getUpdatePath());
		String hex = hexText();
		Files.writeString(new File(folder, "HUD_C3_GARDA_20261101.hex").toPath(), hex);
		Files.writeString(new File(folder, HEX).toPath(), hex);
		syncFromSettings();
		h.idleUntil(() -> hud.firmware() != null, 20000);
		assertArrayEquals(firmwareOf(hex), hud.firmware());
		assertFalse(new File(folder, "HUD_C3_GARDA_20261101.hex").exists());

		// The newest file is rewritten with one run of hex digits altered. The fresh link must
		// then see no 2100 start packet within 2000, so a bad checksum stops the sync before it
		// starts.
		Files.writeString(new File(folder, HEX).toPath(), hex.replace("00070E15", "01070E15"));
		HudDevice again = h.link();
		syncFromSettings();
		assertNull(again.waitFor(2100, -1, 2000));
	}

	/**
	 * os_verson_rl opens a dialog whose negativeButton starts the sync. Idling lets the sync begin
	 * before the caller waits on it.
	 */
	private void syncFromSettings() {
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		s.findViewById(R.id.os_verson_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		h.idle();
	}

	/** the installer intent the app started for the APK, once it has */
	private Intent installer() {
		// A one-element array lets the lambda keep the intent it read. getNextStartedActivity
		// removes each intent it returns, so intents other than VIEW seen in earlier polls are
		// passed over.
		Intent[] started = new Intent[1];
		h.idleUntil(() -> (started[0] = shadowOf(h.app).getNextStartedActivity()) != null
				&& Intent.ACTION_VIEW.equals(started[0].getAction()), 10000);
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		return started[0];
	}

	@Test
	public void appUpdateDownloadsUnpacksAndStartsTheInstaller() throws Exception {
		// With no active network, the app row's dialog toasts that the network is unavailable and
		// leaves both downloads listed. With the network restored, the app entry leaves the list
		// and the installer opens huddisplay_1.0.1.apk from the update folder.
		linkAndCheckUpdates();
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		s.findViewById(R.id.app_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(2, Update.getDownloadList().size());
		shadowOf(cm).setActiveNetworkInfo(network);
		s.findViewById(R.id.app_rl).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		h.idle();
		assertTrue(Update.getDownloadList().stream().noneMatch(info -> info.type == DownloadFileInfo.FileType.TYPE_APP));
		assertTrue(installer().getData().getPath().endsWith("/update/huddisplay_1.0.1.apk"));
	}

	@Test
	public void mapAppDownloadsInRangesAndStartsTheInstaller() throws Exception {
		h.startCloud();
		h.launch();
		Intent intent = new Intent(h.app, NoInstallNaviAPP.class);
		// Flag 0 shows both buttons, and button2 asks for gaode_auto.apk. The file handed to the
		// installer must match the server's bytes exactly, and no notification may remain
		// afterwards.
		Robolectric.buildActivity(NoInstallNaviAPP.class, intent).setup().get().findViewById(R.id.button2).performClick();
		File apk = new File(installer().getData().getPath());
		assertArrayEquals(Files.readAllBytes(new File(CloudServer.DEFAULT_DATA + "/apk/gaode_auto.apk").toPath()), Files.readAllBytes(apk.toPath()));
		assertTrue(apk.getPath().endsWith("/apk/gaode_auto.apk"));
		assertTrue(shadowOf((NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void failedDownloadIsRecordedAndTheRecordsAnswer() throws Exception {
		h.startCloud();
		h.launch();
		// A thread-safe list, because the callbacks may arrive on another thread while idleUntil's
		// condition reads it.
		List<Integer> statuses = new CopyOnWriteArrayList<Integer>();
		DownloadCenter center = new DownloadCenter();
		IDownloadCallback recording = new IDownloadCallback.Stub() {
			@Override
			public void downloadCallback(FileResultEntity result) {
				statuses.add(result.getStatus());
			}
		};
		IDownloadCallback leaving = new IDownloadCallback.Stub() {
			@Override
			public void downloadCallback(FileResultEntity result) {
			}
		};
		// Registering and then unregistering leaving exercises the removal path, while recording
		// stays registered until the end.
		center.registerDownloadCallback(leaving);
		center.registerDownloadCallback(recording);
		center.unregisterDownloadCallback(leaving);
		String missing = HttpRequestManager.SERVER + "/apk/missing.apk";
		// Missing on the server, so the download must end in STATUS_FAILURE. It is then listed
		// among the failures and getDownloadStatus reports false.
		center.download(missing, new File(Update.getUpdatePath(), "missing.apk").getPath(), 3);
		h.idleUntil(() -> statuses.contains(FileResultEntity.STATUS_FAILURE), 5000);
		assertEquals(missing, center.getAllFailureDownload().get(0).url);
		assertFalse(center.getDownloadStatus(missing));

		String apk = HttpRequestManager.SERVER + "/apk/baidu_map.apk";
		// Present on the server, so this one finishes with progress 100.
		center.download(apk, new File(Update.getUpdatePath(), "baidu_map.apk").getPath(), 3);
		h.idleUntil(() -> statuses.contains(FileResultEntity.STATUS_FINISH), 5000);
		assertEquals(apk, center.getAllFinishDownload().get(0).url);
		assertEquals(100, center.getProgressForUrl(apk));
		// Clearing the finished record leaves one record, the failed download made earlier.
		center.clearByUrl(apk, center.getAllFinishDownload().get(0).id);
		assertEquals(1, center.getAllDownload().size());
		center.unregisterDownloadCallback(recording);
	}

	@Test
	public void firmwareScreenOpensAndClosesWithoutTheService() {
		// Builds the screen from a DownloadFileInfo extra with no service started. Running it
		// through pause, stop and destroy passes only if no lifecycle step throws.
		DownloadFileInfo info = new DownloadFileInfo(1, HttpRequestManager.SERVER + "/packages/hud_update.zip",
				Update.getUpdatePath() + "/hud_update.zip", "HUD_C3_GARDA_261201", "优化路口放大图的显示");
		Robolectric.buildActivity(UpdateMcuActivity.class, new Intent(h.app, UpdateMcuActivity.class).putExtra("extra_download_file_info", info))
				.setup().pause().stop().destroy();
	}
}
