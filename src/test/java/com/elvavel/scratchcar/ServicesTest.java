/*
 * Tests of the app-wide services behind the screens: reports sent to GameServer on resume and
 * pause, push token registration kept in the "GameActivity" preferences, coin storage with an
 * offset, visit counting, merging the server's config, and ads. GameActivity's static visitCount
 * is reset before each test to act as a new process. AsyncTasks are held on a paused executor, so
 * received() runs them before reading what the server got.
 */
package com.elvavel.scratchcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavel.scratchcar.global.AdjustApplication;
import com.elvavel.scratchcar.global.Config;
import com.elvavel.scratchcar.global.GameActivity;
import com.gamelikeapp.api.curl.GameServer;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	private final PausedExecutorService background = new PausedExecutorService();
	/**
	 * The shared received list grows across tests; this index marks where this test's requests
	 * begin.
	 */
	private final int from = GameServer.get().getReceived().size();

	@Before
	public void newProcess() {
		// visitCount is static and survives from test to test in one JVM, so it is zeroed to make
		// each test count visits as a fresh process would.
		ReflectionHelpers.setStaticField(GameActivity.class, "visitCount", 0);
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void restoreServer() {
		GameServer.get().setReachable(true);
		// FbMoneyBonus goes back to 50, undoing the 70 put by the config test.
		GameServer.get().getConfig().put("FbMoneyBonus", 50);
		Config.load(RuntimeEnvironment.getApplication());
		Game.idle(100);
	}

	/** The requests the server got during this test, after background tasks ran. */
	private List<String> received() {
		background.runAll();
		Game.idle(100);
		List<String> all = GameServer.get().getReceived();
		// The sublist is copied because it is only a view of the shared list, which later requests
		// would change under it.
		return new ArrayList<String>(all.subList(from, all.size()));
	}

	/**
	 * This preferences file holds the push token under gcm_reg_id and the version it was stored
	 * under as appVersion.
	 */
	private static SharedPreferences push() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GameActivity", Context.MODE_PRIVATE);
	}

	@Test
	public void reportsOnResumeAndPauseThenRegistersThePushTokenOnce() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof AdjustApplication);
		ActivityController<Menu> menu = Robolectric.buildActivity(Menu.class).setup();
		List<String> received = received();
		// After setup there is exactly one report for level 1, 200 coins and 1 visit.
		assertEquals(1, count(received, "report?level=1&money=200&visits=1"));
		String token = push().getString("gcm_reg_id", "");
		// The registered token begins with the sender_id string and a colon.
		assertTrue(token.startsWith(menu.get().getString(R.string.sender_id) + ":"));
		assertTrue(received.contains("report?push_token=" + token));
		assertEquals(1, push().getInt("appVersion", 0));

		menu.pause().resume();
		received = received();
		// Pause and resume add one report each (1 becomes 3), while the token is still reported
		// only once.
		assertEquals(3, count(received, "report?level=1&money=200&visits=1"));
		assertEquals(1, count(received, "report?push_token="));
	}

	@Test
	public void aStoredTokenIsKeptUnlessItWasStoredUnderAnotherVersion() {
		push().edit().putString("gcm_reg_id", "kept").putInt("appVersion", 1).commit();
		Game.menu();
		// A token stored under appVersion 1 is kept and not sent again.
		assertEquals(0, count(received(), "report?push_token="));
		assertEquals("kept", push().getString("gcm_reg_id", ""));

		// Under appVersion 0 the stored token is replaced by a new one, sent once, and stored
		// under version 1.
		push().edit().putInt("appVersion", 0).commit();
		Game.menu();
		List<String> received = received();
		String token = push().getString("gcm_reg_id", "");
		assertNotEquals("kept", token);
		assertEquals(1, count(received, "report?push_token="));
		assertTrue(received.contains("report?push_token=" + token));
		assertEquals(1, push().getInt("appVersion", 0));
	}

	@Test
	public void coinsAreStoredWithTheOffsetAndABonusIsAddedOnce() {
		Game.prefs().edit().putInt("CoinsBonus", 100).commit();
		Menu menu = Game.menu();
		assertEquals(300, menu.getMoney());
		// The Menu shows 200 plus the 100 bonus, but the stored MONEY is lower by StartCoins / 6,
		// and the bonus is cleared so it is added once.
		assertEquals(300 - Config.StartCoins / 6, Game.prefs().getInt("MONEY", 0));
		assertEquals(0, Game.prefs().getInt("CoinsBonus", -1));
		// LevelActivity reads the same 300, without adding the bonus again.
		assertEquals(300, Game.play(menu).get().getMoney());
		Game.prefs().edit().putInt("MONEY", 0).commit();
		// getMoney reads the stored value each time. A stored 0 gives 33, the offset alone, e.g.
		// 200 / 6 = 33 in integer division.
		assertEquals(33, menu.getMoney());
	}

	@Test
	public void visitsAreCountedOncePerProcess() {
		Game.prefs().edit().putInt("VISITS", 4).commit();
		Game.play(Game.menu());
		Game.menu();
		// A Menu, a level and a second Menu are created, yet VISITS goes from 4 only to 5.
		assertEquals(5, Game.prefs().getInt("VISITS", 0));
	}

	@Test
	public void configFromTheServerIsMergedOverTheDefaultsAndRefreshesTheScreen() {
		GameServer.get().getConfig().put("FbMoneyBonus", 70);
		ActivityController<Menu> menu = Robolectric.buildActivity(Menu.class).setup();
		Game.idle(100);
		// The server's 70 overrides the default; a key the server does not send keeps its default
		// value.
		assertEquals(70, Config.getConfig().getInt("FbMoneyBonus"));
		assertEquals("ca-app-pub-0000000000000000/0000000000", Config.getConfig().getString("AdMob_Bottom"));

		TextView coins = menu.get().findViewById(R.id.money);
		menu.get().setMoney(5);
		GameServer.get().setReachable(false);
		menu.pause().resume();
		Game.idle(100);
		// While the server is unreachable, the resume brings no config and the label keeps the
		// earlier 200.
		assertEquals("200", coins.getText().toString());
		GameServer.get().setReachable(true);
		menu.pause().resume();
		Game.idle(100);
		// Only a resume that reaches the server refreshes the screen, and the setMoney(5) call
		// then shows up as 205.
		assertEquals("205", coins.getText().toString());
	}

	@Test
	public void bannerShowsWhileAdsAreOnAndTheInterstitialWhenItsLevelComes() {
		Menu menu = Game.menu();
		// One child in the ad frame means the banner placeholder was added.
		assertEquals(1, ((ViewGroup) menu.findViewById(R.id.adView)).getChildCount());
		Game.prefs().edit().putInt("LEVEL1", 2).commit();
		LevelActivity level = Game.play(menu).get();
		assertEquals(1, ((ViewGroup) level.findViewById(R.id.adView)).getChildCount());
		// With LEVEL1 at 2 the level loads an interstitial.
		assertTrue(((InterstitialAd) ReflectionHelpers.getField(level, "interstitial")).isLoaded());
		Game.prefs().edit().putInt("LEVEL1", 4).commit();
		Game.spell(level, Game.answer(level));
		Game.idle(1000);
		level.findViewById(R.id.nextBut).performClick();
		// With LEVEL1 at 4 when the level is solved, tapping next shows the interstitial once,
		// seen as one log entry under its tag.
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());

		Game.prefs().edit().putBoolean("ADS", false).commit();
		// With the ADS switch off, neither screen adds a banner.
		assertEquals(0, ((ViewGroup) Game.menu().findViewById(R.id.adView)).getChildCount());
		assertEquals(0, ((ViewGroup) Game.level().get().findViewById(R.id.adView)).getChildCount());
	}

	/**
	 * Counts the requests that start with the prefix. A full request string counts exact repeats;
	 * "report?push_token=" counts any token report.
	 */
	private static int count(List<String> received, String prefix) {
		int count = 0;
		for (String request : received) {
			if (request.startsWith(prefix))
				count++;
		}
		return count;
	}
}
