/*
 * Builds the settings panel from R.layout.settings and binds each of its three toggles to a
 * boolean in DialogActivity's shared preferences. Each toggle is set from its stored value when
 * the dialog is built and writes the new value back on every change, so nothing needs saving when
 * the dialog closes.
 */
package com.elvavel.scratchcar.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elvavel.scratchcar.R;

/**
 * Switches for sound, vibration and push messages, stored under the keys that GameActivity reads.
 */
@SuppressLint("ViewConstructor")
public class SettingsDialog extends GameDialog {
	/**
	 * Parallel to KEYS: entry i of each array names one toggle and the preference it writes. The
	 * loop runs over SWITCHES.length, so both arrays must keep the same length and order.
	 */
	private static final int[] SWITCHES = {R.id.sound, R.id.vibration, R.id.push};
	private static final String[] KEYS = {"SOUND", "VIBRATION", "PUSH"};

	public SettingsDialog(Context context, String titleText) {
		super(context, titleText);
		hideIcon();
		@SuppressLint("InflateParams")
		LinearLayout Main = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.settings, null);
		for (int i = 0; i < SWITCHES.length; i++) {
			final String key = KEYS[i];
			CompoundButton Toggle = (CompoundButton) Main.findViewById(SWITCHES[i]);
			// A key that was never written reads as true, so every setting starts switched on.
			Toggle.setChecked(DialogActivity.getSharedPrefs().getBoolean(key, true));
			Toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each flip is stored at once with apply(), which writes asynchronously; there
					// is no confirm step.
					DialogActivity.getSharedPrefs().edit().putBoolean(key, isChecked).apply();
				}
			});
		}
		addToContent(Main);
	}
}
