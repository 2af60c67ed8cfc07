/*
 * Builds the ask-friends panel: it enables the social plugin, puts the question text into
 * R.layout.snapi, and wires one button per network to share. share posts a title, the text and
 * LevelActivity's picture through the Soc plugin. On success it stores that network's key as true
 * and disables the button, so a later dialog built for the same prefs starts with it disabled. Any
 * failure, including a disabled plugin, ends in the same error toast.
 */
package com.elvavel.scratchcar.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavel.scratchcar.LevelActivity;
import com.elvavel.scratchcar.R;
import com.elvavel.scratchcar.global.SocConfigHelper;
import com.gamelikeapp.api.Plugins;
import com.gamelikeapp.api.plugins.PluginDisableException;
import com.gamelikeapp.api.plugins.Soc;
import com.gamelikeapp.api.soc.SocBuilder;
import com.gamelikeapp.api.soc.SocCallback;
import com.gamelikeapp.api.soc.SocErrors;
import com.gamelikeapp.api.soc.SocType;

/**
 * Asks friends for help: shares the level's question with the logo picture on a social network.
 * A network that was shared on is marked for this level, and its button disabled, until the level
 * is solved.
 */
@SuppressLint("ViewConstructor")
public class SnApiDialog extends GameDialog {
	/**
	 * BUTTONS, TYPES and KEYS are parallel: index i ties a button to its network and to the
	 * preference that records a share there, so all three must keep one order and length.
	 */
	private static final int[] BUTTONS = {R.id.facebook, R.id.vk, R.id.twitter};
	private static final SocType[] TYPES = {SocType.FB, SocType.VK, SocType.TW};
	private static final String[] KEYS = {"FbSocBonus", "VkSocBonus", "TwiSocBonus"};

	public SnApiDialog(Context context, String titleText, final String text) {
		super(context, titleText);
		hideIcon();
		// The exception is ignored so the dialog still opens; share catches the same exception
		// type from getPlugin and turns it into onError.
		try {
			DialogActivity.enablePlugin(Plugins.SOCAPI, SocConfigHelper.getInstance());
		} catch (PluginDisableException ignored) {
		}
		@SuppressLint("InflateParams")
		LinearLayout Main = (LinearLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.snapi, null);
		((TextView) Main.findViewById(R.id.question)).setText(text);
		for (int i = 0; i < BUTTONS.length; i++) {
			final SocType type = TYPES[i];
			final String key = KEYS[i];
			final Button SocButton = (Button) Main.findViewById(BUTTONS[i]);
			// A key never written reads false, so the button starts enabled; once a share has
			// stored true, it starts disabled.
			SocButton.setEnabled(!DialogActivity.getSharedPrefs().getBoolean(key, false));
			SocButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					share(type, key, SocButton, text);
				}
			});
		}
		addToContent(Main);
	}

	/**
	 * The cast to LevelActivity makes that activity a precondition: opened from any other
	 * activity, share throws ClassCastException.
	 */
	private void share(SocType type, final String key, final Button SocButton, String text) {
		SocBuilder socBuilder = new SocBuilder()
				.setTitle(getResources().getString(R.string.ASK_FRIENDS))
				.setMessage(text)
				.setImage(((LevelActivity) DialogActivity).getSocBitmap());
		SocCallback socCallback = new SocCallback() {
			@Override
			public void onSuccess(String result) {
				// Only success records the share; after an error the button stays enabled for
				// another try.
				DialogActivity.getSharedPrefs().edit().putBoolean(key, true).apply();
				SocButton.setEnabled(false);
			}

			@Override
			public void onError(SocErrors error) {
				DialogActivity.makeToast(getResources().getString(R.string.snapi_error));
			}
		};
		try {
			((Soc) DialogActivity.getPlugin(Plugins.SOCAPI)).getAPI().share(type, socCallback, socBuilder);
		} catch (PluginDisableException e) {
			// A disabled plugin takes the same path as a failed share, so the player sees the one
			// error toast either way.
			socCallback.onError(SocErrors.SHARE_FAILED);
		}
	}
}
