/*
 * Builds Menu from the intent LaunchTest.splash returns for the app's launcher intent, runs the
 * main looper's pending work, and prints the level, coin and start-button labels.
 */
package com.elvavel.scratchcar;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric: the launcher intent goes to LoadActivity as Android
 * would send it, the splash passes, and what Menu then shows is printed. Run by the README's start
 * command; the test run leaves it out, as its name ends in no "Test".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Menu is built with whatever intent LaunchTest.splash returns for the launcher intent, so
		// a change there changes what this run starts.
		Intent next = LaunchTest.splash(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		Menu menu = Robolectric.buildActivity(Menu.class, next).setup().get();
		// Runs the work posted to the main looper during setup, so the printed labels show their
		// values after it has run.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Menu shows level " + ((TextView) menu.findViewById(R.id.level)).getText()
				+ ", coins " + ((TextView) menu.findViewById(R.id.money)).getText()
				+ ", button \"" + ((TextView) menu.findViewById(R.id.start)).getText() + "\"");
	}
}
