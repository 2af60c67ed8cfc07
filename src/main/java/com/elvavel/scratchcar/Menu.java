/*
 * Main menu screen: it shows the banner and interstitial ads when ads are active, the level and
 * coin count, a start button that opens LevelActivity, and two promo icons driven by remote
 * Config. The settings and coin dialogs share one overlay frame, Dialog, which dialogClick opens
 * and closes with animations. The shared animation flag (setAnim and isAnimRunning) blocks taps
 * while an animation runs. onRefreshScreen rereads level, money and Config to redraw the screen,
 * and dialogs call it back when they change or close. A handler task pulses the promo icons every
 * 8 seconds until onDestroy clears it.
 */
package com.elvavel.scratchcar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavel.scratchcar.dialogs.GameDialog;
import com.elvavel.scratchcar.dialogs.MoneyDialog;
import com.elvavel.scratchcar.dialogs.SettingsDialog;
import com.elvavel.scratchcar.global.Config;
import com.elvavel.scratchcar.global.GameActivity;
import com.elvavel.scratchcar.util.GameAnimation;
import com.gamelikeapp.api.DIT;
import com.gamelikeapp.api.DownloadImageTask;
import com.gamelikeapp.api.ads.AdMobView;
import com.gamelikeapp.api.ads.Ads;
import com.gamelikeapp.api.view.TintableImageView;
import com.google.android.gms.analytics.HitBuilders;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Menu extends GameActivity {
	/**
	 * The dialog currently in the overlay; closeDialog sets it back to null.
	 */
	private GameDialog dg;

	private AdMobView AdBottom;

	private Button Start;
	private TextView Level;
	private Button Money;
	private LinearLayout EndGame;
	private FrameLayout EndGameV;
	private FrameLayout Dialog;
	/**
	 * Main-thread handler that drives the repeating promo animation; onDestroy removes all of its
	 * callbacks.
	 */
	private final Handler HANDLER = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHWenable();
		setContentView(R.layout.menu);

		// Built even when ads are inactive, because onResume, onPause, closeDialog and
		// onRefreshScreen call resume or pause on it without checking.
		AdBottom = new AdMobView(getSharedPrefs(), (FrameLayout) findViewById(R.id.adView))
				.setAdUnitId(Config.getConfig().getString("AdMob_Bottom"));
		if(isAdsActive()) {
			AdBottom.loadAndShow();
			Ads adsAPI = new Ads(this);
			adsAPI.show();
		}
		Start = (Button) findViewById(R.id.start);
		EndGameV = (FrameLayout) findViewById(R.id.endGameV);
		EndGame = (LinearLayout) findViewById(R.id.endGame);
		Dialog = (FrameLayout) findViewById(R.id.dialog);
		// The overlay starts hidden; dialogClick uses isShown to choose between opening and
		// closing it.
		Dialog.setVisibility(View.GONE);

		// Assigns Level and Money, which onRefreshScreen writes to, so this must run before any
		// refresh.
		createSpoiler();

		Intent intent = getIntent();
		Boolean DailyBonus = intent.getBooleanExtra("ShowDailyBonus", false);
		// Reports the bonus forwarded by LoadActivity; String.valueOf turns a missing SALT into
		// the text "null" before it is URL-encoded.
		if(DailyBonus) {
			int PID = intent.getIntExtra("PID", 0);
			String SALT = intent.getStringExtra("SALT");
			getHTTP().helperFunc(null, getHTTP().getL(2), "type=6&pid=" + PID + "&salt=" + encodeParam(String.valueOf(SALT)), getHTTP().getU(2));
		}
		// The first pulse comes after 8 s and the runnable reposts itself, so it repeats every 8
		// s: menuAd scales, and menuAd1 scales once that animation ends.
		HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				GameAnimation.hintScale(findViewById(R.id.menuAd), new GameAnimation.AnimCallback() {
					@Override
					public void onEnd() {
						GameAnimation.hintScale(findViewById(R.id.menuAd1), null, false);
					}
				}, false);
				HANDLER.postDelayed(this, 8000);
			}
		}, 8000);
	}

	/**
	 * Encodes as UTF-8; the empty fallback is reached only if the runtime rejects the charset
	 * name.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Handles both the settings and money buttons; a tap while the overlay is shown closes it
	 * instead, and taps during an animation are ignored.
	 */
	public void dialogClick(final View v) {
		if (!isAnimRunning()) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

			if (Dialog.isShown()) {
				closeDialog();
			} else {

				// Clears any view left from an earlier dialog before the new one is added.
				Dialog.removeAllViews();
				Dialog.setVisibility(View.VISIBLE);
				Animation anim = AnimationUtils.loadAnimation(this, R.anim.dialog_in);
				anim.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						setAnim(true);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						setAnim(false);
					}
				});
				Dialog.startAnimation(anim);

				if (v.getId() == R.id.settings) {
					dg = new SettingsDialog(this, getResources().getString(R.string.SETTINGS));
				} else if (v.getId() == R.id.money) {
					dg = new MoneyDialog(this, getResources().getString(R.string.COINS), R.drawable.img_buy4x);
				}
				// onClose calls dialogClick again with the same view; because the overlay is still
				// shown, that takes the close branch, then the menu is redrawn.
				dg.setCallback(new GameDialog.DialogCallback() {
					@Override
					public void onClose() {
						dialogClick(v);
						onRefreshScreen();
					}

					@Override
					public void onRefreshMain() {
						onRefreshScreen();
					}
				});
				Dialog.addView(dg, lp);
			}
		}
	}

	/**
	 * Removes the dialog only in onAnimationEnd, so it stays visible while the out animation
	 * plays.
	 */
	private void closeDialog() {
		Animation anim = AnimationUtils.loadAnimation(Menu.this, R.anim.dialog_out);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setAnim(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setAnim(false);
				Dialog.removeAllViews();
				Dialog.setVisibility(View.GONE);
				dg = null;
				AdBottom.resume();
			}
		});
		Dialog.startAnimation(anim);
	}

	/**
	 * Inflates the shared header into the spoiler frame and removes its back button before
	 * attaching it.
	 */
	private void createSpoiler() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout Spoiler = (FrameLayout) findViewById(R.id.spoiler);
		FrameLayout SpoilerInflate = (FrameLayout) inflater.inflate(R.layout.spoiler, null);

		View view = SpoilerInflate.findViewById(R.id.backbut);
		((FrameLayout) view.getParent()).removeView(view);

		Spoiler.addView(SpoilerInflate);

		Level = (TextView) SpoilerInflate.findViewById(R.id.level);
		Money = (Button) SpoilerInflate.findViewById(R.id.money);
	}

	public void startGame(View v) {
		// Starting is refused while a dialog is open or animating; only level type 1 is used here.
		if (!isAnimRunning() && !Dialog.isShown()) {
			Intent intent = new Intent(this, LevelActivity.class);
			final int Type = 1;
			// When every level is done, for example level 20 of 20, this type's progress keys and
			// the social bonus flags are reset and LEVEL goes back to 0, so LevelActivity starts
			// from the beginning.
			if (getLevel(Type) >= getLevelCount(Type)) {
				Start.setText(getResources().getString(R.string.PLAY_AGAIN));
				EndGameV.setBackgroundResource(R.drawable.gradient_bg);
				EndGame.setVisibility(View.VISIBLE);
				getSharedPrefs().edit().putString("Letters" + Type, "").putString("INS_ANSWER" + Type, "").putString("INS_LETTERS" + Type, "").putString("HINT_LETTERS" + Type, "").putString("DeprecatedID" + Type, "").putInt("NOW_ID" + Type, 0).putBoolean("BlockHint2" + Type, false).putBoolean("FbSocBonus", false).putBoolean("VkSocBonus", false).putBoolean("TwiSocBonus", false).putBoolean("END_GAME" + Type, false).putInt("LEVEL" + Type, 0).commit();
			}
			startActivity(intent);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		AdBottom.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		AdBottom.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		HANDLER.removeCallbacksAndMessages(null);
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();
		// Shows the next level to play, capped at the count: with 20 levels, level 19 shows 20,
		// and level 20 computes 21 and drops back to 20.
		int l = getLevel(1) + 1;
		if (l > getLevelCount(1))
			l--;
		Level.setText(String.valueOf(l));
		Money.setText(String.valueOf(getMoney()));
		if (getLevel(1) >= getLevelCount(1)) {
			Start.setText(getResources().getString(R.string.PLAY_AGAIN));
			EndGameV.setBackgroundResource(R.drawable.gradient_bg);
			EndGame.setVisibility(View.VISIBLE);
		} else {
			Start.setText(getResources().getString(R.string.PLAY));
			EndGameV.setBackgroundResource(0);
			EndGame.setVisibility(View.GONE);
		}
		// The image is fetched only when both URL and image are set and the icon is not already
		// visible, so later refreshes don't download it again.
		if(Config.getConfig().getBoolean("MENU_AD", false)) {
			if (!Config.getConfig().getString("MENU_AD_URL", "").isEmpty() && !Config.getConfig().getString("MENU_AD_IMAGE", "").isEmpty() && findViewById(R.id.menuAd).getVisibility() != View.VISIBLE) {
				DownloadImageTask dit = new DownloadImageTask(new DIT() {
					@Override
					public void getBitmap(Bitmap result) {
						if (result == null) {
							findViewById(R.id.menuAd).setVisibility(View.GONE);
						} else {
							findViewById(R.id.menuAd).setVisibility(View.VISIBLE);
							((TintableImageView)findViewById(R.id.menuAd)).setImageBitmap(result);
						}
					}
				});
				dit.execute(Config.getConfig().getString("MENU_AD_IMAGE", ""));
			}
			// Made visible at once; the download callback hides it again if no bitmap came back.
			findViewById(R.id.menuAd).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.menuAd).setVisibility(View.GONE);
		}
		// The second promo slot follows the same rules with its own Config keys.
		if(Config.getConfig().getBoolean("MENU_AD1", false)) {
			if (!Config.getConfig().getString("MENU_AD1_URL", "").isEmpty() && !Config.getConfig().getString("MENU_AD1_IMAGE", "").isEmpty() && findViewById(R.id.menuAd1).getVisibility() != View.VISIBLE) {
				DownloadImageTask dit = new DownloadImageTask(new DIT() {
					@Override
					public void getBitmap(Bitmap result) {
						if (result == null) {
							findViewById(R.id.menuAd1).setVisibility(View.GONE);
						} else {
							findViewById(R.id.menuAd1).setVisibility(View.VISIBLE);
							((TintableImageView)findViewById(R.id.menuAd1)).setImageBitmap(result);
						}
					}
				});
				dit.execute(Config.getConfig().getString("MENU_AD1_IMAGE", ""));
			}
			findViewById(R.id.menuAd1).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.menuAd1).setVisibility(View.GONE);
		}
		AdBottom.resume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with an open, idle dialog only closes the dialog; this applies to the first key
		// event, not to repeats.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && Dialog.isShown() && !isAnimRunning()) {
			closeDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the link configured for the tapped promo; nothing happens if the icon is hidden or its
	 * URL is empty.
	 */
	public void openAd(View v) {
		String key = "MENU_AD_URL";
		if (v.getId() == R.id.menuAd1) {
			key = "MENU_AD1_URL";
		}
		String url = Config.getConfig().getString(key, "");
		if (v.getVisibility() == View.VISIBLE && !url.isEmpty()) {
			String marketUrl = "";
			// Anything that is not an http or https link is treated as a Play Store package id
			if (!url.contains("http://") && !url.contains("https://")) {
				marketUrl = "market://details?id=" + url + "&referrer=" + "utm_source%3D" + getContext().getPackageName() + "%26utm_medium%3Dmenu_icon";
				url = "https://play.google.com/store/apps/details?id=" + url + "&referrer=" + "utm_source%3D" + getContext().getPackageName() + "%26utm_medium%3Dmenu_icon";
			}
			// An empty marketUrl means the configured value already was an http or https link.
			if (marketUrl.isEmpty()) {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
				getTracker().send(new HitBuilders.EventBuilder().setCategory(key).setAction("open URL").setLabel(url).build());
			} else {
				// Tries the market scheme first; ActivityNotFoundException means no app handles
				// it, so the https link is opened instead, and the tracker event records which
				// path was taken.
				try {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(marketUrl)));
					getTracker().send(new HitBuilders.EventBuilder().setCategory(key).setAction("open market URL").setLabel(url).build());
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
					getTracker().send(new HitBuilders.EventBuilder().setCategory(key).setAction("open URL (play market not found on phone)").setLabel(url).build());
				}
			}
		}
	}
}
