package com.elvavel.scratchcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvavel.scratchcar.dialogs.MoneyDialog;
import com.gamelikeapp.api.billing.IabHelper;
import com.gamelikeapp.api.curl.GameServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	/**
	 * Copied at construction, before the test changes keys such as TwMoneyBonus, and written back
	 * after it.
	 */
	private final Map<String, Object> config = new HashMap<String, Object>(GameServer.get().getConfig());

	@After
	public void restoreStandIns() {
		GameServer.get().setReachable(true);
		GameServer.get().getConfig().putAll(config);
		IabHelper.setPaid(false);
	}

	/**
	 * The panel is shown as child 0 of the R.id.dialog container; the idle lets its opening finish
	 * before the cast.
	 */
	private static MoneyDialog open(Menu menu) {
		menu.findViewById(R.id.money).performClick();
		Game.idle(1000);
		return (MoneyDialog) ((ViewGroup) menu.findViewById(R.id.dialog)).getChildAt(0);
	}

	private static String text(View panel, int id) {
		return ((TextView) panel.findViewById(id)).getText().toString();
	}

	@Test
	public void dailyBonusIsGivenOnceADayAndItsTimerRuns() {
		Menu menu = Game.menu();
		MoneyDialog panel = open(menu);
		// Before any claim the timer reads zero and the button is usable.
		assertEquals("00:00:00", text(panel, R.id.timer));
		panel.findViewById(R.id.daily_bonus).performClick();
		Game.idle(1000);
		int coins = menu.getMoney();
		// The start balance is 200, so the bonus must be 60 to 90 coins. The toast shows the
		// difference, e.g. 275 coins gives "+75 coins".
		assertTrue(coins >= 260 && coins <= 290);
		assertEquals(String.valueOf(coins), text(menu.getWindow().getDecorView(), R.id.money));
		assertEquals("+" + (coins - 200) + " coins", ShadowToast.getTextOfLatestToast());
		assertFalse(panel.findViewById(R.id.daily_bonus).isEnabled());
		// "23:59:5" means the countdown is within ten seconds of a full day, so the claim sets a
		// deadline one day ahead.
		assertTrue(text(panel, R.id.timer).startsWith("23:59:5"));

		panel.findViewById(R.id.close).performClick();
		Game.idle(1000);
		assertFalse(menu.findViewById(R.id.dialog).isShown());
		panel = open(menu);
		assertFalse(panel.findViewById(R.id.daily_bonus).isEnabled());
		// Reopening reads the stored deadline, so the button stays disabled. The looser "23:59:"
		// allows for the idles in between.
		assertTrue(text(panel, R.id.timer).startsWith("23:59:"));
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Game.idle(1000);
		assertFalse(menu.findViewById(R.id.dialog).isShown());

		// Without the stored time the server still knows: it answers the seconds that are left.
		Game.prefs().edit().remove("DailyBonusTimer").commit();
		panel = open(menu);
		// With the stored deadline removed the button is enabled again. Claiming then adds nothing
		// (coins stay equal), and the timer is set from the server's answer instead.
		assertTrue(panel.findViewById(R.id.daily_bonus).isEnabled());
		panel.findViewById(R.id.daily_bonus).performClick();
		Game.idle(1000);
		assertEquals(coins, menu.getMoney());
		assertFalse(panel.findViewById(R.id.daily_bonus).isEnabled());
		assertTrue(text(panel, R.id.timer).startsWith("23:59:"));

		// At zero the button is enabled again.
		Game.prefs().edit().putLong("DailyBonusTimer", System.currentTimeMillis() + 3000).commit();
		menu.findViewById(R.id.close).performClick();
		Game.idle(1000);
		panel = open(menu);
		// The deadline was stored 3000 ms ahead, and this test expects the 3000 ms idle after
		// opening to bring the countdown to zero.
		Game.idle(3000);
		assertTrue(panel.findViewById(R.id.daily_bonus).isEnabled());
		assertEquals("00:00:00", text(panel, R.id.timer));
	}

	@Test
	public void coinPacksPayOnlyWhenBillingAnswersPaid() {
		Menu menu = Game.menu();
		MoneyDialog panel = open(menu);
		// While billing answers unpaid, a pack changes neither the coins nor the ads switch.
		panel.findViewById(R.id.buy600).performClick();
		Game.idle(100);
		assertEquals(200, menu.getMoney());
		assertTrue(menu.isAdsActive());

		IabHelper.setPaid(true);
		// Once paid, buy1500 adds 800 coins in these assertions (200 to 1000, then 1000 to 1800)
		// and turns ads off.
		panel.findViewById(R.id.buy1500).performClick();
		Game.idle(100);
		assertEquals(1000, menu.getMoney());
		assertFalse(menu.isAdsActive());
		assertEquals("1000", text(menu.getWindow().getDecorView(), R.id.money));
		// The purchase was consumed, so the pack can be bought again.
		panel.findViewById(R.id.buy1500).performClick();
		Game.idle(100);
		assertEquals(1800, menu.getMoney());
	}

	@Test
	public void shareAndRateBonusesAreGivenOnce() {
		// A twitter bonus of 0 hides its label and disables the button.
		GameServer.get().getConfig().put("TwMoneyBonus", 0);
		Menu menu = Game.menu();
		MoneyDialog panel = open(menu);
		assertEquals("50", text(panel, R.id.fbMoneyBonusText));
		assertEquals(View.GONE, panel.findViewById(R.id.twBonus).getVisibility());
		assertFalse(panel.findViewById(R.id.twitter).isEnabled());

		panel.findViewById(R.id.facebook).performClick();
		// The started activity is a chooser whose EXTRA_INTENT is the ACTION_SEND share. The 50
		// coins are paid at once on the click (200 to 250), without waiting for a share result.
		Intent share = shadowOf(menu).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(250, menu.getMoney());
		assertEquals(View.GONE, panel.findViewById(R.id.fbBonus).getVisibility());
		assertFalse(panel.findViewById(R.id.facebook).isEnabled());

		assertEquals("100", text(panel, R.id.rate_app_coins));
		panel.findViewById(R.id.rate_app).performClick();
		// Rating opens the store page of the app's own package; its 100 coins arrive only after
		// the 1500 ms idle (250 to 350).
		assertEquals("market://details?id=" + menu.getPackageName(), shadowOf(menu).getNextStartedActivity().getDataString());
		Game.idle(1500);
		assertEquals(350, menu.getMoney());
		assertEquals(View.GONE, panel.findViewById(R.id.rateLayout).getVisibility());
		panel.findViewById(R.id.close).performClick();
		Game.idle(1000);
		// A fresh panel still hides both bonuses, so the given state outlives the panel that gave
		// it.
		panel = open(menu);
		assertEquals(View.GONE, panel.findViewById(R.id.fbBonus).getVisibility());
		assertEquals(View.GONE, panel.findViewById(R.id.rateLayout).getVisibility());
	}

	@Test
	public void withoutConnectionThePanelBlocksAlertsAndCloses() {
		GameServer.get().setReachable(false);
		Menu menu = Game.menu();
		MoneyDialog panel = open(menu);
		assertFalse(panel.findViewById(R.id.buy600).isEnabled());
		assertFalse(panel.findViewById(R.id.daily_bonus).isEnabled());
		// Offline, the panel disables its actions and shows an alert. Its positive button must
		// close the panel and also remove it from the container, hence the null child 0.
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(R.string.INTERNET_CONNECTION), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Game.idle(1000);
		assertFalse(menu.findViewById(R.id.dialog).isShown());
		assertNull(((ViewGroup) menu.findViewById(R.id.dialog)).getChildAt(0));
	}
}
