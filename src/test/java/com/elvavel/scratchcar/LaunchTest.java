package com.elvavel.scratchcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Starts LoadActivity with the intent, lets the splash pass and returns the intent it started. */
	static Intent splash(Intent intent) throws InterruptedException {
		// Sleeps in real time, 100 ms at a time and at most 50 times, until LoadActivity finishes,
		// then drains the main looper so posted work runs; the assert fails after about five
		// seconds.
		LoadActivity load = Robolectric.buildActivity(LoadActivity.class, intent).setup().get();
		for (int i = 0; i < 50 && !load.isFinishing(); i++)
			Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(load.isFinishing());
		return shadowOf(load).getNextStartedActivity();
	}

	@Test
	public void launcherStartsSplashThenMenuShowsLevelAndCoins() throws Exception {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The manifest's launcher activity must be LoadActivity.
		assertEquals(LoadActivity.class.getName(), launcher.getComponent().getClassName());

		Intent next = splash(launcher);
		assertEquals(Menu.class.getName(), next.getComponent().getClassName());
		Menu menu = Robolectric.buildActivity(Menu.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) menu.findViewById(R.id.level)).getText().toString());
		assertEquals("200", ((TextView) menu.findViewById(R.id.money)).getText().toString());
	}

	@Test
	public void deepLinkOpensSplashAndHandsDailyBonusExtrasToMenu() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("scratchcar://bonus"))
				.addCategory(Intent.CATEGORY_BROWSABLE).setPackage(context.getPackageName());
		assertEquals(LoadActivity.class.getName(),
				context.getPackageManager().resolveActivity(link, 0).activityInfo.name);

		// Extras are added after the resolve check; LoadActivity must copy them unchanged,
		// including a string with a space.
		link.putExtra("ShowDailyBonus", true).putExtra("PID", 42).putExtra("SALT", "a b");
		Intent next = splash(link);
		assertTrue(next.getBooleanExtra("ShowDailyBonus", false));
		assertEquals(42, next.getIntExtra("PID", 0));
		assertEquals("a b", next.getStringExtra("SALT"));
	}
}
