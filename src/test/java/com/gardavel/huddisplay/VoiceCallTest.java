/*
 * Robolectric tests for the voice path and the call screen. say() drives MainActivity's speak
 * button through the RecognizerDialog stub's typed-text dialog and returns the activity the phrase
 * started. call() opens CallActivity with the query_word and query_isnumber extras and waits for
 * its contact lookup to settle. The navigation tests check which app or screen a spoken
 * destination goes to, and the call tests step the dial countdown with h.advance. JUnit builds a
 * new instance per test, so each test gets its own Harness, torn down after it.
 */
package com.gardavel.huddisplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.gardavel.huddisplay.call.CallActivity;
import com.gardavel.huddisplay.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

/** Job 12: voice commands and the call screen. */
@RunWith(RobolectricTestRunner.class)
public class VoiceCallTest {

	private final Harness h = new Harness();

	@After
	public void tearDown() {
		h.tearDown();
	}

	/** taps the speak button, types the phrase into the dictation dialog, and returns what started */
	private Intent say(MainActivity main, String phrase) {
		// Without a network the click shows only a toast and no dialog (see
		// withoutNetworkTheSpeakButtonOnlySaysSo), so this step needs the network the harness
		// launches with.
		main.findViewById(R.id.btn_speak).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(android.R.id.input)).setText(phrase);
		// button1 is the stub's OK button. It trims the text and sends one JSON ws entry per
		// whitespace-separated word to onResult, or calls onError when the text is empty.
		dialog.findViewById(android.R.id.button1).performClick();
		h.idle();
		// getNextStartedActivity takes the intent off Robolectric's queue, so each say() sees only
		// what its own phrase started, and null when it started nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void spokenCommandsStartNavigationOrACall() {
		h.install(Utils.PACKAGENAME_BAIDUMAP, "10.0.0");
		MainActivity main = h.launch();
		h.link();
		assertTrue(main.findViewById(R.id.btn_speak).isClickable());
		// The expected query holds only 天安门: both the 导航到 prefix and the trailing full stop are
		// gone.
		assertEquals("baidumap://map/place/search?query=天安门", say(main, "导航到天安门。").getDataString());
		assertCall(say(main, "打电话给张三"), "张三", false);
		// All digits gives isNumber true, so the call screen treats the word as a number rather
		// than a contact name.
		assertCall(say(main, "打电话给13800138000"), "13800138000", true);
		// The 拨打…的电话 form must yield just the name between the two fixed parts.
		assertCall(say(main, "拨打李四的电话"), "李四", false);
		// The trailing "." is dropped before the word is judged a number.
		assertCall(say(main, "拨打10086."), "10086", true);
		// A phrase that is neither navigation nor a call starts nothing, and the app answers
		// through TextToSpeech instead.
		assertNull(say(main, "今天天气怎么样"));
		assertEquals("我听不懂你说的话，目前只支持导航和打电话哦",
				shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
		// An empty phrase reaches the app as the stub's onError, so nothing starts.
		assertNull(say(main, ""));
	}

	private static void assertCall(Intent intent, String word, boolean isNumber) {
		assertEquals(CallActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(word, intent.getStringExtra("query_word"));
		// The default is the opposite of the expected value, so a missing extra fails the check
		// instead of passing by default.
		assertEquals(isNumber, intent.getBooleanExtra("query_isnumber", !isNumber));
	}

	@Test
	public void navigationGoesToGaodeOrToTheInstallScreen() {
		h.install(Utils.PACKAGENAME_AMAPAUTO, "4.5.0");
		MainActivity main = h.launch();
		Intent gaode = say(main, "带我去西湖");
		// With only Gaode's car app installed, the intent is aimed at that package rather than at
		// Baidu Map.
		assertEquals("com.autonavi.amapauto", gaode.getPackage());
		assertEquals("androidauto://viewGeo?sourceApplication=softname&addr=西湖", gaode.getDataString());
		h.tearDown();
		// The package is removed after the first activity is torn down, and a fresh activity is
		// launched, so the app sees no navigation app at all.
		shadowOf(h.app.getPackageManager()).removePackage(Utils.PACKAGENAME_AMAPAUTO);
		main = h.launch();
		Intent none = say(main, "我要去西湖");
		assertEquals(NoInstallNaviAPP.class.getName(), none.getComponent().getClassName());
		// The destination survives the 我要去 prefix and is passed on for the install screen.
		assertEquals("西湖", none.getStringExtra("extra_query"));
	}

	@Test
	public void withoutNetworkTheSpeakButtonOnlySaysSo() {
		MainActivity main = h.launch();
		// The network is removed after launch, so the check must happen at click time rather than
		// at startup.
		shadowOf((ConnectivityManager) h.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		main.findViewById(R.id.btn_speak).performClick();
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	private ActivityController<CallActivity> call(String word, boolean isNumber) {
		Intent intent = new Intent(h.app, CallActivity.class).putExtra("query_word", word).putExtra("query_isnumber", isNumber);
		ActivityController<CallActivity> controller = Robolectric.buildActivity(CallActivity.class, intent).setup();
		// The lookup can finish after setup returns (backed by the Contacts.busy latch below). The
		// wait ends when either outcome shows: a list adapter, or the not-found text; 3000 is the
		// limit.
		h.idleUntil(() -> ((ListView) controller.get().findViewById(R.id.lv_contacts)).getAdapter() != null
				|| controller.get().findViewById(R.id.tv_notfind_contact).getVisibility() == View.VISIBLE, 3000);
		return controller;
	}

	private static void installContacts() {
		// Three contacts as name, number and key triples. 张三 is a prefix of 张三丰, so a search for
		// 张三 matches two of them.
		Contacts.install("张三", "13800138000", "ZHANG 张 SAN 三", "李四", "13900139000", "LI 李 SI 四",
				"张三丰", "13700137000", "ZHANG 张 SAN 三 FENG 丰");
	}

	@Test
	public void severalMatchesAreListedAndATapDials() {
		installContacts();
		CallActivity screen = call("张三", false).get();
		ListView list = (ListView) screen.findViewById(R.id.lv_contacts);
		// Both 张三 and 张三丰 are listed. Position 1 dials 13700137000, so the second row is 张三丰.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Intent dial = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13700137000", dial.getDataString());
	}

	@Test
	public void oneMatchDialsAfterTheCountdownUnlessCancelled() {
		installContacts();
		// "lisi" matches only 李四 through its key. A single match shows the buttons and starts the
		// countdown instead of a choice list.
		CallActivity screen = call("lisi", false).get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_buttons).getVisibility());
		h.advance(3000);
		// After 3000 the button already reads 拨打(0) but nothing is dialled. The dial comes at the
		// 4000 mark, one step later.
		assertEquals("拨打(0)", HudLinkTest.text(screen, R.id.btn_ring));
		assertNull(shadowOf(screen).getNextStartedActivity());
		h.advance(1000);
		assertEquals("tel:13900139000", shadowOf(screen).getNextStartedActivity().getDataString());

		// "ls", the initials, still finds 李四. Cancel must finish the screen and stop the pending
		// dial even after 5000 more.
		CallActivity cancelled = call("ls", false).get();
		cancelled.findViewById(R.id.btn_cancel).performClick();
		h.advance(5000);
		assertTrue(cancelled.isFinishing());
		assertNull(shadowOf(cancelled).getNextStartedActivity());
	}

	@Test
	public void leavingWithTheBackKeyDialsNothing() throws Exception {
		installContacts();
		ActivityController<CallActivity> counting = call("lisi", false);
		counting.get().onBackPressed();
		counting.pause().stop().destroy();
		// 5000 is past the 4000 dial point, so any timer that outlived the back key and destroy
		// would have dialled by now.
		h.advance(5000);
		assertNull(shadowOf(counting.get()).getNextStartedActivity());

		// The latch holds the contact query open, so the back key and destroy happen while the
		// lookup is still running.
		Contacts.busy = new java.util.concurrent.CountDownLatch(1);
		ActivityController<CallActivity> querying = Robolectric.buildActivity(CallActivity.class,
				new Intent(h.app, CallActivity.class).putExtra("query_word", "lisi")).setup();
		querying.get().onBackPressed();
		querying.pause().stop().destroy();
		Contacts.busy.countDown();
		// A real sleep lets the released query finish on its own thread before the looper is
		// advanced.
		Harness.sleep(500);
		h.advance(5000);
		// The late query result must not be applied to the destroyed screen, so the adapter stays
		// null.
		assertNull(((ListView) querying.get().findViewById(R.id.lv_contacts)).getAdapter());
		assertNull(shadowOf(querying.get()).getNextStartedActivity());
	}

	@Test
	public void noMatchSaysSoAndAnUnknownNumberIsStillDialled() {
		installContacts();
		CallActivity screen = call("王五", false).get();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_notfind_contact).getVisibility());
		// With no match the screen stays open showing the not-found text; it does not close
		// itself.
		assertFalse(screen.isFinishing());

		CallActivity number = call("10086", true).get();
		ListView list = (ListView) number.findViewById(R.id.lv_contacts);
		assertEquals(1, list.getAdapter().getCount());
		// A number that matches no contact still gets one row, named 未知联系人.
		assertEquals("未知联系人", ((com.gardavel.huddisplay.call.SortModel) list.getAdapter().getItem(0)).name);
		h.advance(4000);
		// The unknown number goes through the same countdown and is dialled at 4000.
		assertEquals("tel:10086", shadowOf(number).getNextStartedActivity().getDataString());
	}
}
