/*
 * Test helpers that play the game under Robolectric through its views, as a player would. They
 * build Menu, tap Play, and build LevelActivity from the intent Menu started; then they tap letter
 * buttons, drag across the scratch layer and confirm hint alerts. Most steps advance the main
 * looper afterwards, so posted animations and delayed work run before a test asserts. Answer slots
 * and letter buttons are found through consecutive view ids starting at 10 and 50.
 */
package com.elvavel.scratchcar;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Helpers that drive the game as a player would, shared by the tests. */
final class Game {
	private Game() {
	}

	/**
	 * Runs the main-looper tasks that fall due within the given time; without this, posted work
	 * stays pending in Robolectric's paused looper.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static Menu menu() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		idle(100);
		return menu;
	}

	/** Taps Play on a menu and starts the level it asks for. */
	static ActivityController<LevelActivity> play(Menu menu) {
		menu.findViewById(R.id.start).performClick();
		// Robolectric does not launch the started activity, so its intent is taken here and built
		// by hand, which carries its extras into LevelActivity.
		Intent intent = shadowOf(menu).getNextStartedActivity();
		ActivityController<LevelActivity> level = Robolectric.buildActivity(LevelActivity.class, intent).setup();
		idle(1000);
		return level;
	}

	static ActivityController<LevelActivity> level() {
		return play(menu());
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The brand of the level being played, read from the database. */
	static String answer(LevelActivity level) {
		try (Cursor row = level.getDB().rawQuery("select answer from brands where _id = ?",
				new String[] {String.valueOf(prefs().getInt("NOW_ID1", 0))})) {
			row.moveToFirst();
			return row.getString(0).toUpperCase().replace(" ", "");
		}
	}

	/** The grid's letters that are not in the answer. */
	static String wrongLetters(LevelActivity level) {
		// The answer's letters form a regex character class that is deleted from the grid text:
		// with answer BMW and grid BXMQW, the result is XQ.
		return text(buttons(level, 50)).replaceAll("[" + answer(level) + "]", "");
	}

	/** Taps the letter buttons that spell text into the answer slots. */
	static void spell(LevelActivity level, String text) {
		for (char c : text.toCharArray()) {
			for (Button letter : buttons(level, 50)) {
				// Only enabled buttons match, so a letter needed twice takes two different
				// buttons; a character with no such button is skipped silently.
				if (letter.isEnabled() && letter.getText().toString().equals(String.valueOf(c))) {
					letter.performClick();
					break;
				}
			}
		}
		idle(100);
	}

	/** Drags a finger across the scratch layer along each of the given heights (in pixels). */
	static void scratch(LevelActivity level, int... heights) {
		View layer = level.findViewById(R.id.scratch_logo);
		for (int y : heights) {
			touch(layer, MotionEvent.ACTION_DOWN, 0, y);
			// Moves in 10 px steps up to the width; a view of zero width gets only the down and
			// the up.
			for (int x = 10; x <= layer.getWidth(); x += 10)
				touch(layer, MotionEvent.ACTION_MOVE, x, y);
			touch(layer, MotionEvent.ACTION_UP, layer.getWidth(), y);
		}
	}

	/** Taps a hint button, and OK in the alert it shows; returns that alert's message. */
	static String hint(LevelActivity level, int hintId) {
		level.findViewById(hintId).performClick();
		// Assumes the latest dialog is the hint's AlertDialog; anything else fails the cast.
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(alert).getMessage().toString();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(1000);
		return message;
	}

	static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** The answer slots (ids from 10) or the letter buttons (ids from 50) that are shown. */
	static List<Button> buttons(LevelActivity level, int firstId) {
		List<Button> buttons = new ArrayList<Button>();
		// Collection stops at the first missing id, so the ids must be consecutive.
		for (int id = firstId; level.findViewById(id) != null; id++)
			buttons.add((Button) level.findViewById(id));
		return buttons;
	}

	static String text(List<Button> buttons) {
		StringBuilder text = new StringBuilder();
		for (Button button : buttons)
			text.append(button.getText().length() == 0 ? "." : button.getText());
		return text.toString();
	}
}
