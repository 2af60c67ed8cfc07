/*
 * Shows a fullscreen splash screen and loads Config, then a background thread waits about three
 * seconds, opens Menu and finishes this activity. A daily-bonus request in the launching intent
 * (ShowDailyBonus with PID and SALT) is copied onto the Menu intent, so Menu acts on it.
 */
package com.elvavel.scratchcar;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.elvavel.scratchcar.global.Config;
import com.gamelikeapp.api.BaseActivity;

@DeepLink("scratchcar://{action}")
public class LoadActivity extends BaseActivity {
	protected boolean _active = true;
	protected int _splashTime = 3000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.splash);
		Config.load(this);
		final Intent intent = getIntent();
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				int waited = 0;
				try {
					// Sleeps in 100 ms steps so the wait can end early once _active turns false;
					// with _splashTime 3000 that is 30 steps.
					while (_active && (waited < _splashTime)) {
						sleep(100);
						if (_active) {
							waited += 100;
						}
					}
				} catch (Exception e) {
					return;
				} finally {
					// The finally block runs even after the catch returns, so Menu is opened even
					// if the thread is interrupted.
					Intent in = new Intent(LoadActivity.this, Menu.class);
					Boolean DailyBonus = intent.getBooleanExtra("ShowDailyBonus", false);
					if(DailyBonus) {
						int PID = intent.getIntExtra("PID", 0);
						String SALT = intent.getStringExtra("SALT");
						in.putExtra("ShowDailyBonus", true);
						in.putExtra("PID", PID);
						in.putExtra("SALT", SALT);
					}
					if (!isFinishing()) startActivity(in);
					finish();
				}
			}
		};
		splashThread.start();
	}

	@Override
	public void onRefreshScreen() {

	}
}
