/*
 * Robolectric tests of the three paid hints, played through Game. They check each charge against
 * the 200 coins a fresh menu shows, what each hint changes in the slots, the letter grid and the
 * scratch bar, and that the effect and the used-up state survive leaving and reopening the level
 * from the same Menu. The totals that the tests expect are 140 after the right-letter hint, 110
 * after the remove hint and 150 after erase.
 */
package com.elvavel.scratchcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.elvavel.scratchcar.dialogs.MoneyDialog;
import com.elvavel.scratchcar.views.WScratchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HintTest {
	/**
	 * Counts the slots whose text is Color.GREEN, which these tests take as the mark of a letter
	 * placed by a hint.
	 */
	private static int green(List<Button> slots) {
		int count = 0;
		for (Button slot : slots) {
			if (slot.getCurrentTextColor() == Color.GREEN)
				count++;
		}
		return count;
	}

	@Test
	public void rightLetterHintChargesAndPutsAGreenLetterThatStaysAfterLeaving() {
		Menu menu = Game.menu();
		ActivityController<LevelActivity> controller = Game.play(menu);
		LevelActivity level = controller.get();
		String answer = Game.answer(level);
		assertEquals(level.getString(R.string.HINT_ONE), Game.hint(level, R.id.hint1));
		assertEquals(140, level.getMoney());
		String slots = Game.text(Game.buttons(level, 10));
		assertEquals(1, slots.replace(".", "").length());
		// Finds the one letter by searching the slot text for itself without dots: "..A." gives A
		// at index 2, which must match the answer there.
		int at = slots.indexOf(slots.replace(".", ""));
		assertEquals(answer.charAt(at), slots.charAt(at));
		assertEquals(1, green(Game.buttons(level, 10)));
		boolean logged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
			logged |= item.msg.contains("Show correct letter");
		assertTrue("the analytics stand-in got the hint event", logged);

		// Tapping a hint letter must leave it in place, unlike a typed letter, which goes back to
		// the grid.
		Game.buttons(level, 10).get(at).performClick();
		assertEquals(slots, Game.text(Game.buttons(level, 10)));
		controller.pause().stop().destroy();
		// Same menu, fresh LevelActivity: the hint letter, its green colour and its lock must all
		// be restored.
		level = Game.play(menu).get();
		assertEquals(slots, Game.text(Game.buttons(level, 10)));
		assertEquals(Color.GREEN, Game.buttons(level, 10).get(at).getCurrentTextColor());
		Game.buttons(level, 10).get(at).performClick();
		assertEquals(slots, Game.text(Game.buttons(level, 10)));
	}

	@Test
	public void removeHintHidesTheWrongLettersForTheLevelOnly() {
		Menu menu = Game.menu();
		ActivityController<LevelActivity> controller = Game.play(menu);
		LevelActivity level = controller.get();
		String answer = Game.answer(level);
		String wrong = Game.wrongLetters(level);
		// A wrong letter is typed first, so the hint must also clear letters already in the slots;
		// afterwards every slot is empty.
		Game.spell(level, wrong.substring(0, 1));
		Game.hint(level, R.id.hint2);
		assertEquals(110, level.getMoney());
		assertEquals(answer.replaceAll(".", "."), Game.text(Game.buttons(level, 10)));
		// Only as many letters as the answer has stay visible in the grid; a nine-letter answer
		// leaves 9 of the 14 buttons.
		assertEquals(answer.length(), Game.text(Game.buttons(level, 50)).replace(".", "").length());
		assertFalse(level.findViewById(R.id.hint2).isEnabled());

		controller.pause().stop().destroy();
		level = Game.play(menu).get();
		assertEquals(answer.length(), Game.text(Game.buttons(level, 50)).replace(".", "").length());
		assertFalse(level.findViewById(R.id.hint2).isEnabled());
		// Solving the level must make the remove hint available again.
		Game.spell(level, answer);
		assertTrue(level.findViewById(R.id.hint2).isEnabled());
	}

	@Test
	public void eraseHintOpensASecondScratchUpToHalf() {
		Menu menu = Game.menu();
		ActivityController<LevelActivity> controller = Game.play(menu);
		LevelActivity level = controller.get();
		WScratchView layer = level.findViewById(R.id.scratch_logo);
		ProgressBar bar = level.findViewById(R.id.countdownbar);
		// These two strokes already pass the quarter lock that LevelTest shows, so erase is
		// expected to unlock scratching.
		Game.scratch(level, 20, 60);
		Game.hint(level, R.id.hint_erase);
		assertEquals(150, level.getMoney());
		assertEquals(0, bar.getProgress());
		assertFalse(level.findViewById(R.id.hint_erase).isEnabled());
		Game.scratch(level, 100);
		// After the erase, the bar counts only what was scratched beyond 25 percent: a ratio of
		// 40.5 must show 15.
		assertEquals((int) layer.getScratchedRatio() - 25, bar.getProgress());
		Game.scratch(level, 5, 40, 80);
		// The second round locks past half: the next stroke must leave the ratio exactly
		// unchanged.
		assertTrue(layer.getScratchedRatio() > 50);
		float locked = layer.getScratchedRatio();
		Game.scratch(level, 115);
		assertEquals(locked, layer.getScratchedRatio(), 0);

		controller.pause().stop().destroy();
		level = Game.play(menu).get();
		assertFalse(level.findViewById(R.id.hint_erase).isEnabled());
		// After reopening, a used hint still shows HINT_USED and charges nothing.
		assertEquals(level.getString(R.string.HINT_USED), Game.hint(level, R.id.hint_erase));
		assertEquals(150, level.getMoney());
	}

	@Test
	public void usedOrUnaffordableHintsChargeNothing() {
		LevelActivity level = Game.level().get();
		Game.hint(level, R.id.hint2);
		assertEquals(level.getString(R.string.HINT_USED), Game.hint(level, R.id.hint2));
		// The used-hint alert hides its negative button, leaving only OK.
		assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(110, level.getMoney());

		// Confirming after the coins ran short charges nothing.
		level.setMoney(-50);
		level.findViewById(R.id.hint1).performClick();
		level.setMoney(-1);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(59, level.getMoney());

		// Tapping with too few coins shows NO_MONEY and puts a MoneyDialog first in the dialog
		// container.
		assertEquals(level.getString(R.string.NO_MONEY), Game.hint(level, R.id.hint1));
		assertEquals(59, level.getMoney());
		assertTrue(((ViewGroup) level.findViewById(R.id.dialog)).getChildAt(0) instanceof MoneyDialog);
	}

	@Test
	public void rightLetterHintWithEverySlotFullGivesBackAWrongLetterAndChargesOnce() {
		LevelActivity level = Game.level().get();
		String answer = Game.answer(level);
		String wrong = Game.wrongLetters(level);
		// Fills every slot with wrong letters, then waits for the wrong-answer handling before
		// asking for the hint.
		Game.spell(level, wrong.substring(0, answer.length()));
		Game.idle(1000);
		Game.hint(level, R.id.hint1);
		// The hint must trade one wrong letter for a right one: a single charge, one green slot,
		// and every slot still filled.
		assertEquals(140, level.getMoney());
		assertEquals(1, green(Game.buttons(level, 10)));
		assertEquals(answer.length(), Game.text(Game.buttons(level, 10)).replace(".", "").length());
	}
}
