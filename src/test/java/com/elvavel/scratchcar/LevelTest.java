/*
 * Robolectric tests that play a level end to end through Game, in native graphics mode so
 * WScratchView's drawing can be read back from a bitmap. They cover scratching and the countdown
 * bar, spelling and solving, the reward and the level counter, state restored after leaving,
 * wrong-answer feedback, the quarter lock on scratching, and the end of the brand list.
 */
package com.elvavel.scratchcar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elvavel.scratchcar.dialogs.SnApiDialog;
import com.elvavel.scratchcar.views.WScratchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/** Native graphics, so that the scratch layer is really drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelTest {
	@Test
	public void scratchSpellSolveAndGoToTheNextBrand() {
		LevelActivity level = Game.level().get();
		int first = Game.prefs().getInt("NOW_ID1", 0);
		// A first level is expected to pick one of brands 1, 2 or 3.
		assertTrue("brands marked first come first", Arrays.asList(1, 2, 3).contains(first));
		String answer = Game.answer(level);
		String grid = Game.text(Game.buttons(level, 50));
		// The grid must hold 14 letters, and every answer letter must appear among them.
		assertEquals(14, grid.length());
		for (char c : answer.toCharArray())
			assertTrue(grid.indexOf(c) >= 0);
		// replaceAll(".", ".") turns each answer letter into a dot, giving the empty slot row of
		// the answer's length.
		assertEquals(answer.replaceAll(".", "."), Game.text(Game.buttons(level, 10)));

		Game.scratch(level, 20);
		assertTrue(((ProgressBar) level.findViewById(R.id.countdownbar)).getProgress() > 0);
		View layer = level.findViewById(R.id.scratch_logo);
		// Draws the layer at its own size: the stroke at y 20 must leave x 60 transparent, while y
		// 80, 60 px from the stroke, must keep the overlay colour.
		Bitmap drawn = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		layer.draw(new Canvas(drawn));
		assertEquals("cleared along the finger", 0, Color.alpha(drawn.getPixel(60, 20)));
		assertEquals(level.getColor(R.color.overlayColor), drawn.getPixel(60, 80));
		Game.spell(level, answer);
		Game.idle(1000);
		assertEquals(answer, Game.text(Game.buttons(level, 10)));
		// 200 starting coins plus the reward make 210, and the level counter moves to 1.
		assertEquals(210, level.getMoney());
		assertEquals(1, level.getLevel(1));
		// The test reads soundPool by reflection to check that the win sound was played.
		assertTrue(shadowOf((SoundPool) ReflectionHelpers.getField(level, "soundPool")).wasResourcePlayed(R.raw.win));
		assertEquals(View.VISIBLE, level.findViewById(R.id.blurLayer).getVisibility());

		level.findViewById(R.id.nextBut).performClick();
		Game.idle(1000);
		// Next must load a different brand with an empty slot row.
		assertNotEquals(first, Game.prefs().getInt("NOW_ID1", 0));
		assertEquals(Game.answer(level).replaceAll(".", "."), Game.text(Game.buttons(level, 10)));
	}

	@Test
	public void leavingAndComingBackRestoresTheLevel() {
		Menu menu = Game.menu();
		ActivityController<LevelActivity> controller = Game.play(menu);
		LevelActivity level = controller.get();
		String answer = Game.answer(level);
		Game.scratch(level, 20, 60);
		Game.spell(level, answer.substring(0, 2));
		String grid = Game.text(Game.buttons(level, 50));
		float scratched = ((WScratchView) level.findViewById(R.id.scratch_logo)).getScratchedRatio();
		level.findViewById(R.id.backbut).performClick();
		assertTrue(level.isFinishing());
		controller.pause().stop().destroy();
		// The hint buttons' pulse stops with the screen.
		View hint = level.findViewById(R.id.hint1);
		// Animations are cleared, then 10 seconds pass; a pulse still scheduled after destroy
		// would add one back.
		shadowOf(hint).clearAnimations();
		Game.idle(10000);
		assertTrue(shadowOf(hint).getAnimations().isEmpty());

		level = Game.play(menu).get();
		assertEquals(answer, Game.answer(level));
		assertEquals(grid, Game.text(Game.buttons(level, 50)));
		assertEquals(answer.substring(0, 2), Game.text(Game.buttons(level, 10)).substring(0, 2));
		// The ratio is recomputed from the restored paths, so it must match exactly.
		assertEquals(scratched, ((WScratchView) level.findViewById(R.id.scratch_logo)).getScratchedRatio(), 0);

		// A restored letter still goes back to its button.
		Game.buttons(level, 10).get(0).performClick();
		// With two letters spelled, two grid buttons were empty; returning one leaves one empty,
		// so 13 of 14 letters show.
		assertEquals(grid.length() - 1, Game.text(Game.buttons(level, 50)).replace(".", "").length());
	}

	@Test
	public void wrongAnswerFlashesRedAndVibratesAndTheSecondAsksFriends() {
		LevelActivity level = Game.level().get();
		String answer = Game.answer(level);
		String wrong = Game.wrongLetters(level).substring(0, answer.length());
		Game.spell(level, wrong);
		Vibrator vibrator = (Vibrator) level.getSystemService(Context.VIBRATOR_SERVICE);
		// The pattern in ms: wait 0, vibrate 150, pause 100, vibrate 150.
		assertArrayEquals(new long[] {0, 150, 100, 150}, shadowOf(vibrator).getPattern());
		assertEquals(Color.RED, Game.buttons(level, 10).get(0).getCurrentTextColor());
		Game.idle(1000);
		// The first wrong answer must open no dialog.
		assertFalse(level.findViewById(R.id.dialog).isShown());

		// Tapping each filled slot returns its letter to the grid and empties the row.
		for (Button slot : Game.buttons(level, 10))
			slot.performClick();
		assertEquals(answer.replaceAll(".", "."), Game.text(Game.buttons(level, 10)));
		Game.spell(level, wrong);
		Game.idle(1000);
		// The second wrong answer must put SnApiDialog first in the dialog container.
		assertTrue(((ViewGroup) level.findViewById(R.id.dialog)).getChildAt(0) instanceof SnApiDialog);
	}

	@Test
	public void scratchLocksPastAQuarterAndTouchingItThenFillsTheBar() {
		LevelActivity level = Game.level().get();
		ProgressBar bar = level.findViewById(R.id.countdownbar);
		WScratchView layer = level.findViewById(R.id.scratch_logo);
		Game.scratch(level, 20);
		// One stroke stays at or under 25 percent and the erase hint stays disabled; the second
		// passes 25 and enables it.
		assertFalse(level.findViewById(R.id.hint_erase).isEnabled());
		Game.scratch(level, 60);
		assertTrue(layer.getScratchedRatio() > 25);
		assertTrue(level.findViewById(R.id.hint_erase).isEnabled());
		float locked = layer.getScratchedRatio();

		Game.scratch(level, 100);
		// Past the lock, another stroke must scratch nothing new, and the bar must show its max.
		assertEquals(locked, layer.getScratchedRatio(), 0);
		assertEquals(bar.getMax(), bar.getProgress());
	}

	@Test
	public void theLastBrandEndsTheGameAndPlayStartsAgain() {
		// Seeds prefs as if seven brands were solved, so the level played is the last one,
		// ALFAROMEO.
		Game.prefs().edit().putString("DeprecatedID1", "1, 2, 3, 4, 5, 6, 7").putInt("LEVEL1", 7).commit();
		Menu menu = Game.menu();
		LevelActivity level = Game.play(menu).get();
		assertEquals("ALFAROMEO", Game.answer(level));
		// The first answer row: nine letter slots plus a disabled gap at index 4 between ALFA and
		// ROMEO.
		LinearLayout row = (LinearLayout) ((ViewGroup) ((ViewGroup) level.findViewById(R.id.answer)).getChildAt(0)).getChildAt(0);
		assertEquals("a gap between the words", 10, row.getChildCount());
		assertFalse(row.getChildAt(4).isEnabled());

		Game.spell(level, "ALFAROMEO");
		Game.idle(1000);
		level.findViewById(R.id.nextBut).performClick();
		Game.idle(1000);
		// Next on the last brand must finish the activity and set END_GAME1.
		assertTrue(level.isFinishing());
		assertTrue(Game.prefs().getBoolean("END_GAME1", false));

		// The menu is refreshed by hand so it shows the end state.
		menu.onRefreshScreen();
		assertEquals(menu.getString(R.string.PLAY_AGAIN), ((Button) menu.findViewById(R.id.start)).getText().toString());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.endGame).getVisibility());
		level = Game.play(menu).get();
		// Playing again restarts at level 0 with one of the first three brands.
		assertEquals(0, level.getLevel(1));
		assertTrue(Arrays.asList(1, 2, 3).contains(Game.prefs().getInt("NOW_ID1", 0)));
	}
}
