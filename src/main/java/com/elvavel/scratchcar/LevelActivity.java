/*
 * Runs one word-guessing level: a random logo is loaded from the local database, and the player
 * moves letter buttons into answer slots until the brand name is spelled. onCreate builds the
 * views, ads, sounds and header, then loadGame picks the brand and builds the letter pool and
 * answer rows once the layout has been measured. Each letter move calls checkAnswer, which saves
 * progress to shared preferences under keys suffixed with TYPE and ends the level when every slot
 * holds the right letter. The next button then calls loadGame again. The hint dialogs charge coins
 * and store one-time flags in the same preferences.
 */
package com.elvavel.scratchcar;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.elvavel.scratchcar.dialogs.GameDialog;
import com.elvavel.scratchcar.dialogs.MoneyDialog;
import com.elvavel.scratchcar.dialogs.SettingsDialog;
import com.elvavel.scratchcar.dialogs.SnApiDialog;
import com.elvavel.scratchcar.global.Config;
import com.elvavel.scratchcar.global.GameActivity;
import com.elvavel.scratchcar.logic.Row;
import com.elvavel.scratchcar.util.GameAnimation;
import com.elvavel.scratchcar.util.GameAnimation.AnimCallback;
import com.elvavel.scratchcar.views.ButtonsLayout;
import com.elvavel.scratchcar.views.LogoView;
import com.gamelikeapp.api.ads.AdMobView;
import com.gamelikeapp.api.screen.Screen;
import com.gamelikeapp.api.util.ArrayHelper;
import com.gamelikeapp.api.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;

/**
 * Answer slots are buttons with id 10 + slot index and pool letters are buttons with id 50 + pool
 * index; every lookup below depends on those two bases, which are passed to ButtonsLayout in
 * loadGame.
 */
public class LevelActivity extends GameActivity {
	/**
	 * answer holds the current brand's letters in order; letters is the shuffled pool shown as
	 * buttons, and letters[i] belongs to the button with id i + 50.
	 */
	private String[] answer, letters;
	private InterstitialAd interstitial;
	private LogoView LOGO;
	private Row brand;
	/**
	 * Brand ids already played, persisted as "DeprecatedID" + TYPE and excluded from random
	 * selection.
	 */
	private String deprecatedID[];
	private TextView Level;
	private Button SnApiAsk, Hint1, Hint2, HintErase, Money;
	private RelativeLayout mainView;
	private GameDialog dg;
	private FrameLayout Answer, Letters;
	private LinearLayout Dialog;
	private FrameLayout NextButton;
	private LinearLayout PlusCoins;
	private AdMobView AdBottom;
	private AlertDialog alertDialog;
	private AnimationSet endGameScreen;
	private FrameLayout.LayoutParams Flp_center_match, Flp_center_wrap;
	private SoundPool soundPool;
	private int SoundDeleteLetter, SoundClickLetter;
	/**
	 * Set while the level-complete screen is shown; letter, hint and dialog handlers ignore input
	 * while it is true.
	 */
	private boolean isEndGameScreenShowed;
	/**
	 * WrongAnswer counts failed full answers in this level: 0 means none, 1 means one, and 2 means
	 * the ask-friends dialog has already been opened automatically.
	 */
	private int WrongAnswer, SoundLevelUp;
	/**
	 * Suffix appended to every preference key this screen reads or writes, so the saved progress
	 * of each game type stays separate.
	 */
	private int TYPE = 1;

	/**
	 * Shared handler for all delayed UI steps; onDestroy clears its queue, which also stops the
	 * repeating hint pulse.
	 */
	private Handler HANDLER = new Handler();

	/*
	 * Activity init
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: views must exist before preLoadGame wires the next button and header,
		// and onRefreshScreen needs the Level and Money views created by createSpoiler.
		super.onCreate(savedInstanceState);
		setHWenable();
		setContentView(R.layout.game);
		initializeViews();
		preLoadGame();
		onRefreshScreen();
		loadGame();
	}

	private void initializeViews() {
		// Initialize Views
		mainView = (RelativeLayout) findViewById(R.id.mainView2);
		Answer = (FrameLayout) findViewById(R.id.answer);
		Letters = (FrameLayout) findViewById(R.id.letters);
		SnApiAsk = (Button) findViewById(R.id.snapiask);
		Hint1 = (Button) findViewById(R.id.hint1);
		Hint2 = (Button) findViewById(R.id.hint2);
		HintErase = (Button) findViewById(R.id.hint_erase);
		Dialog = (LinearLayout) findViewById(R.id.dialog);
		Dialog.setVisibility(View.GONE);
		LOGO = (LogoView) findViewById(R.id.logotype);
		// The erase hint is only offered after a scratch pass is finished and double scratch is
		// not already active for this logo.
		LOGO.setFinishCallback(new LogoView.ScratchFinished() {

			@Override
			public void onFinish() {
				if (!LOGO.isDOUBLE_SCRATCH()) {
					HintErase.setEnabled(true);

				}
			}
		});
	}

	/**
	 * Sets up objects that live for the whole activity: the interstitial ad, the bottom banner,
	 * the inflated next-level button with its coin pop-up, the sound pool and the hint-button
	 * pulse loop.
	 */
	private void preLoadGame() {
		// Create an ad.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(Config.getConfig().getString(
				"AdMob_Interstitial"));
		AdBottom = new AdMobView(getSharedPrefs(),
				(FrameLayout) findViewById(R.id.adView))
				.setAdUnitId(Config.getConfig().getString("AdMob_Bottom"));
		AdBottom.loadAndShow();

		// Create new button
		NextButton = (FrameLayout) getLayoutInflater().inflate(
				R.layout.next_but, null);
		PlusCoins = (LinearLayout) NextButton.findViewById(R.id.plus_coins);
		PlusCoins.setVisibility(View.GONE);
		Button nx = (Button) NextButton.findViewById(R.id.nextBut);
		nx.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!isAnimRunning()) {
					// The interstitial is shown on levels where level + 1 is a multiple of the
					// configured "InterstitialAD" value; for example, with a value of 5 it is
					// shown after level index 4, 9 and so on.
					if ((getLevel(TYPE) + 1)
							% Config.getConfig().getInt("InterstitialAD") == 0) {
						displayInterstitial();
					} // end if
					hideEndGameScreen();
				} // end if
			} // end onClick()
		});

		// fadeIn and fadeOut run together in endGameScreen: fadeIn covers 0 to 1000 and fadeOut,
		// offset by 1000, covers 1000 to 2000, so the coin pop-up appears and then disappears.
		Animation fadeIn = new AlphaAnimation(0, 1);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);
		fadeIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				PlusCoins.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

		});

		Animation fadeOut = new AlphaAnimation(1, 0);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		fadeOut.setStartOffset(1000);
		fadeOut.setDuration(1000);
		fadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PlusCoins.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

		});

		// false lets each child animation keep its own interpolator instead of sharing the set's.
		endGameScreen = new AnimationSet(false);
		endGameScreen.addAnimation(fadeIn);
		endGameScreen.addAnimation(fadeOut);

		// Some sound
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to 10 sounds can play at once on the music stream, the same stream the volume keys
		// control here; the returned ids are passed later to playSound.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		SoundDeleteLetter = soundPool.load(this, R.raw.delete_letter, 1);
		SoundClickLetter = soundPool.load(this, R.raw.login_letter, 1);
		SoundLevelUp = soundPool.load(this, R.raw.win, 1);
		// End Sound

		// Initialise Layout Params
		Flp_center_match = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Flp_center_match.gravity = Gravity.CENTER;

		Flp_center_wrap = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		Flp_center_wrap.gravity = Gravity.CENTER;

		// Inflate spoiler
		createSpoiler();

		// Periodically pulse the hint buttons one after another
		HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Each pulse starts when the previous one ends: Hint1, then Hint2 only while it is
				// enabled, then SnApiAsk, then HintErase only while it is enabled.
				GameAnimation.hintScale(Hint1, new AnimCallback() {
					@Override
					public void onEnd() {
						if (Hint2.isEnabled()) {
							GameAnimation.hintScale(Hint2, new AnimCallback() {
								@Override
								public void onEnd() {
									GameAnimation.hintScale(SnApiAsk,
											new AnimCallback() {
												@Override
												public void onEnd() {
													if (HintErase.isEnabled()) {
														GameAnimation.hintScale(
																HintErase,
																null, false);
													}
												}
											}, false);
								}
							}, false);
						} else {
							GameAnimation.hintScale(SnApiAsk, new AnimCallback() {
								@Override
								public void onEnd() {
									if (HintErase.isEnabled()) {
										GameAnimation.hintScale(HintErase,
												null, false);
									}
								}
							}, false);
						}
					}
				}, false);

				// Re-posts itself, so a new pulse sequence starts about every 10 seconds until
				// onDestroy clears the handler.
				HANDLER.postDelayed(this, 10000);
			}
		}, 10000);
	}

	/**
	 * Plays the exit animation on the next button, then removes it and loads the next level.
	 */
	private void hideEndGameScreen() {
		Animation nextAnim = AnimationUtils.loadAnimation(this, R.anim.box_out);
		nextAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted so the view tree is not changed inside the animation
				// callback.
				HANDLER.post(new Runnable() {
					@Override
					public void run() {
						mainView.removeView(NextButton);
					}
				});
				Utils.setAlpha(NextButton, 0f);
				loadGame();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		Button nx = (Button) NextButton.findViewById(R.id.nextBut);
		nx.startAnimation(nextAnim);
	}

	/**
	 * Selects the brand, builds the letter pool and answer rows, and restores a half-finished
	 * attempt from preferences. If no brand can be found at all, the activity closes.
	 */
	private void loadGame() {
		WrongAnswer = 0;
		String depwhere = getSharedPrefs().getString("DeprecatedID" + TYPE, "");
		if (!"".equals(depwhere)) {
			deprecatedID = depwhere.split(", ");
		} else {
			deprecatedID = new String[0];
		}
		// A non-zero saved NOW_ID resumes the brand that was in progress; if that row cannot be
		// read, a fresh random brand is drawn instead.
		if (getNowID(TYPE) != 0) {
			brand = new Row(getBrand(getNowID(TYPE)));
			if (brand.getError()) {
				brand = new Row(getRandomBrand(true, false));
				if (brand.getError()) {
					super.finish();
					return;
				}
			}
		} else {
			brand = new Row(getRandomBrand(true, false));
			if (brand.getError()) {
				super.finish();
				return;
			}
		}
		// generateLetters needs brand to be set, and it must run before the pool buttons are built
		// from letters.
		generateLetters();
		Letters.removeAllViews();
		Answer.removeAllViews();

		// Restores the double-scratch state bought with the erase hint; the erase button stays
		// disabled until the scratch callback enables it.
		if (getSharedPrefs().getBoolean("DOUBLE_SCRATCH" + TYPE, false)) {
			LOGO.enableDoubleScratch();
		} else {
			LOGO.setDOUBLE_SCRATCH(false);
		}
		HintErase.setEnabled(false);

		LOGO.setBrand(brand);
		LOGO.loadLogo();
		// Posting waits until Letters has been measured, because getWidth() is still zero during
		// onCreate; the answer row is built inside this runnable, so the pool buttons always exist
		// first.
		Letters.post(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				ButtonsLayout BT = new ButtonsLayout(LevelActivity.this,
						Row.setStringToHalf(Row.getButtonsStringFromArray(letters)),
						50, false);
				BT.setButtonStyle(R.layout.layout_bukva);
				BT.recreateLayout(Letters.getWidth()
						- (Letters.getPaddingLeft() + Letters.getPaddingRight()));
				Letters.addView(BT, Flp_center_match);
				// Restoring saved state happens here, after both rows exist, because it looks up
				// buttons by id.
				Answer.post(new Runnable() {
					@SuppressWarnings("deprecation")
					public void run() {
						ButtonsLayout BT = new ButtonsLayout(LevelActivity.this,
								brand.getAnswer(), 10, true);
						BT.setButtonStyle(R.layout.layout_bukva2);
						BT.recreateLayout(Answer.getWidth());
						Answer.addView(BT);
						// Add Listeners
						SelectAnswer sa = new SelectAnswer();
						// A saved entry of " " marks a pool letter that had been moved into an
						// answer slot, so that pool button is hidden again on resume; the code
						// treats a saved array of more than one entry as an in-progress layout.
						String[] ins_letters = Row.getSavedArray(
								getSharedPrefs(), "INS_LETTERS" + TYPE);
						if (ins_letters.length > 1) {
							for (int i = 0; i < letters.length; i++) {
								Button but = (Button) findViewById(i + 50);
								if (but != null) {
									but.setOnClickListener(sa);
									if (ins_letters[i].equals(" ")) {
										setDisabledBut(but);
									}
								}
							}
						} else {
							for (int i = 0; i < letters.length; i++) {
								Button but = (Button) findViewById(i + 50);
								if (but != null) {
									but.setOnClickListener(sa);
								}
							}
						}
						delWrongButtons();
						String[] ins_answer = Row.getSavedArray(
								getSharedPrefs(), "INS_ANSWER" + TYPE);
						ins_letters = Row.getSavedArray(getSharedPrefs(),
								"INS_LETTERS" + TYPE);
						// Rebuilds the link between each filled answer slot and the pool button
						// its letter came from, so tapping the slot returns the letter to the
						// right place.
						if (ins_answer.length > 1) {
							int[] toDisableButsId = new int[0];
							String[] toDisableButs = new String[0];

							// Collects the hidden pool letters and their button ids as two
							// parallel lists, in pool order.
							for (int i = 0; i < ins_letters.length; i++) {
								if (ins_letters[i].equals(" ")) {
									toDisableButs = ArrayHelper.addToArray(
											toDisableButs, letters[i]);
										toDisableButsId = ArrayHelper
												.addToArray(toDisableButsId,
														i + 50);
								}
							}
							for (int i = 0; i < answer.length; i++) {
								Button but = (Button) findViewById(i + 10);
								if (but != null && !ins_answer[i].equals(" ")) {
									int charid = ArrayHelper.findPos(
											toDisableButs, ins_answer[i]);
									// A positive charid is used as a one-based position in the
									// pending lists. The matched letter and its id are dropped
									// from both lists before the next slot is handled.
									if (charid > 0) {
										but.setOnClickListener(new deSelectAnswer(
												toDisableButsId[charid - 1]));
										toDisableButs = ArrayHelper
												.delFromArray(toDisableButs,
														toDisableButs[charid - 1]);
										toDisableButsId = ArrayHelper
												.delFromArray(toDisableButsId,
														toDisableButsId[charid - 1]);
										but.setText(ins_answer[i]);
									}
								}
							}
							// Slots filled by hints are recoloured green and made untappable,
							// overriding the listeners set just above.
							checkHintLetters();
						}
						// Input is unblocked only after the rows are rebuilt, because this flag
						// stays true from the previous level's end screen until now.
						isEndGameScreenShowed = false;
					}
				});
			}
		});
		// Loads an interstitial when level + 1 is a multiple of 3, so an ad can be ready before
		// the next-button check in preLoadGame decides to show it.
		if ((getLevel(TYPE) + 1) % 3 == 0) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);
		}
	}

	/**
	 * Builds the letter pool: the answer letters plus random extra characters not already in the
	 * pool, shuffled and saved. A saved pool with more than two entries is reused, so a resumed
	 * level keeps its layout.
	 */
	private void generateLetters() {
		if (!brand.getError()) {
			answer = brand.getLetters();
			String[] let = Row.getSavedArray(getSharedPrefs(), "Letters" + TYPE);
			if (let.length > 2) {
				letters = let;
			} else {
				// Заполняем кирпичи буквами
				int lettersCount = Config.lettersMinCount;
				// For answers longer than 12 letters, the pool becomes the answer length + 2,
				// rounded up to even: 13 letters gives 15, then 16, while 14 letters gives 16.
				if (answer.length > 12) {
					lettersCount = answer.length + 2;
					if ((lettersCount) % 2 > 0) {
						lettersCount++;
					} // end if
				}
				String[] myChars = ArrayHelper.shuffleArray(Config.CHARS);
				letters = answer;
				int i = 0;
				// Extra characters are taken from a shuffled copy of Config.CHARS, skipping any
				// already in the pool, until the target count is reached. Repeated letters in the
				// answer are kept.
				do {
					if (!ArrayHelper.find(letters, myChars[i])) {
						letters = ArrayHelper.addToArray(letters, myChars[i]);
					}
					i++;
				} while (letters.length < lettersCount);
				letters = ArrayHelper.shuffleArray(letters);
				Row.saveArray(getSharedPrefs(), "Letters" + TYPE, letters);
			}
		}
	}

	/**
	 * Inflates the header into the spoiler frame without its settings view and keeps references to
	 * the level label and the coin button for onRefreshScreen.
	 */
	private void createSpoiler() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout Spoiler = (FrameLayout) findViewById(R.id.spoiler);
		FrameLayout SpoilerInflate = (FrameLayout) inflater.inflate(
				R.layout.spoiler, null);
		View view = SpoilerInflate.findViewById(R.id.settings);
		((FrameLayout) view.getParent()).removeView(view);
		Spoiler.addView(SpoilerInflate);
		Level = (TextView) SpoilerInflate.findViewById(R.id.level);
		Money = (Button) SpoilerInflate.findViewById(R.id.money);
	}

	/**
	 * Shows the level as getLevel + 1, clamped to the level count. For example, with all 50 levels
	 * done, getLevel 50 gives 51, which is shown as 50.
	 */
	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();
		int l = getLevel(TYPE) + 1;
		if (l > getLevelCount(TYPE)) {
			l--;
		}
		Level.setText(String.valueOf(l));
		Money.setText(String.valueOf(getMoney()));
	}

	/**
	 * Only checks whether the player can afford the hint and whether it was already used, then
	 * opens a confirmation dialog. Coins are taken later, in hint1, hint2 or hint3, once OK is
	 * pressed.
	 */
	public void hintClick(View v) {
		if (!isAnimRunning() && !isEndGameScreenShowed && !Dialog.isShown()) {
			switch (v.getId()) {
			case R.id.hint_erase:
				// The check allows spending down to exactly zero: with 30 coins and a price of 30,
				// the confirmation is still shown.
				if ((getMoney() - Config.CoinsPerHint[2]) >= 0) {
					if (getSharedPrefs().getBoolean(
							"DOUBLE_SCRATCH" + TYPE, false)) {
						showDialog("hint_used");
					} else {
						showDialog("hint_erase");
					}
				} else {
					showDialog("no_money");
				}
				break;
			case R.id.hint1:
				if ((getMoney() - Config.CoinsPerHint[0]) >= 0) {
					showDialog("hint1");
				} else
					showDialog("no_money");
				break;
			case R.id.hint2:
				if ((getMoney() - Config.CoinsPerHint[1]) >= 0) {
					if (getSharedPrefs().getBoolean(
							"BlockHint2" + TYPE, false)) {
						showDialog("hint_used");
					} else {
						showDialog("hint2");
					} // end if
				} else {
					showDialog("no_money");
				} // end if
				break;
			default:
				break;
			} // end switch
		}// end if
	} // end hintClick()

	/**
	 * Builds a confirmation alert for one of the keys "hint1", "hint2", "hint_erase", "no_money"
	 * or "hint_used". The key picks the message and the action run on OK; the two information keys
	 * clear the cancel label, so they get only an OK button.
	 */
	private void showDialog(final String what) {
		if (!isAnimRunning() && !isEndGameScreenShowed) {
			String message = "";
			String positiveButton = getResources().getString(R.string.OK);
			String negativeButton = getResources().getString(R.string.CANCEL);
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);
			switch (what) {
			case "hint1":
				AdjustEvent hint1 = new AdjustEvent("ADJUST_EVENT_TOKEN_HINT1");
				Adjust.trackEvent(hint1);
				message = getResources().getString(R.string.HINT_ONE);
				break;
			case "hint2":
				AdjustEvent hint2 = new AdjustEvent("ADJUST_EVENT_TOKEN_HINT2");
				Adjust.trackEvent(hint2);
				message = getResources().getString(R.string.HINT_TWO);
				break;
			case "hint_erase":
				AdjustEvent hint_erase = new AdjustEvent("ADJUST_EVENT_TOKEN_HINT_ERASE");
				Adjust.trackEvent(hint_erase);
				message = getResources().getString(R.string.HINT_ERASE);
				break;
			case "no_money":
				message = getResources().getString(R.string.NO_MONEY);
				negativeButton = "";
				break;
			case "hint_used":
				message = getResources().getString(R.string.HINT_USED);
				negativeButton = "";
				break;
			default:
				break;
			}
			getTracker().send(
					new HitBuilders.EventBuilder().setCategory("Alert Dialog")
							.setAction("show dialog").setLabel(message).build());
			alertDialogBuilder.setMessage(message);
			// A button is added only when its label is non-empty, which is how the information
			// dialogs drop Cancel.
			if (!"".equals(positiveButton))
				alertDialogBuilder.setPositiveButton(positiveButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								switch (what) {
								case "hint1":
									hint1(false);
									break;
								case "hint2":
									hint2();
									break;
								case "hint_erase":
									hint3();
									break;
								// From the no-money alert, OK simulates a tap on the coin button,
								// which leads the player to buying coins.
								case "no_money":
									Money.performClick();
									break;
								default:
									break;
								}
							}
						});

			if (!"".equals(negativeButton))
				alertDialogBuilder.setNegativeButton(negativeButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});

			alertDialog = alertDialogBuilder.create();
			// The alert is skipped while the activity is closing or while the in-screen dialog
			// panel is open.
			if (!isFinishing() && !Dialog.isShown()) {
				alertDialog.show();
			}
		}
	}

	/**
	 * Toggles the in-screen dialog panel for the coin button and the ask-friends button. A click
	 * while the panel is open closes it, unless it comes from the other of those two buttons. A
	 * click while it is closed builds the matching dialog and slides it in.
	 */
	public void dialogClick(final View v) {
		if (!isAnimRunning() && !isEndGameScreenShowed) {
			if (!isFinishing() && alertDialog != null)
				alertDialog.dismiss();
			if (dg == null || !dg.getClass().isInstance(SettingsDialog.class)
					|| v.getId() == R.id.snapiask) {
				if (Dialog.isShown()) {
					// Tracing the condition: the coin button closes only a MoneyDialog and the
					// ask-friends button only a SnApiDialog, while any other view, such as a close
					// control, closes whatever is open.
					if ((v.getId() != R.id.money
							|| dg == null
							|| dg.getClass().getSimpleName()
									.equals("MoneyDialog"))
							&& (v.getId() != R.id.snapiask
									|| dg == null
									|| dg.getClass().getSimpleName()
											.equals("SnApiDialog"))) {
						closeDialog();
					}
				} else {
					Dialog.removeAllViews();
					Dialog.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(this,
							R.anim.dialog_in);
					anim.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							setAnim(true);
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							setAnim(false);
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
					Dialog.startAnimation(anim);

					// Views other than these two leave dg unchanged, so the callback setup below
					// works on the dialog already stored in dg.
					if (v.getId() == R.id.money) {
						dg = new MoneyDialog(this,
								getResources().getString(R.string.COINS),
								R.drawable.img_buy4x);
					} else if (v.getId() == R.id.snapiask) {
						// Fills the share text placeholders with the answer length and the pool
						// letters joined without commas; answers longer than 4 letters take the
						// letters1 wording and shorter ones take letters2.
						String s = getResources()
								.getString(R.string.shareGameTW)
								.replace("{count}", String.valueOf(answer.length));
						String PossibleLetters = Utils.getWhere(letters).replace(
								",", "");
						s = s.replace("{possible_letters}", PossibleLetters);
						if (answer.length > 4) {
							s = s.replace("{letters_string}", getResources()
									.getString(R.string.letters1));
						} else {
							s = s.replace("{letters_string}", getResources()
									.getString(R.string.letters2));
						}

						dg = new SnApiDialog(this,
								getResources().getString(R.string.ASK_FRIENDS), s);
					}
					// onClose calls dialogClick again with the same view, so the panel closes
					// through the matching-button path above.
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
					// The logo is hidden while the panel covers the screen; closeDialog and
					// onResume show it again.
					LOGO.hideLogo();
					Dialog.addView(dg);
				}
			}
		}
	}

	/**
	 * Returns the current logo bitmap for sharing, or null when the logo view is not set.
	 */
	public Bitmap getSocBitmap() {
		return LOGO != null ? LOGO.getBitmap() : null;
	}

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		// Back closes an open dialog panel and consumes the key. Otherwise the scratch state is
		// saved and the logo hidden before the default handling closes the screen, but only when
		// no animation is running.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			if (Dialog.isShown()) {
				if (!isAnimRunning()) {
					closeDialog();
					return true;
				} // end if
			} else {
				if (!isAnimRunning()) {
					LOGO.saveLogo();
					LOGO.hideLogo();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	} // end onKeyDown()

	/**
	 * Closes the dialog panel if one is open; otherwise the activity is closed.
	 */
	public void finishHim(View v) {
		if (Dialog.isShown()) {
			closeDialog();
		} else {
			super.finish();
		}
	}

	/**
	 * Slides the dialog panel out. The panel is cleared, dg reset and the logo and banner restored
	 * only when the animation ends, and setAnim blocks other input until then.
	 */
	private void closeDialog() {
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.dialog_out);
		anim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				setAnim(true);
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				setAnim(false);
				Dialog.removeAllViews();
				Dialog.setVisibility(View.GONE);
				dg = null;
				LOGO.showLogo();
				AdBottom.resume();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		Dialog.startAnimation(anim);
	}

	/**
	 * Animates a hint letter: a floating copy of the pool button flies from its position to the
	 * answer slot. The slot is filled and disabled at once, and it turns green when the flight
	 * ends.
	 */
	private void setHintButton(int butId, final int answerButId) {
		Button but = (Button) findViewById(butId);
		final Button answerBut = (Button) findViewById(answerButId);
		int[] selectedButCoords = Utils.getCoords(MainView, but, Screen
				.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());
		int[] butCoords = Utils.getCoords(MainView, answerBut, Screen
				.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());

		// The copy uses the same button style as the pool and the same size as the source button,
		// and is placed by margins at the source's screen coordinates.
		@SuppressLint("InflateParams")
		final Button animBut = (Button) getLayoutInflater().inflate(
				R.layout.layout_bukva, null);
		animBut.setText(but.getText());
		RelativeLayout.LayoutParams mylp = new RelativeLayout.LayoutParams(
				but.getWidth(), but.getHeight());
		mylp.leftMargin = selectedButCoords[0];
		mylp.topMargin = selectedButCoords[1];
		// The real slot and pool state are updated before the animation starts, so a save during
		// the flight already reflects the hint.
		mainView.addView(animBut, mylp);
		answerBut.setText(but.getText());
		answerBut.setEnabled(false);
		answerBut.setTextColor(Color.rgb(44, 43, 43));
		setDisabledBut(but);
		GameAnimation butAnim = new GameAnimation(animBut,
				new AnimationListener() {

					@Override
					public void onAnimationEnd(Animation anim) {
						setAnim(false);
						answerBut.setTextColor(Color.GREEN);
						checkAnswer();
						// Green text is the marker that saveChars stores as a hint letter and that
						// setButtonsColor leaves alone; the floating copy is removed on a later
						// loop pass, outside this callback.
						HANDLER.post(new Runnable() {
							@Override
							public void run() {
								if (animBut != null) {
									mainView.removeView(animBut);
								} // end if
							} // end run()
						});
					} // end onAnimationEnd()

					@Override
					public void onAnimationRepeat(Animation animation) {
					} // end onAnimationRepeat()

					@Override
					public void onAnimationStart(Animation animation) {
						setAnim(true);
					} // end onAnimationStart()

				});
		butAnim.moveView(selectedButCoords[0], butCoords[0],
				selectedButCoords[1], butCoords[1], 100);
	} // end setHintButton()

	/**
	 * Reveals one correct letter. With callProgramm false it first charges the hint price and
	 * stops if coins are short; the internal recursive call passes true, so the letter is charged
	 * once.
	 */
	private void hint1(boolean callProgramm) {
		if (!callProgramm) {
			if ((getMoney() - Config.CoinsPerHint[0]) >= 0) {
				setMoney(-Config.CoinsPerHint[0]);
				onRefreshScreen();
				getTracker().send(new HitBuilders.EventBuilder()
						.setCategory("HINT")
						.setAction("Show correct letter")
						.setLabel(
								getResources().getString(R.string.HINT_ONE))
						.build());
			} else {
				return;
			}
		}
		// Sorts the answer slots into empty ones and ones filled with the wrong letter.
		int wrongButsId[] = new int[0];
		int emptyButsId[] = new int[0];
		for (int i = 0; i <= answer.length; i++) {
			Button but = (Button) findViewById(i + 10);
			if (but != null) {
				if (but.getText().toString().isEmpty()) {
					emptyButsId = ArrayHelper.addToArray(emptyButsId, i);
				}
				if (!but.getText().toString().equals(answer[i])
						&& !but.getText().toString().isEmpty()) {
					wrongButsId = ArrayHelper.addToArray(wrongButsId, i);
				}
			}
		}
		int correctButId = 0;
		int wrongButId = 0;
		// When there is an empty slot, a random one is chosen. If the letter it needs is sitting
		// in a wrong slot elsewhere, that slot is cleared first, and after 300 the letter is flown
		// from the pool; otherwise it is flown right away.
		if (emptyButsId.length > 0) {
			final int[] emptyButsIds = ArrayHelper.shuffleArray(emptyButsId);
			wrongButId = findWrongBut(answer[emptyButsIds[0]]);
			if (wrongButId != 0) {
				Button wrongBut = (Button) findViewById(wrongButId);
				wrongBut.performClick();
				HANDLER.postDelayed(new Runnable() {
					@Override
					public void run() {
						int correctButId = findCorrectBut(answer[emptyButsIds[0]]);
						if (correctButId != 0) {
							playSound(SoundClickLetter);
							setHintButton(correctButId, emptyButsIds[0] + 10);
						}
					}
				}, 300);
			} else {
				correctButId = findCorrectBut(answer[emptyButsIds[0]]);
				if (correctButId != 0) {
					playSound(SoundClickLetter);
					setHintButton(correctButId, emptyButsIds[0] + 10);
				}
			}
		} else if (wrongButsId.length > 0) {
			// When every slot is filled but some are wrong, a random wrong slot is cleared and the
			// method runs again without charging, so the now-empty slot is filled.
			Button wrongBut = (Button) findViewById(ArrayHelper
					.shuffleArray(wrongButsId)[0] + 10);
			wrongBut.performClick();
			hint1(true);
		}
	}

	/**
	 * Removes every pool letter that is not in the answer. First, answer slots holding such
	 * letters are tapped so their letters return to the pool; the block flag is saved, coins are
	 * taken, and then the pool is pruned.
	 */
	private void hint2() {
		if (((getMoney() - Config.CoinsPerHint[1]) >= 0)
				&& (!getSharedPrefs().getBoolean("BlockHint2" + TYPE,
						false))) {
			for (int i = 0; i < answer.length; i++) {
				Button but = (Button) findViewById(i + 10);
				if (but != null
						&& !ArrayHelper.find(answer, but.getText().toString())) {
					but.performClick();
				}
			}
			getSharedPrefs().edit()
					.putBoolean("BlockHint2" + TYPE, true).commit();
			setMoney(-Config.CoinsPerHint[1]);
			onRefreshScreen();
			getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("HINT")
					.setAction("Delete wrong letters")
					.setLabel(
							getResources().getString(R.string.HINT_TWO))
					.build());
			// Pruning waits 100 so the letters taken back from the slots are visible in the pool
			// before delWrongButtons hides them.
			HANDLER.postDelayed(new Runnable() {
				@Override
				public void run() {
					delWrongButtons();
				}
			}, 100);
		}
	}

	/**
	 * Buys a second scratch pass for the logo, once per level; the flag is saved so loadGame
	 * restores it, and checkAnswer clears it on the next level.
	 */
	private void hint3() {
		if (((getMoney() - Config.CoinsPerHint[2]) >= 0)
				&& (!getSharedPrefs().getBoolean("DOUBLE_SCRATCH" + TYPE,
						false))) {
			LOGO.enableDoubleScratch();
			HintErase.setEnabled(false);
			getSharedPrefs().edit()
					.putBoolean("DOUBLE_SCRATCH" + TYPE, true).commit();
			setMoney(-Config.CoinsPerHint[2]);
			onRefreshScreen();
			getTracker().send(new HitBuilders.EventBuilder()
					.setCategory("HINT")
					.setAction("Scratch again")
					.setLabel(
							getResources().getString(R.string.HINT_ERASE))
					.build());
		}
	}

	/**
	 * Re-applies saved hint letters: each slot marked "1" gets its correct letter in green and
	 * loses its click listener, so it can't be taken back.
	 */
	private void checkHintLetters() {
		String hint_letters[] = Row.getSavedArray(getSharedPrefs(),
				"HINT_LETTERS" + TYPE);
		if (hint_letters.length > 1) {
			for (int i = 0; i < answer.length; i++) {
				Button but = (Button) findViewById(i + 10);
				if (but != null && hint_letters[i].equals("1")) {
					but.setOnClickListener(null);
					but.setTextColor(Color.GREEN);
					but.setText(answer[i]);
				}
			}
		}
	}

	/**
	 * While hint2 is recorded as used, hides every pool button whose letter is absent from the
	 * answer and keeps the Hint2 button disabled.
	 */
	private void delWrongButtons() {
		if (getSharedPrefs().getBoolean("BlockHint2" + TYPE, false)) {
			for (int i = 0; i < letters.length; i++) {
				Button but = (Button) findViewById(i + 50);
				if (but != null
						&& !ArrayHelper.find(answer, but.getText().toString())) {
					setDisabledBut(but);
				}
			}
			Hint2.setEnabled(false);
		}
	}

	/**
	 * Returns the id of the first answer slot that holds text but in the wrong position, or 0 when
	 * there is none.
	 */
	private int findWrongBut(String text) {
		for (int i = 0; i < answer.length; i++) {
			Button but = (Button) findViewById(i + 10);
			if (but != null
					&& !but.getText().toString().equals(answer[i])
					&& but.getText().toString().equals(text)) {
				return but.getId();
			}
		}
		return 0;
	}

	/**
	 * Returns the id of the first visible pool button showing text; hidden buttons are skipped
	 * because setDisabledBut empties their text. Returns 0 when none matches.
	 */
	private int findCorrectBut(String text) {
		for (int i = 0; i <= letters.length; i++) {
			Button but = (Button) findViewById(i + 50);
			if (but != null && !but.getText().toString().isEmpty()
					&& but.getText().toString().equals(text)) {
				return but.getId();
			}
		}
		return 0;
	}

	/**
	 * Returns the id of the first empty answer slot, or 0 when all are full; in that case
	 * checkAnswer runs before returning.
	 */
	private int getFreeBut() {
		int i = 0;
		do {
			Button but = (Button) findViewById(i + 10);
			if (but != null) {
				if (but.getText().toString().isEmpty()) {
					return but.getId();
				}
			}
			i++;
			if (i > answer.length)
				checkAnswer();
		} while (i <= answer.length);
		return 0;
	}

	/**
	 * Saves the attempt in progress as three position-aligned arrays: answer slot text, a "1"/"0"
	 * hint flag per slot, and pool button text. Empty text is stored as " ", which loadGame reads
	 * back as an empty place.
	 */
	private void saveChars() {
		// Save chars
		String answerSave[] = new String[0];
		String hintsSave[] = new String[0];
		for (int i = 0; i < answer.length; i++) {
			Button but = (Button) findViewById(i + 10);
			if (but != null) {
				String s = but.getText().toString();
				if (s.isEmpty()) {
					s = " ";
				}
				answerSave = ArrayHelper.addToArray(answerSave, s);
				ColorStateList mList = but.getTextColors();
				// Green text marks a letter placed by hint1; only those slots get "1".
				if (mList.getDefaultColor() == Color.GREEN && !s.isEmpty())
					hintsSave = ArrayHelper.addToArray(hintsSave, "1");
				else
					hintsSave = ArrayHelper.addToArray(hintsSave, "0");
			}
		}
		Row.saveArray(getSharedPrefs(), "INS_ANSWER" + TYPE, answerSave);
		Row.saveArray(getSharedPrefs(), "HINT_LETTERS" + TYPE, hintsSave);
		String letterSave[] = new String[0];
		for (int i = 0; i < letters.length; i++) {
			Button but = (Button) findViewById(i + 50);
			if (but != null) {
				String s = but.getText().toString();
				if (s.isEmpty()) {
					s = " ";
				}
				letterSave = ArrayHelper.addToArray(letterSave, s);
			}
		}
		Row.saveArray(getSharedPrefs(), "INS_LETTERS" + TYPE, letterSave);
	}

	/**
	 * Saves progress on every call, then ends quietly unless every slot is filled. A full but
	 * wrong answer flashes red; a full correct one pays coins, moves to the next level and shows
	 * the end screen.
	 */
	private void checkAnswer() {
		if (!isEndGameScreenShowed) {
			saveChars();
			for (int i = 0; i < answer.length; i++) {
				Button but = (Button) findViewById(i + 10);
				if (but != null
						&& but.getText().toString().isEmpty()) {
					return;
				} // end if
			} // end for
			boolean wrong = false;
			for (int i = 0; i < answer.length; i++) {
				Button but = (Button) findViewById(i + 10);
				if (but != null && !answer[i].equals(but.getText().toString())) {
					wrong = true;
					break;
				} // end if
			} // end for
			vibrate(wrong);
			if (wrong) {
				buttonsWrong();
			} else {
				WrongAnswer = 0;
				// On success the per-level keys are reset: LEVEL goes up by one, the saved pool
				// and layouts are cleared, NOW_ID becomes 0 so loadGame draws a new brand, and the
				// hint flags are reset.
				setMoney(Config.CoinsPerLevel);
				// Let's Save;
				getSharedPrefs()
						.edit()
						.putInt("LEVEL" + TYPE, getLevel(TYPE) + 1)
						.putString("Letters" + TYPE, "")
						.putString("INS_ANSWER" + TYPE, "")
						.putString("INS_LETTERS" + TYPE, "")
						.putString("HINT_LETTERS" + TYPE, "")
						.putInt("NOW_ID" + TYPE, 0)
						.putBoolean("FbSocBonus", false)
						.putBoolean("VkSocBonus", false)
						.putBoolean("TwiSocBonus", false)
						.putBoolean("BlockHint2" + TYPE, false)
						.putBoolean("DOUBLE_SCRATCH" + TYPE, false).commit();
				onRefreshScreen();
				Hint2.setEnabled(true);
				playSound(SoundLevelUp);
				// The logo is shown fully uncovered and blurred behind the end screen.
				LOGO.cleanLogo();
				LOGO.makeBlur();
				showEndGameScreen();
			}
		}
	}

	/**
	 * Hides a pool button without removing it: it becomes transparent, disabled and empty.
	 * deSelectAnswer reverses this when the letter comes back.
	 */
	private void setDisabledBut(Button but) {
		Utils.setAlpha(but, 0f);
		but.setEnabled(false);
		but.setText("");
	}

	private void vibrate(boolean negative) {
		if (isVibroActive()) {
			if (!negative) {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(500);
			} else {
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				// Pattern values are off/on times: no delay, 150 on, 100 off, 150 on, giving a
				// double buzz for a wrong answer; -1 plays it once.
				long[] pattern = new long[] { 0, 150, 100, 150 };
				vibrator.vibrate(pattern, -1);
			}
		}
	}

	private void playSound(int soundID) {
		if (isSoundActive()) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Plays at the current music volume as a fraction of the maximum, for example 5 of 15
			// gives about 0.33 on both channels.
			float volume = actualVolume / maxVolume;
			soundPool.play(soundID, volume, volume, 1, 0, 1f);
		} // end if
	}

	/**
	 * Recolours the answer slots except the green hint slots, so hint letters keep their marker.
	 */
	private void setButtonsColor(int color) {
		for (int i = 0; i <= answer.length; i++) {
			Button but = (Button) findViewById(i + 10);
			if (but != null) {
				ColorStateList mList = but.getTextColors();
				if (mList.getDefaultColor() != Color.GREEN) {
					but.setTextColor(color);
				} // end if
			} // end if
		} // end for
	}

	/**
	 * Flashes the answer red and white three times, 100 apart, with input blocked through setAnim
	 * for the whole sequence.
	 */
	private void buttonsWrong() {
		setAnim(true);
		HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				setButtonsColor(Color.RED);
				HANDLER.postDelayed(new Runnable() {
					@Override
					public void run() {
						setButtonsColor(Color.WHITE);
						HANDLER.postDelayed(new Runnable() {
							@Override
							public void run() {
								setButtonsColor(Color.RED);
								HANDLER.postDelayed(new Runnable() {
									@Override
									public void run() {
										setButtonsColor(Color.WHITE);
										HANDLER.postDelayed(new Runnable() {
											@Override
											public void run() {
												setButtonsColor(Color.RED);
												HANDLER.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																setButtonsColor(Color.WHITE);
																setAnim(false);
																// The first wrong answer only counts. The second
																// opens the ask-friends dialog by tapping its button
																// and sets the count to 2, so later wrong answers
																// open nothing more.
																if (WrongAnswer == 1) {
																	SnApiAsk.performClick();
																	WrongAnswer = 2;
																} else if (WrongAnswer == 0){
																	WrongAnswer++;
																}
															}
														}, 100);
											}
										}, 100);
									}
								}, 100);
							}
						}, 100);
					}
				}, 100);
			}
		}, 100);
	}

	/**
	 * Shows the level-complete overlay: the pool is cleared and the next button is placed just
	 * below the answer row, at the pool's left edge and width. The answer letters bob in place
	 * until hideEndGameScreen reloads the level.
	 */
	private void showEndGameScreen() {
		// Set first, so no letter or hint handler can act while the overlay builds.
		isEndGameScreenShowed = true;
		Utils.setAlpha(NextButton, 0f);
		Letters.removeAllViews();
		int[] answerCoords = Utils.getCoords(MainView, Answer, Screen
				.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());
		int[] lettersCoords = Utils.getCoords(MainView, Letters, Screen
				.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());
		RelativeLayout.LayoutParams mylp = new RelativeLayout.LayoutParams(
				Letters.getWidth(), LayoutParams.MATCH_PARENT);
		mylp.leftMargin = lettersCoords[0];
		mylp.topMargin = answerCoords[1] + Answer.getHeight();
		mainView.addView(NextButton, mylp);

		Animation nextAnim = AnimationUtils.loadAnimation(this, R.anim.box_in);
		nextAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Utils.setAlpha(NextButton, 1f);
				PlusCoins.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// The coin pop-up starts when the next button's entrance animation ends, timed by that
		// animation's duration.
		HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				PlusCoins.startAnimation(endGameScreen);
			}
		}, nextAnim.getDuration());

		NextButton.startAnimation(nextAnim);
		Animation letAnim = AnimationUtils.loadAnimation(this, R.anim.anim_let);
		letAnim.setRepeatMode(Animation.REVERSE);
		letAnim.setRepeatCount(Animation.INFINITE);
		Animation letAnim2 = AnimationUtils
				.loadAnimation(this, R.anim.anim_let2);
		letAnim2.setRepeatMode(Animation.REVERSE);
		letAnim2.setRepeatCount(Animation.INFINITE);
		ButtonsLayout bt1 = (ButtonsLayout) Answer.getChildAt(0);
		for (int i = 0; i < bt1.getChildCount(); i++) {
			LinearLayout l = (LinearLayout) bt1.getChildAt(i);
			for (int j = 0; j < l.getChildCount(); j++) {
				View v = l.getChildAt(j);
				// Odd and even letters in each row get two different looping animations, so
				// neighbours move out of step.
				if (j % 2 > 0) {
					v.startAnimation(letAnim);
				} else {
					v.startAnimation(letAnim2);
				}
			}
		}
	}

	/**
	 * Shows the interstitial only when one has finished loading and ads are switched on.
	 */
	private void displayInterstitial() {
		// If Ads are loaded, show Interstitial else show nothing.
		if (interstitial.isLoaded() && isAdsActive()) {
			interstitial.show();
		}
	}

	/**
	 * Picks a random brand that has not been used yet.
	 * 
	 * @return the brand row, or null if no brand is left
	 */
	private String[] getRandomBrand(boolean first, boolean recursion) {
		// Array entries follow Row.WHAT_SELECT; entry 0 is the row id, which this method parses
		// and stores as NOW_ID.
		String brand[] = new String[Row.WHAT_SELECT.length];
		String where = Utils.getWhere(deprecatedID);
		// Excludes every used id and, when first is true, keeps to rows with `first`='1'; one
		// random row is taken.
		Cursor queryCursor = getDB().query(false, Config.TABLE_NAME,
				Row.WHAT_SELECT, "_id not in (" + where + ") "
						+ ((first) ? "AND `first`='1' " : "")
						+ "Order BY RANDOM() LIMIT 1", null, null, null, null,
				null);
		queryCursor.moveToFirst();
		if (queryCursor.isAfterLast() == false) {
			do {
				for (int i = 0; i < Row.WHAT_SELECT.length; i++) {
					brand[i] = queryCursor.getString(i);
				}
			} while (queryCursor.moveToNext());
			queryCursor.close();
			// Once a row is found, its id is added to the used list, the saved pool is cleared so
			// generateLetters builds a new one, and the used list and the current id are saved.
			deprecatedID = ArrayHelper.addToArray(deprecatedID, brand[0]);
			Row.saveArray(getSharedPrefs(), "Letters" + TYPE,
					new String[] { "" });
			getSharedPrefs()
					.edit()
					.putString("DeprecatedID" + TYPE,
							Utils.getWhere(deprecatedID)).commit();
			getSharedPrefs()
					.edit()
					.putInt("NOW_ID" + TYPE, Integer.parseInt(brand[0]))
					.commit();
		} else {
			queryCursor.close();
			// If no unused row is left, a first-only search retries without that filter. If the
			// unfiltered search also finds nothing, END_GAME is set and null is returned.
			if (!first && !recursion) {
				getSharedPrefs().edit().putBoolean("END_GAME" + TYPE, true)
						.commit();
				brand = null;
			} else {
				brand = getRandomBrand(false, recursion);
			}
		}
		return brand;
	}

	/**
	 * Reads the row with the given id, with columns in Row.WHAT_SELECT order, or returns null when
	 * no such row exists.
	 */
	private String[] getBrand(int ID) {
		String brand[] = new String[Row.WHAT_SELECT.length];
		Cursor queryCursor = getDB().query(false, Config.TABLE_NAME,
				Row.WHAT_SELECT, "_id='" + ID + "' LIMIT 1", null, null, null,
				null, null);
		queryCursor.moveToFirst();
		if (queryCursor.isAfterLast() == false) {
			do {
				for (int i = 0; i < Row.WHAT_SELECT.length; i++) {
					brand[i] = queryCursor.getString(i);
				}
			} while (queryCursor.moveToNext());
		} else {
			brand = null;
		}
		queryCursor.close();
		return brand;
	}

	/**
	 * Click handler shared by all pool buttons: it moves the tapped letter into the first empty
	 * answer slot, hides the pool button, and gives the slot a deSelectAnswer bound to the pool
	 * button's id.
	 */
	public class SelectAnswer implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (!isAnimRunning() && !Dialog.isShown() && !isEndGameScreenShowed) {
				// When every slot is already full, the tap does nothing; getFreeBut has then
				// already run checkAnswer.
				int freeId = getFreeBut();
				if (freeId != 0) {
					playSound(SoundClickLetter);
					Button but = (Button) findViewById(freeId);
					Button selectedBut = (Button) findViewById(v.getId());
					but.setText(selectedBut.getText());
					but.setTextColor(Color.rgb(44, 43, 43));
					setDisabledBut((Button) v);
					but.setTextColor(Color.WHITE);
					but.setOnClickListener(new deSelectAnswer(v.getId()));
					checkAnswer();
				} // end if
			} // end if
		} // end onClick()
	}

	/**
	 * Click handler for a filled answer slot: it empties the slot and shows the letter again on
	 * the pool button whose id it was created with.
	 */
	public class deSelectAnswer implements OnClickListener {
		int butId;

		public deSelectAnswer(int selectedInt) {
			butId = selectedInt;
		}

		@Override
		public void onClick(View v) {
			if (!isAnimRunning() && !Dialog.isShown() && !isEndGameScreenShowed) {
				Button selectedBut = ((Button) v);
				Button but = (Button) findViewById(butId);
				CharSequence Char = selectedBut.getText();
				selectedBut.setText("");
				selectedBut.setOnClickListener(null);
				// The slot is cleared and unbound before this check, so if the pool button can't
				// be found, the letter is dropped from the slot and no answer check runs.
				if (but == null) {
					return;
				}
				but.setText(Char);
				playSound(SoundDeleteLetter);
				Utils.setAlpha(but, 1f);
				but.setEnabled(true);
				checkAnswer();
			} // end if
		} // end onClick()
	} // end class

	@Override
	public void onResume() {
		super.onResume();
		// The logo is shown again only when no dialog panel covers it.
		if (Dialog.getVisibility() != View.VISIBLE)
			LOGO.showLogo();
		AdBottom.resume();
	}

	/**
	 * Saves the scratch state before hiding the logo, so it can be restored when the screen
	 * returns.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LOGO.saveLogo();
		LOGO.hideLogo();
		AdBottom.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops every pending runnable, including the repeating hint pulse and any wrong-answer
		// flash, before the sound pool is released.
		HANDLER.removeCallbacksAndMessages(null);
		soundPool.release();
	}

}
