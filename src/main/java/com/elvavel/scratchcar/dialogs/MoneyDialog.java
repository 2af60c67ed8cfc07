/*
 * Shows the coin shop inside a GameDialog. It offers a daily bonus with a countdown, five coin
 * packs, one-time share bonuses for two networks and a one-time rating reward. Construction wires
 * every button, keeps them disabled until an internet check passes and resumes the countdown from
 * the "DailyBonusTimer" preference. refreshScreen runs again once Config loads. Each reward adds
 * coins through DialogActivity.setMoney, stores a flag or deadline and calls refreshScreen, which
 * uses preferences and Config to choose the visible rows. close cancels the timer and disables
 * both plugins.
 */
package com.elvavel.scratchcar.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvavel.scratchcar.R;
import com.elvavel.scratchcar.global.Config;
import com.elvavel.scratchcar.global.SocConfigHelper;
import com.gamelikeapp.api.Plugins;
import com.gamelikeapp.api.billing.IabHelper;
import com.gamelikeapp.api.billing.IabResult;
import com.gamelikeapp.api.billing.Purchase;
import com.gamelikeapp.api.config.BaseConfig;
import com.gamelikeapp.api.config.LoadConfig;
import com.gamelikeapp.api.curl.HTTPHelper;
import com.gamelikeapp.api.curl.HTTPListener;
import com.gamelikeapp.api.curl.InetConnection;
import com.gamelikeapp.api.curl.InternetListener;
import com.gamelikeapp.api.plugins.Billing;
import com.gamelikeapp.api.plugins.PluginDisableException;
import com.gamelikeapp.api.plugins.Soc;
import com.gamelikeapp.api.soc.SocAPI;
import com.gamelikeapp.api.soc.SocAPIHelper;
import com.gamelikeapp.api.soc.SocBuilder;
import com.gamelikeapp.api.soc.SocCallback;
import com.gamelikeapp.api.soc.SocErrors;
import com.gamelikeapp.api.soc.SocType;
import com.gamelikeapp.api.soc.twitter.TW;
import com.gamelikeapp.api.util.Utils;
import com.gamelikeapp.api.view.UiTextView;
import com.google.android.gms.analytics.HitBuilders;

@SuppressLint("ViewConstructor")
public class MoneyDialog extends GameDialog {
	private LinearLayout Main;
	
	/**
	 * Only one countdown runs at a time: startTimer cancels the previous one, and close cancels
	 * the last.
	 */
	private CountDownTimer cT;

	private Button DailyBonus, Buy600, Buy1500, Buy3000, Buy6000, Buy15000, Facebook, Twitter;
	private LinearLayout LayoutFB, LayoutTW;
	private TextView Timer;
	
	private SocAPIHelper socHelper;
	
	public MoneyDialog(Context context, String titleText, int titleIcon) {
		super(context, titleText, titleIcon);
		initialize();
		Config.load(context, new LoadConfig.OnSuccessListener(){
			@Override
			public void onSuccess() {
				refreshScreen();
			}});
	}

	@SuppressLint("InflateParams")
	private void initialize() {
		// Main is inflated without a parent and only added to the content area at the end of
		// initialize, after every view is wired.
		Main = (LinearLayout) ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.money, null);
		
		LayoutFB = (LinearLayout)Main.findViewById(R.id.fbBonus);
		LayoutTW = (LinearLayout)Main.findViewById(R.id.twBonus); 
		
		Timer = (TextView)Main.findViewById(R.id.timer);
		
		DailyBonus = (Button)Main.findViewById(R.id.daily_bonus);
		Buy600 = (Button)Main.findViewById(R.id.buy600);
		Buy1500 = (Button)Main.findViewById(R.id.buy1500);
		Buy3000 = (Button)Main.findViewById(R.id.buy3000);
		Buy6000 = (Button)Main.findViewById(R.id.buy6000);
		Buy15000 = (Button)Main.findViewById(R.id.buy15000);
		
		Facebook = (Button)Main.findViewById(R.id.facebook);
		Twitter = (Button)Main.findViewById(R.id.twitter);
		
		// Enable social and billing plugins
		try {
			// Both calls share one try block, so if the first throws PluginDisableException the
			// billing plugin is never enabled and the error is dropped.
			DialogActivity.enablePlugin(Plugins.SOCAPI, SocConfigHelper.getInstance());
			DialogActivity.enablePlugin(Plugins.BILLINGAPI, new BaseConfig().putString("DEV_KEY", getResources().getString(R.string.DEV_KEY)));
		} catch (PluginDisableException ignored) {
		}
		
		// LOADING SOC HELPER
		socHelper =  new SocAPIHelper(new HTTPHelper(getContext()),"type=0");
		// setDefaultLink is called twice: first the general default, then a link used only for
		// SocType.FB.
		socHelper
			.setDefaultLink(Config.getConfig().getString("defaultSocLink"))
			.setDefaultMessage(getContext().getResources().getString(R.string.SHARE_MESSAGE))
			.setDefaultImage(Config.getConfig().getString("defaultSocIcon"))
			.setDefaultLink(SocType.FB, Config.getConfig().getString("defaultSocFbLink"));
        // Loading starts here with no listener; the share click handler checks isLoaded and loads
        // again with a listener if this has not finished.
        socHelper.load(null);
		
		// Daily Bonus btn
		DailyBonus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogActivity.getHTTP().helperFunc(new HTTPListener() {
					
					@Override
					public void onSuccess(String result) {
						// The reply is either the literal "TRUE", meaning the bonus is granted, or
						// a number of seconds to wait. For example "3600" gives dbTime 3,600,000
						// ms, a stored deadline of now plus one hour and a one-hour countdown. A
						// reply that is neither makes parseInt throw NumberFormatException.
						if (!result.equals("TRUE")){
							long dbTime = Integer.parseInt(result)*1000L;
							long currTime = System.currentTimeMillis();
							DialogActivity.getSharedPrefs().edit().putLong("DailyBonusTimer", currTime+dbTime).commit();
							// Timer
							startTimer(dbTime);
						}
						else {
							// Grants a random amount between the bounds passed to Utils.randInt.
							// It then starts an 86,400,000 ms (24 hour) lockout, saving the
							// absolute deadline so the wait survives reopening the dialog.
							int randCoins = Utils.randInt(60, 90);
							DialogActivity.setMoney(randCoins);
							DialogActivity.makeToast("+"+randCoins+" "+getResources().getString(R.string.COINS_SMALL));
							
							long currTime = System.currentTimeMillis();
							DialogActivity.getSharedPrefs().edit().putLong("DailyBonusTimer", currTime+86400000).commit();
							// Timer
							startTimer(86400000);
							refreshScreen();
						}
						
					}
					
					@Override
					public void onError(String result) {}
					
					@Override
					public void onInetConnectionFailed() {
						FailedInetConnection();
					}
				}, DialogActivity.getHTTP().getL(3), null, DialogActivity.getHTTP().getU(3));
			}
		});
		
		// Social Onclick
		OnClickListener socListener = new OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				if (!socHelper.isLoaded()) {
					socHelper.load(new SocAPIHelper.SocAPIHelperListener() {
						@Override
						public void onLoadFinished() {
							socShare(v.getId());
						}
						
						@Override
						public void onInetConnectionFailed() {
							DialogActivity.makeToast(DialogActivity.getResources().getString(R.string.inet_error));
						}
					});
				} else {
					socShare(v.getId());
				}
			}
		};
		Facebook.setOnClickListener(socListener);
		Twitter.setOnClickListener(socListener);
		
        /*
         * BILLING
         */
		
        // Buy onClick
        OnClickListener BuyClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// buy stays null if the id matches none of the five buttons; since only those five
				// get this listener, each click maps to index 0 to 4 of Config.Purchases.
				String buy = null;
				
				if (v.getId() == R.id.buy600)
					buy = Config.Purchases[0];
				else if (v.getId() == R.id.buy1500)
					buy = Config.Purchases[1];
				else if (v.getId() == R.id.buy3000)
					buy = Config.Purchases[2];
				else if (v.getId() == R.id.buy6000)
					buy = Config.Purchases[3];
				else if (v.getId() == R.id.buy15000)
					buy = Config.Purchases[4];
				
				// If the billing plugin is disabled, the click does nothing.
				try {
					buyCoins(buy);
				} catch (PluginDisableException ignored) {
				}
			}
		};
		Buy600.setOnClickListener(BuyClickListener);
		Buy1500.setOnClickListener(BuyClickListener);
		Buy3000.setOnClickListener(BuyClickListener);
		Buy6000.setOnClickListener(BuyClickListener);
		Buy15000.setOnClickListener(BuyClickListener);

		/*
		 * TESTE INTERNET
		 */
		BlockButtons();
		DialogActivity.showProgress();
		new InetConnection(new InternetListener() {
			@Override
			public void onSuccess() {
				DialogActivity.hideProgress();
				unBlockButtons();
			}

			@Override
			public void onError() {
				DialogActivity.hideProgress();
				FailedInetConnection();
			}
		}).execute();
		
        // Daily Bonus Completition
		long DailyBonusTime = DialogActivity.getSharedPrefs().getLong("DailyBonusTimer",0);
		long currTime = System.currentTimeMillis();

		if (DailyBonusTime>currTime){
			long timeToBonus = DailyBonusTime - currTime;
			
			startTimer(timeToBonus);
		}
		else{
			DailyBonus.setEnabled(true);
			Timer.setText("00:00:00");
		}
		// Config may not be loaded yet at this point, so the constructor calls refreshScreen again
		// from Config.load's success listener.
		refreshScreen();
		addToContent(Main);
	}

	private void socShare(int viewID) {

		// Any id other than R.id.twitter picks the Facebook keys, button and row, but only the two
		// known ids actually share below.
		String bkey = "FacebookBonus";
		String ckey = "FbMoneyBonus";
		Button sbut = Facebook;
		LinearLayout slay = LayoutFB;
		
		if (viewID == R.id.twitter){
			bkey = "TwitterBonus";
			ckey = "TwMoneyBonus";
			sbut = Twitter;
			slay = LayoutTW;
		}
		
		final String BonusKey = bkey;
		final String ConfigKey = ckey;
		final Button SocButton = sbut;
		final LinearLayout SocLayout = slay;
		
		// Share on Social Network
		final SocBuilder socBuilder = socHelper.getSocBuilder(SocType.FB)
			.setTitle(DialogActivity.getResources().getString(R.string.APP_NAME));
		try {
			final SocCallback socCallback = new SocCallback() {
                @Override
				public void onSuccess(String result) {
					// Offers for the first share
					if (!DialogActivity.getSharedPrefs().getBoolean(BonusKey, false)) {
						SocLayout.setVisibility(View.GONE);
						SocButton.setEnabled(false);
						DialogActivity.getSharedPrefs().edit().putBoolean(BonusKey, true).commit();
						
						// The amount is read from Config under the network's key at payout time,
						// so it matches what refreshScreen displayed only if Config has not
						// changed since.
						DialogActivity.setMoney(Config.getConfig().getInt(ConfigKey));
						DialogActivity.makeToast("+"+Config.getConfig().getInt(ConfigKey)+" "+getResources().getString(R.string.COINS_SMALL));
						refreshScreen();
					} else
                        DialogActivity.makeToast(getResources().getString(R.string.SUCCESS));
				}
			
				@Override
				public void onError(SocErrors error) {
                    DialogActivity.makeToast(getResources().getString(R.string.snapi_error));
				}
			};
			if (viewID == R.id.facebook){
				if (DialogActivity.getTracker() != null) {
					DialogActivity.getTracker().send(new HitBuilders.EventBuilder()
							.setCategory("sharing on " + SocType.FB)
							.setAction("click")
							.setLabel(socBuilder.getMessage())
							.build());
				}
				// Get the social plugin
				final Soc socAPI = (Soc)DialogActivity.getPlugin(Plugins.SOCAPI);
				socAPI.getAPI().share(SocType.FB, socCallback, socBuilder);
			} else if (viewID == R.id.twitter) {
				SocBuilder twitterBuilder = socHelper.getSocBuilder(SocType.TW);
				twitterBuilder.setTitle(socBuilder.getMessage());
				if (DialogActivity.getTracker() != null) {
					DialogActivity.getTracker().send(new HitBuilders.EventBuilder()
							.setCategory("sharing on " + SocType.TW)
							.setAction("click")
							.setLabel(socBuilder.getMessage())
							.build());
				}
				// Twitter goes through a TW wrapper around the plugin's SocAPI and its own share
				// dialog, instead of socAPI.share as Facebook does.
				final TW twShare = new TW((SocAPI)DialogActivity.getPlugin(Plugins.SOCAPI).getAPI());
				twShare.shareDialog(socCallback, twitterBuilder);
			}
		} catch (PluginDisableException e) {
			e.printStackTrace();
		}
	}

	private void startTimer(long timeToCountdown){
		if (cT != null){
			cT.cancel();
			cT = null;
		}

		// Ticks every 1000 ms, and each tick disables the bonus button again, so it stays disabled
		// until onFinish.
		cT = new CountDownTimer(timeToCountdown, 1000) {
		    @Override
			public void onTick(long millisUntilFinished) {
		    	DailyBonus.setEnabled(false);
		        // Example: 3,723,000 ms left gives 3 seconds, 2 minutes and 1 hour, zero-padded to
		        // 01:02:03. Hours wrap modulo 24.
		        int seconds = (int) (millisUntilFinished / 1000) % 60;
		        int minutes = (int) ((millisUntilFinished / (1000*60)) % 60);
		        int hours   = (int) ((millisUntilFinished / (1000*60*60)) % 24);
		        
		        String Hours = hours+"";
				if (Hours.length() == 1) Hours = "0"+Hours;
		        String Minutes = minutes+"";
				if (Minutes.length() == 1) Minutes = "0"+Minutes;
		        String Seconds = seconds+"";
				if (Seconds.length() == 1) Seconds = "0"+Seconds;
				
		        Timer.setText(Hours+":"+Minutes+":"+Seconds);
		    }

		    @Override
			public void onFinish() {
		    	// Only the countdown finishing re-enables the button; the stored deadline is not
		    	// cleared, because it is already in the past.
		    	DailyBonus.setEnabled(true);
		    	Timer.setText("00:00:00");
		    }
		};
		cT.start();
	}
	
	/**
	 * Also called when the daily bonus request cannot connect. The bonus button is disabled
	 * unconditionally here, on top of BlockButtons' deadline check.
	 */
	public void FailedInetConnection(){
		BlockButtons();
		DailyBonus.setEnabled(false);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		
		alertDialogBuilder
				.setMessage(getResources().getString(R.string.INTERNET_CONNECTION))
				.setPositiveButton(getResources().getString(R.string.OK),new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog,int id) {
						close();
					}
				});
		
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Dismissing the alert any way, not only with OK, closes the shop.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				close();
			}
		});
		// The alert is skipped when the activity is finishing; in that case the dialog is not
		// closed from here.
		if (!DialogActivity.isFinishing())
			alertDialog.show();
	}
	
	private void BlockButtons(){
		// The bonus button is only force-disabled while a deadline is still ahead; otherwise its
		// state is left unchanged.
		if (DialogActivity.getSharedPrefs().getLong("DailyBonusTimer",0)>System.currentTimeMillis())
			DailyBonus.setEnabled(false);
		
		Buy600.setEnabled(false);
		Buy1500.setEnabled(false);
		Buy3000.setEnabled(false);
		Buy6000.setEnabled(false);
        Buy15000.setEnabled(false);
		
		Facebook.setEnabled(false);
		Twitter.setEnabled(false);
	}
	
	private void unBlockButtons(){
		// The bonus button is only re-enabled once the stored deadline has passed, so an active
		// countdown keeps it off.
		if (DialogActivity.getSharedPrefs().getLong("DailyBonusTimer",0)<System.currentTimeMillis())
			DailyBonus.setEnabled(true);
		
		Buy600.setEnabled(true);
		Buy1500.setEnabled(true);
		Buy3000.setEnabled(true);
		Buy6000.setEnabled(true);
        Buy15000.setEnabled(true);
		
		Facebook.setEnabled(true);
		Twitter.setEnabled(true);
	}
	
	private void refreshScreen(){
		// Refresh Coins, Timers and Config dependences
		refreshMain();
		// Check if already shared on facebook
		if (!DialogActivity.getSharedPrefs().getBoolean("FacebookBonus", false) && Config.getConfig().getInt("FbMoneyBonus") > 0)
		{
			UiTextView view = (UiTextView)Main.findViewById(R.id.fbMoneyBonusText);
	        view.setText(String.valueOf(Config.getConfig().getInt("FbMoneyBonus")));
		} else {
			LayoutFB.setVisibility(View.GONE);
			Facebook.setEnabled(false);
		}

		if (!DialogActivity.getSharedPrefs().getBoolean("TwitterBonus", false) && Config.getConfig().getInt("TwMoneyBonus") > 0)
		{
			UiTextView view = (UiTextView)Main.findViewById(R.id.twMoneyBonusText);
	        view.setText(String.valueOf(Config.getConfig().getInt("TwMoneyBonus")));
		} else {
			LayoutTW.setVisibility(View.GONE);
			Twitter.setEnabled(false);
		}
		
		// "RATE_APP" is both the preference flag and the Config amount key; the row shows while
		// the flag is unset and the amount is nonzero.
		if (!DialogActivity.getSharedPrefs().getBoolean("RATE_APP", false) && Config.getConfig().getInt("RATE_APP") != 0)
		{
			Main.findViewById(R.id.rateLayout).setVisibility(View.VISIBLE);
			UiTextView view = (UiTextView)Main.findViewById(R.id.rate_app_coins);
	        view.setText(String.valueOf(Config.getConfig().getInt("RATE_APP")));

            Main.findViewById(R.id.rate_app).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reward is paid only if starting the store activity did not throw
					// ActivityNotFoundException. It is paid 1000 ms later through a Handler, then
					// the flag is saved and refreshScreen hides the row.
					boolean catched = false;
					try {
						DialogActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+DialogActivity.getPackageName())));
					} catch (ActivityNotFoundException anfe) {
						catched = true;
					} finally {
						if (!catched) {
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									DialogActivity.setMoney(Config.getConfig().getInt("RATE_APP"));
					    			DialogActivity.getSharedPrefs().edit().putBoolean("RATE_APP", true).apply();
					    			refreshScreen();
								}
							}, 1000);
						}
					}
				}
			});
	    } else
            Main.findViewById(R.id.rateLayout).setVisibility(View.GONE);
	}

    @Override
    public void close() {
        // super.close clicks the close button, which runs the callback's onClose before the timer
        // is cancelled and the plugins are disabled.
        super.close();
        if (cT != null) cT.cancel();
        DialogActivity.disablePlugin(Plugins.SOCAPI);
        DialogActivity.disablePlugin(Plugins.BILLINGAPI);
    }

	/*
	 * BILLING METHODS
	 */
	private void buyCoins(final String product) throws PluginDisableException {
		boolean isReady = ((Billing) DialogActivity.getPlugin(Plugins.BILLINGAPI)).isReady();
		
	    // When billing is not ready, the user only gets a toast and no purchase flow starts.
	    if (!isReady) {
	    	DialogActivity.makeToast("Purchase requires Google Play Store (billing) on your Android.");
	    	return;
	    } else {
			try {
				((Billing)DialogActivity.getPlugin(Plugins.BILLINGAPI)).getAPI().launchPurchaseFlow(
						DialogActivity,
						product,
						10001,
						new IabHelper.OnIabPurchaseFinishedListener() {

							@Override
							public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
								// The listener looks the billing plugin up again instead of
								// reusing an earlier reference; if that lookup throws, the result
								// is dropped without crediting or consuming.
								IabHelper api;
								try {
									api = ((Billing) DialogActivity.getPlugin(Plugins.BILLINGAPI)).getAPI();
								} catch (PluginDisableException ignored) {
									return;
								}
								if (api != null && result.getResponse() != -1005) {
									if (result.isSuccess()) {
										// buy stays -1 for a SKU outside Config.Purchases, so no
										// coins are granted, but the purchase is still consumed
										// below.
										int buy = -1;
                                        if (purchase.getSku().equals(Config.Purchases[0]))
                                            buy = 0;
                                        else if (purchase.getSku().equals(Config.Purchases[1]))
                                            buy = 1;
                                        else if (purchase.getSku().equals(Config.Purchases[2]))
                                            buy = 2;
                                        else if (purchase.getSku().equals(Config.Purchases[3]))
                                            buy = 3;
										else if (purchase.getSku().equals(Config.Purchases[4]))
											buy = 4;

                                        if (buy >= 0) {
                                            // The coin amount comes from Config.purchases at the
                                            // same index as the matched SKU in Config.Purchases.
                                            DialogActivity.setMoney(Config.purchases[buy]);
                                            DialogActivity.makeToast("+"+Config.purchases[buy]+" "+getResources().getString(R.string.COINS_SMALL));
                                            // Any recognised purchase also stores "ADS" as false.
                                            DialogActivity.getSharedPrefs().edit().putBoolean("ADS", false).commit();
                                            refreshScreen();
                                        }
                                        // Every successful purchase is consumed with no listener,
                                        // so the same pack can be bought again.
                                        try {
											((Billing) DialogActivity.getPlugin(Plugins.BILLINGAPI)).getAPI().consumeAsync(purchase, null);
										} catch (PluginDisableException ignored) {
										}
									}
								}
							}
						},
						"newKey"
				);
			} catch (IllegalStateException e) {
				// An IllegalStateException from launchPurchaseFlow is turned into a toast asking
				// the user to retry.
				DialogActivity.makeToast("Please retry in a few seconds.");
			}
	    }
	}
}
