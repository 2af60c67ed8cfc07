/*
 * Tests of the panels inside Menu and LevelActivity. The first covers the settings toggles for
 * sound, vibration and push, which must be stored and then obeyed in a level. The others cover the
 * ask-friends panel (SnApiDialog), which shares the question text with the logo image once per
 * social network per level and reports a failed share without marking the network.
 */
package com.elvavel.scratchcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elvavel.scratchcar.dialogs.SettingsDialog;
import com.elvavel.scratchcar.dialogs.SnApiDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PanelTest {
	/**
	 * Opens the ask-friends panel, which is shown as child 0 of the R.id.dialog container.
	 */
	private static SnApiDialog askFriends(LevelActivity level) {
		level.findViewById(R.id.snapiask).performClick();
		Game.idle(1000);
		return (SnApiDialog) ((ViewGroup) level.findViewById(R.id.dialog)).getChildAt(0);
	}

	@Test
	public void settingsSwitchesAreStoredAndObeyedInPlay() {
		Menu menu = Game.menu();
		menu.findViewById(R.id.settings).performClick();
		Game.idle(1000);
		SettingsDialog panel = (SettingsDialog) ((ViewGroup) menu.findViewById(R.id.dialog)).getChildAt(0);
		// All three switches start on and have a button drawable; one click each turns them all
		// off.
		for (int id : new int[] {R.id.sound, R.id.vibration, R.id.push}) {
			CompoundButton toggle = panel.findViewById(id);
			assertTrue(toggle.isChecked());
			assertNotNull(toggle.getButtonDrawable());
			toggle.performClick();
		}
		assertFalse(menu.isSoundActive());
		assertFalse(menu.isVibroActive());
		assertFalse(menu.isPushActive());
		View close = panel.findViewById(R.id.close);
		int[] at = new int[2];
		close.getLocationInWindow(at);
		// Closes with real down and up touches at the button's centre, sent through the decor
		// view, so the window's touch dispatch is exercised rather than performClick. For example,
		// a button at (100, 40) sized 60 by 20 is touched at (130, 50).
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			Game.touch(menu.getWindow().getDecorView(), action, at[0] + close.getWidth() / 2f, at[1] + close.getHeight() / 2f);
		Game.idle(1000);
		assertFalse(menu.findViewById(R.id.dialog).isShown());

		LevelActivity level = Game.play(menu).get();
		String answer = Game.answer(level);
		// Spells the answer rotated by one letter, e.g. "AUDI" as "UDIA". Afterwards, with sound
		// and vibration off, neither the letter sound nor a vibration pattern may have occurred.
		Game.spell(level, answer.substring(1) + answer.charAt(0));
		// soundPool is a private field of LevelActivity, so it is read by reflection.
		SoundPool sounds = ReflectionHelpers.getField(level, "soundPool");
		assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.login_letter));
		assertNull(shadowOf((Vibrator) level.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
	}

	@Test
	public void askFriendsSharesTheQuestionWithTheLogoOncePerNetworkAndLevel() {
		LevelActivity level = Game.level().get();
		String answer = Game.answer(level);
		SnApiDialog panel = askFriends(level);
		String question = ((TextView) panel.findViewById(R.id.question)).getText().toString();
		// The regex puts a space after every character except the last, so "ABC" becomes "A B C",
		// matching how the question lists the letters.
		String letters = Game.text(Game.buttons(level, 50)).replaceAll("(.)(?!$)", "$1 ");
		assertEquals("Help me guess the car brand: " + answer.length() + " letters only from " + letters, question);
		// The main logo is hidden while the panel is open; closing with back brings it back.
		assertEquals(View.GONE, level.findViewById(R.id.main_logo).getVisibility());

		panel.findViewById(R.id.vk).performClick();
		Intent share = shadowOf(level).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(question, share.getStringExtra(Intent.EXTRA_TEXT));
		// A non-null EXTRA_STREAM shows that an image is attached to the shared text.
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(Game.prefs().getBoolean("VkSocBonus", false));
		assertFalse(panel.findViewById(R.id.vk).isEnabled());
		assertTrue(panel.findViewById(R.id.facebook).isEnabled());

		level.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Game.idle(1000);
		assertFalse(level.findViewById(R.id.dialog).isShown());
		assertEquals(View.VISIBLE, level.findViewById(R.id.main_logo).getVisibility());
		// Reopened in the same level, the network already used stays disabled.
		assertFalse(askFriends(level).findViewById(R.id.vk).isEnabled());
		level.findViewById(R.id.close).performClick();
		Game.idle(1000);

		Game.spell(level, answer);
		Game.idle(1000);
		level.findViewById(R.id.nextBut).performClick();
		Game.idle(1000);
		// After the level is solved and the next one starts, the same network is enabled again, so
		// the mark holds per level.
		assertTrue(askFriends(level).findViewById(R.id.vk).isEnabled());
	}

	@Test
	public void aFailedShareShowsTheErrorAndMarksNothing() {
		LevelActivity level = Game.level().get();
		// No share handler is registered, so with checkActivities(true) the start fails. The panel
		// must then toast snapi_error and leave TwiSocBonus unset.
		shadowOf(level.getApplication()).checkActivities(true);
		askFriends(level).findViewById(R.id.twitter).performClick();
		assertEquals(level.getString(R.string.snapi_error), ShadowToast.getTextOfLatestToast());
		assertFalse(Game.prefs().getBoolean("TwiSocBonus", false));
	}
}
