/*
 * Tests that the app relays guidance, e-dog alerts, speed and phone calls to the HUD. Each test
 * installs a map app, launches and links, and then feeds input: Amap broadcasts, Baidu SDK events,
 * GPS fixes, telephony states or call broadcasts. It then reads back the packets the HUD recorded,
 * filtered by command and type. Navigation start and end arrive as command 2003 types 1 and 2 with
 * the value 2 for Amap and 1 for Baidu.
 */
package com.gardavel.huddisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNEnlargeRoad;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGAssistant;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGCurrentRoad;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGManeuver;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNaviEnd;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGNaviStart;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGRemainInfo;
import com.baidu.navisdk.hudsdk.BNRemoteMessage.BNRGServiceArea;
import com.baidu.navisdk.hudsdk.client.BNRemoteVistor;
import com.gardavel.huddisplay.amap.AmapNaviInfoActivity;
import com.gardavel.huddisplay.location.BaiduLocation;
import com.gardavel.huddisplay.utils.Utils;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import standin.HudDevice;
import standin.HudDevice.Packet;

/** Jobs 8 to 11: guidance, e-dog, speed and phone-call relays, read back from what the HUD received. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RelayTest {

	private final Harness h = new Harness();
	/**
	 * Set by linkWith; every helper below reads it, so each test calls linkWith first.
	 */
	private HudDevice hud;

	@After
	public void tearDown() {
		h.tearDown();
	}

	private List<Packet> all(int cmd, int type) {
		// Scans everything received so far, so the lists also hold packets from earlier steps of
		// the same test.
		return hud.received().stream().filter(p -> p.cmd == cmd && p.type == type).collect(Collectors.toList());
	}

	/** the packets of that command and type, once count of them have arrived */
	private List<Packet> await(int cmd, int type, int count) {
		// Waits up to 5 s and may return more packets than count.
		h.idleUntil(() -> all(cmd, type).size() >= count, 5000);
		return all(cmd, type);
	}

	/** their int payloads */
	private List<Integer> ints(int cmd, int type, int count) {
		// The first int of each packet, in order of arrival.
		return await(cmd, type, count).stream().map(p -> p.getInt(0)).collect(Collectors.toList());
	}

	private String text(int cmd, int type) throws InterruptedException {
		Packet p = hud.waitFor(cmd, type, 5000);
		return p.getText(0, p.data.length);
	}

	/** a call packet's payload: name length, number length, name, number */
	private static String nameAndNumber(Packet call) {
		// For example, "10086" as both name and number gives lengths 5 and 5: the name is read
		// from offset 8 and the number from offset 13.
		return call.getText(8, call.getInt(0)) + " " + call.getText(8 + call.getInt(0), call.getInt(4));
	}

	private MainActivity linkWith(String mapPackage, String version) {
		h.install(mapPackage, version);
		MainActivity main = h.launch();
		hud = h.link();
		return main;
	}

	private static Intent amap(int keyType) {
		// An Amap standard broadcast whose KEY_TYPE selects the kind of event.
		return new Intent("AUTONAVI_STANDARD_BROADCAST_SEND").putExtra("KEY_TYPE", keyType);
	}

	@Test
	public void gaodeGuidanceReachesTheHud() throws Exception {
		MainActivity main = linkWith(Utils.PACKAGENAME_AMAPAUTO, "4.5.0");
		assertEquals(main.getString(R.string.connected), HudLinkTest.text(main, R.id.conn_status_tx1));
		assertEquals(R.drawable.gaode_normal, shadowOf(((ImageView) main.findViewById(R.id.conn_status_icon)).getDrawable()).getCreatedFromResId());
		// KEY_TYPE 10001 carries guidance: road names, turn icon, remaining distance and car
		// position.
		h.app.sendBroadcast(amap(10001).putExtra("TYPE", 1).putExtra("CUR_ROAD_NAME", "长安街").putExtra("NEXT_ROAD_NAME", "东单北大街")
				.putExtra("ICON", 2).putExtra("ROUTE_REMAIN_DIS", 1200).putExtra("CAR_LATITUDE", 39.9).putExtra("CAR_LONGITUDE", 116.4));
		h.idle();
		assertEquals(List.of(1), ints(2004, 0, 1));
		assertEquals("长安街", text(2004, 1));
		assertEquals("东单北大街", text(2004, 2));
		// Amap icon 2 reaches the HUD as 7, the same value Baidu's turn_left gives below.
		assertEquals(List.of(7), ints(2004, 10, 1));
		assertEquals(List.of(1200), ints(2004, 11, 1));
		assertEquals(39.9, hud.waitFor(2004, 16, 5000).getDouble(0), 0);
		assertEquals(116.4, hud.waitFor(2004, 17, 5000).getDouble(0), 0);
		// State 8 is expected to produce the navigation start and state 12 the navigation end.
		h.app.sendBroadcast(amap(10019).putExtra("EXTRA_STATE", 8));
		h.app.sendBroadcast(amap(10019).putExtra("EXTRA_STATE", 12));
		h.idle();
		assertEquals(List.of(2), ints(2003, 1, 1));
		assertEquals(List.of(2), ints(2003, 2, 1));
	}

	@Test
	public void amapNaviInfoActivityRelaysWhileOpen() throws Exception {
		linkWith(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		ActivityController<AmapNaviInfoActivity> amapActivity = Robolectric.buildActivity(AmapNaviInfoActivity.class).setup();
		// Amap states are relayed while this activity exists, even with Baidu installed as the map
		// app.
		h.app.sendBroadcast(amap(10019).putExtra("EXTRA_STATE", 10));
		h.idle();
		assertEquals(List.of(2), ints(2003, 1, 1));
		amapActivity.destroy();
		h.app.sendBroadcast(amap(10019).putExtra("EXTRA_STATE", 9));
		h.idle();
		// Once the activity is destroyed, state 9 produces no end packet within 1 s.
		assertNull(hud.waitFor(2003, 2, 1000));
	}

	@Test
	public void baiduGuidanceReachesTheHud() throws Exception {
		MainActivity main = linkWith(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		assertEquals(main.getString(R.string.connected), HudLinkTest.text(main, R.id.conn_status_tx1));
		BNRemoteVistor navi = BNRemoteVistor.getInstance();
		navi.dispatch(new BNRGManeuver("turn_left", "长安街", 500));
		navi.dispatch(new BNRGRemainInfo(12000, 900));
		navi.dispatch(new BNRGServiceArea("清河服务区", 3000));
		navi.dispatch(new BNRGCurrentRoad("京藏高速"));
		navi.dispatch(new BNRGAssistant(8, 1500, 80));
		// A maneuver alone, without a NaviStart, already produces a navigation start.
		assertEquals(List.of(1), ints(2003, 1, 1));
		assertEquals(List.of(7), ints(2004, 10, 1));
		assertEquals("长安街", text(2004, 2));
		assertEquals(List.of(500), ints(2004, 13, 1));
		assertEquals(List.of(12000), ints(2004, 11, 1));
		assertEquals(List.of(900), ints(2004, 12, 1));
		assertEquals(List.of(3000), ints(2004, 3, 1));
		assertEquals("清河服务区", text(2004, 5));
		assertEquals("京藏高速", text(2004, 1));
		navi.dispatch(new BNRGNaviEnd());
		assertEquals(List.of(1), ints(2003, 2, 1));
	}

	@Test
	public void baiduStartAndEndAlternateAndTurnsFrom2000mSend80() throws Exception {
		linkWith(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		BNRemoteVistor navi = BNRemoteVistor.getInstance();
		navi.dispatch(new BNRGNaviStart());
		navi.dispatch(new BNRGManeuver("turn_right", null, 2000));
		// At exactly 2000 m the turn is sent as 80; at 1999 m the turn's own icon, 4, is sent.
		assertEquals(List.of(80), ints(2004, 10, 1));
		navi.dispatch(new BNRGManeuver("turn_right", null, 1999));
		assertEquals(List.of(80, 4), ints(2004, 10, 2));
		navi.dispatch(new BNRGRemainInfo(5000, 300));
		navi.dispatch(new BNRGNaviEnd());
		// The second end is dropped, so across start, end, end, start the HUD sees starts [1, 1]
		// and a single end [1].
		navi.dispatch(new BNRGNaviEnd());
		navi.dispatch(new BNRGNaviStart());
		assertEquals(List.of(1, 1), ints(2003, 1, 2));
		assertEquals(List.of(1), ints(2003, 2, 1));
	}

	@Test
	public void baiduCrossingImageGoesInPackets() throws Exception {
		linkWith(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		Bitmap basic = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		basic.eraseColor(0xFF336699);
		Bitmap arrow = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		// Only the basic image is filled; the arrow bitmap stays blank.
		BNRemoteVistor.getInstance().dispatch(new BNEnlargeRoad(0, basic, arrow, 500, 200));
		Packet start = hud.waitFor(2005, -2, 5000);
		// 160 * 80 pixels * 3 bytes = 38400 bytes, which matches 384 packets of 100 bytes each.
		assertEquals(List.of(160, 80, 100), List.of(start.getInt(0), start.getInt(4), start.getInt(8)));
		h.idleUntil(() -> all(2005, -1).size() == 1 && hud.received().stream().filter(p -> p.cmd == 2005 && p.type >= 0).count() == 384, 10000);
		java.io.ByteArrayOutputStream pixels = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < 384; i++) {
			Packet part = all(2005, i).get(0);
			assertEquals(100, part.data.length);
			pixels.write(part.data);
		}
		List<Integer> order = hud.received().stream().filter(p -> p.cmd == 2005).map(p -> p.type).collect(Collectors.toList());
		// Expected order: the -2 header, parts 0 to 383 in sequence, then the -1 trailer.
		assertEquals(Stream.of(Stream.of(-2), IntStream.range(0, 384).boxed(), Stream.of(-1)).flatMap(s -> s).collect(Collectors.toList()), order);
		byte[] rgb = pixels.toByteArray();
		// The first pixel's bytes equal the fill colour 0xFF336699 without alpha, in R, G, B
		// order.
		assertEquals(List.of(0x33, 0x66, 0x99), List.of(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF));
		assertEquals(List.of(60), ints(2004, 25, 1));
		// An event of type 2 with no images must produce a 2006 packet of type -1.
		BNRemoteVistor.getInstance().dispatch(new BNEnlargeRoad(2, null, null, 0, 0));
		assertNotNull(hud.waitFor(2006, -1, 5000));
	}

	@Test
	public void baiduLinkClosedShowsTheSpinnerAndEndsNavigationAfter30s() throws Exception {
		MainActivity main = linkWith(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		BNRemoteVistor navi = BNRemoteVistor.getInstance();
		navi.dispatch(new BNRGNaviStart());
		ints(2003, 1, 1);
		// The map app is removed before the link closes, so the app cannot reconnect to it.
		shadowOf(h.app.getPackageManager()).removePackage(Utils.PACKAGENAME_BAIDUMAP);
		navi.close(500, "navigation app gone");
		h.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.conn_status_loading).getVisibility());
		assertEquals(main.getString(R.string.string_conn_baidu_text1), HudLinkTest.text(main, R.id.conn_status_tx1));
		// No end packet at 29 s, but one at 30 s, after the link was lost.
		h.advance(29000);
		assertEquals(0, all(2003, 2).size());
		h.advance(1000);
		assertEquals(List.of(1), ints(2003, 2, 1));
	}

	@Test
	public void edogAlertAndItsClearReachTheHud() throws Exception {
		linkWith(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		// A clear that arrives before any alert is expected to send nothing.
		h.app.sendBroadcast(new Intent("action.dog.notice.tts").putExtra("action.dog.tts.type", 3));
		// An info string with an empty third field must not produce an alert.
		h.app.sendBroadcast(new Intent("action.dog.notice.tts").putExtra("action.dog.tts.type", 1).putExtra("action.dog.eye.info", "0#1##350"));
		h.app.sendBroadcast(new Intent("action.dog.notice.tts").putExtra("action.dog.tts.type", 1).putExtra("action.dog.eye.info", "0#1#60#350"));
		h.app.sendBroadcast(new Intent("action.dog.notice.tts").putExtra("action.dog.tts.type", 2).putExtra("action.dog.tts.text", "前方路况拥堵"));
		h.app.sendBroadcast(new Intent("action.dog.notice.tts").putExtra("action.dog.tts.type", 3));
		h.app.sendBroadcast(new Intent("action.dog.notice.tts").putExtra("action.dog.tts.type", 3));
		h.idle();
		Packet alert = hud.waitFor(2010, 0, 5000);
		assertEquals(List.of(60, 350), List.of(alert.getInt(0), alert.getInt(4)));
		await(2010, 1, 1);
		// The pause gives any late duplicates time to arrive before the counts are checked.
		Harness.sleep(300);
		assertEquals(1, all(2010, 0).size());
		// Exactly one alert and one clear despite two repeated clears at the end.
		assertEquals(1, all(2010, 1).size());
	}

	@Test
	public void speedOfAGpsFixGoesToTheHud() throws Exception {
		linkWith(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		h.fix(39.9087, 116.3975, 12.5f, "北京市");
		// Speed in m/s times 3.6: 12.5 m/s gives 45 and, after the second fix, 20 m/s gives 72.
		assertEquals(List.of(45), ints(2011, 0, 1));
		h.advance(1000);
		h.fix(39.9090, 116.3980, 20f, "北京市");
		assertEquals(List.of(45, 72), ints(2011, 0, 2));
		assertEquals("北京", BaiduLocation.getInstance().getCity());
		// The latitude 39.9090 is reported as "39.909", without the trailing zero.
		assertEquals("39.909", BaiduLocation.getInstance().getLat());
		assertEquals("com.gardavel.huddisplay.ACTION_LOCATION_CHANGE",
				shadowOf(h.app).getBroadcastIntents().stream().map(Intent::getAction).filter(a -> a.endsWith("LOCATION_CHANGE")).findFirst().get());
	}

	@Test
	public void phoneCallsReachTheHud() throws Exception {
		Contacts.install("张三", "13800138000", "ZHANG 张 SAN 三");
		linkWith(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		TelephonyManager tm = (TelephonyManager) h.app.getSystemService(Context.TELEPHONY_SERVICE);
		// The number matches the installed contact, so the name comes from Contacts.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		Packet ring = hud.waitFor(2009, 0, 5000);
		assertEquals("张三 13800138000", nameAndNumber(ring));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "13800138000");
		// Going off-hook is paired with a phone-state broadcast; the answered packet has type 2.
		h.app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800138000"));
		h.idle();
		Packet answered = hud.waitFor(2009, 2, 5000);
		assertEquals("张三 13800138000", nameAndNumber(answered));
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "13800138000");
		assertNotNull(hud.waitFor(2009, 3, 5000));
		// A ring with an empty number is sent with the name "未知" and an empty number.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		h.idleUntil(() -> all(2009, 0).size() == 2, 5000);
		assertEquals("未知 ", nameAndNumber(all(2009, 0).get(1)));
	}

	@Test
	public void outgoingCallBroadcastReachesTheHud() throws Exception {
		// With no contacts installed, the outgoing call's name falls back to the number itself.
		Contacts.install();
		linkWith(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		h.app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
		h.idle();
		Packet call = hud.waitFor(2009, 0, 5000);
		assertEquals("10086 10086", nameAndNumber(call));
	}
}
