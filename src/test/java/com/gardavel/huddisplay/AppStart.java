/*
 * Runs the whole app end to end under Robolectric and prints what its main screen shows. It
 * installs the Amap or Baidu map app depending on the navi property, starts the cloud server,
 * launches the app, feeds one GPS fix and then starts the HUD device. It then polls every 100 ms,
 * moving the main looper clock on by the same step, until the HUD has been linked for 12 s.
 * Finally it saves a screenshot to target/main_screen.png and tears everything down.
 */
package com.gardavel.huddisplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.utils.Utils;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as its users do, under Robolectric, with the HUD and the cloud server
 * played by the stand-ins. mvn test -Dtest=AppStart [-Dnavi=gaode]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	/**
	 * Holds the last printed line; it starts empty, so the first call to print always prints.
	 */
	private String shown = "";

	@Test
	public void run() throws Exception {
		Harness h = new Harness();
		if ("gaode".equals(System.getProperty("navi"))) {
			h.install(Utils.PACKAGENAME_AMAPAUTO, "4.5.0");
		} else {
			h.install(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		}
		h.startCloud();
		MainActivity activity = h.launch();
		print(activity);
		h.fix(39.9087, 116.3975, 12.5f, "北京市");
		h.startHud(System.getProperty("hud.version", standin.HudDevice.DEFAULT_VERSION));
		long linkedAt = 0;
		long start = System.currentTimeMillis();
		// The loop ends only after the link has held for 12000 ms, so a run lasts at least 12 s
		// past the moment of connection.
		while (linkedAt == 0 || System.currentTimeMillis() - linkedAt < 12000) {
			Thread.sleep(100);
			// Moves the app's clock on by the same 100 ms just slept, which keeps app timers in
			// step with the real-time HUD and server.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			h.idle();
			print(activity);
			// Only the first pass that sees a connected link sets linkedAt; a later drop does not
			// reset it.
			if (linkedAt == 0 && MainService.getWifiNetCenter() != null && MainService.getWifiNetCenter().isConnected) {
				linkedAt = System.currentTimeMillis();
			}
			// Checked on every pass, including the 12 s after linking, so the HUD must connect
			// within about 48 s for the run to pass.
			assertTrue("the HUD did not connect", System.currentTimeMillis() - start < 60000);
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap size comes from the decor view, which is laid out at the 360x640 dp screen
		// set in @Config.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main_screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("main screen saved: target/main_screen.png");
		h.tearDown();
	}

	/** prints the main screen's texts when they change (the moving dots aside) */
	private void print(MainActivity activity) {
		String now = text(activity, R.id.conn_status_tx1) + " | " + text(activity, R.id.conn_status_tx2) + " | "
				+ text(activity, R.id.wifi_conn_status_tx).replaceAll("\\.+$", "");
		if (!now.equals(shown)) {
			shown = now;
			System.out.println("main screen: " + now);
		}
	}

	private static String text(MainActivity activity, int id) {
		TextView view = (TextView) activity.findViewById(id);
		// A view that is not VISIBLE contributes an empty string, so hidden status lines drop out
		// of the printed text.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}
}
