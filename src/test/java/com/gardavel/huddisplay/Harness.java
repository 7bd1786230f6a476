package com.gardavel.huddisplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;

import com.gardavel.huddisplay.location.BaiduLocation;
import com.gardavel.huddisplay.service.MainService;
import com.gardavel.huddisplay.update.Update;
import com.gardavel.huddisplay.wifi.netcenter.WifiNetCenter;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.CloudServer;
import standin.HudDevice;

/**
 * Runs the app under Robolectric as Android would, with the HUD and the cloud server played by the
 * stand-ins over loopback: it starts and stops the services the app asks for, initialises the TTS
 * engine and feeds GPS fixes.
 */
public class Harness {

	public final Application app = RuntimeEnvironment.getApplication();
	public CloudServer cloud;
	public HudDevice hud;
	public ActivityController<MainActivity> main;
	public ServiceController<MainService> service;

	public Harness() {
		Update.getDownloadList().clear();
	}

	/** installs an app (a map app) in the package manager */
	public void install(String packageName, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = versionName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	public Harness startCloud() throws IOException {
		return startCloud(CloudServer.SECRET);
	}

	/** the cloud server, checking signs with that secret */
	public Harness startCloud(String secret) throws IOException {
		cloud = new CloudServer(URI.create(System.getProperty("huddisplay.server")).getPort(), new File(CloudServer.DEFAULT_DATA), secret);
		cloud.start();
		return this;
	}

	public HudDevice startHud(String version) {
		hud = new HudDevice("127.0.0.1", version);
		hud.start();
		return hud;
	}

	/** opens MainActivity as the launcher does; it starts MainService */
	public MainActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		main = Robolectric.buildActivity(MainActivity.class, launch).setup();
		idle();
		return main.get();
	}

	/** links the HUD stand-in: discovery, TCP, the handshake after 5 s, the HUD's version */
	public HudDevice link() {
		startHud(HudDevice.DEFAULT_VERSION);
		idleUntil(() -> {
			WifiNetCenter netCenter = MainService.getWifiNetCenter();
			return netCenter != null && netCenter.isConnected;
		}, 20000);
		idle();
		return hud;
	}

	/** a GPS fix in that city, through LocationManager and Geocoder */
	public void fix(double lat, double lon, float speedMs, String city) throws Exception {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		shadowOf((Geocoder) field(field(BaiduLocation.getInstance(), "mLocationClient"), "geocoder"))
				.setFromLocation(Collections.singletonList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speedMs);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** runs what is due on the main looper, and plays Android's part for services and TTS */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) {
				service = Robolectric.buildService(MainService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts != null && shadowOf(tts).getOnInitListener() != null && !shadowOf(tts).isShutdown() && inited != tts) {
			inited = tts;
			shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		}
	}

	private TextToSpeech inited;

	/** idles until the condition holds, in real time (the HUD and the server answer in real time) */
	public void idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	/** moves the app's clock on, a second at a time, letting the HUD answer in between */
	public void advance(long ms) {
		for (long t = 0; t < ms; t += 1000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(1000, ms - t)));
			sleep(20);
			idle();
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** closes the app and the stand-ins; the harness can launch again after it */
	public void tearDown() {
		if (main != null && !main.get().isDestroyed()) {
			main.pause().stop().destroy();
		}
		idle();
		if (service != null) {
			service.destroy();
		}
		if (hud != null) {
			hud.stop();
		}
		if (cloud != null) {
			cloud.stop();
		}
		main = null;
		service = null;
		hud = null;
		cloud = null;
	}
}
