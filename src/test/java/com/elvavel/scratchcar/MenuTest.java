package com.elvavel.scratchcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvavel.scratchcar.global.Config;
import com.gamelikeapp.api.curl.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/** Native graphics, so that an image that is not one fails to decode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {
	/**
	 * JUnit builds one instance per test method, so this copy is taken before the test puts its
	 * keys; restoreConfig writes these values back into the shared map.
	 */
	private final Map<String, Object> config = new HashMap<String, Object>(GameServer.get().getConfig());
	/**
	 * Queues AsyncTasks instead of running them, so nothing submitted runs until runAll and each
	 * test decides when the image downloads finish.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	@Before
	public void holdBackgroundTasks() {
		// Set before any activity is built, so every AsyncTask started during the test lands in
		// this held executor.
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	@After
	public void restoreConfig() {
		// putAll writes back the values of the keys present when the copy was taken; Config.load
		// then reads the map again, so the next test starts from those values.
		GameServer.get().getConfig().putAll(config);
		Config.load(RuntimeEnvironment.getApplication());
		Game.idle(100);
	}

	/**
	 * Returns the file: URI of a file in the app's cache dir. With content null the file gets the
	 * bytes of the bundled asset images/brand_2.png; otherwise it gets the text's bytes. So
	 * image("bad.png", "no image") gives a file that native graphics cannot decode.
	 */
	private static String image(String name, String content) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("images/brand_2.png");
				OutputStream out = new FileOutputStream(file)) {
			out.write(content == null ? in.readAllBytes() : content.getBytes());
		}
		return Uri.fromFile(file).toString();
	}

	/**
	 * Runs the held AsyncTasks, such as the icon downloads, then idles so that their results
	 * posted to the main thread are applied before the test looks at the views.
	 */
	private Menu menuAfterDownloads() {
		Menu menu = Game.menu();
		background.runAll();
		Game.idle(100);
		return menu;
	}

	@Test
	public void menuShowsLevelAndCoinsPlayStartsALevelAndAPushAsksForTheDailyBonus() {
		// The received list is shared and keeps growing across tests, so only entries after this
		// index belong to this test.
		int from = GameServer.get().getReceived().size();
		Intent push = new Intent(RuntimeEnvironment.getApplication(), Menu.class)
				.putExtra("ShowDailyBonus", true).putExtra("PID", 42).putExtra("SALT", "a b&c");
		ActivityController<Menu> controller = Robolectric.buildActivity(Menu.class, push).setup();
		Menu menu = controller.get();
		Game.idle(100);
		// The SALT extra "a b&c" must arrive as "a+b%26c": the space becomes + and & becomes %26.
		// The check therefore proves that the extras are form-encoded into the request, not copied
		// raw.
		assertTrue(GameServer.get().getReceived().subList(from, GameServer.get().getReceived().size())
				.contains("push?type=6&pid=42&salt=a+b%26c"));
		assertEquals("1", ((TextView) menu.findViewById(R.id.level)).getText().toString());
		assertEquals("200", ((TextView) menu.findViewById(R.id.money)).getText().toString());
		// With the default config both promo icons stay hidden.
		assertEquals(View.GONE, menu.findViewById(R.id.menuAd).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.menuAd1).getVisibility());

		menu.findViewById(R.id.start).performClick();
		assertEquals(LevelActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		// The icons' pulse stops with the screen.
		controller.pause().stop().destroy();
		Game.idle(8000);
		View icon = menu.findViewById(R.id.menuAd);
		assertTrue(shadowOf(icon).getAnimations().isEmpty());
	}

	@Test
	public void crossPromoIconsShowTheirImageAndOpenTheirLink() throws Exception {
		// The first icon gets a decodable image and an http link; the second is switched on too,
		// but its image is text, so its expected GONE shows that an icon whose image fails to
		// decode stays hidden.
		GameServer.get().getConfig().put("MENU_AD", true);
		GameServer.get().getConfig().put("MENU_AD_URL", "http://example.com/game");
		GameServer.get().getConfig().put("MENU_AD_IMAGE", image("ad.png", null));
		GameServer.get().getConfig().put("MENU_AD1", true);
		GameServer.get().getConfig().put("MENU_AD1_URL", "com.example.game");
		GameServer.get().getConfig().put("MENU_AD1_IMAGE", image("bad.png", "no image"));
		Menu menu = menuAfterDownloads();
		ImageView icon = menu.findViewById(R.id.menuAd);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertNotNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
		assertEquals(View.GONE, menu.findViewById(R.id.menuAd1).getVisibility());

		icon.performClick();
		// An http link is opened as the intent's data, unchanged.
		assertEquals("http://example.com/game", shadowOf(menu).getNextStartedActivity().getDataString());

		// Only the config changes here, not the Menu, so the second click shows that the icon's
		// link follows a config reload without rebuilding the screen.
		GameServer.get().getConfig().put("MENU_AD_URL", "https://example.com/game");
		Config.load(menu);
		background.runAll();
		Game.idle(100);
		icon.performClick();
		assertEquals("https://example.com/game", shadowOf(menu).getNextStartedActivity().getDataString());
	}

	@Test
	public void aPackageIdOpensTheStoreAppOrElseTheWebStore() throws Exception {
		GameServer.get().getConfig().put("MENU_AD", true);
		GameServer.get().getConfig().put("MENU_AD_URL", "com.example.game");
		GameServer.get().getConfig().put("MENU_AD_IMAGE", image("ad.png", null));
		Menu menu = menuAfterDownloads();
		// The referrer value is itself URL-encoded: = becomes %3D and & becomes %26, giving
		// utm_source=com.elvavel.scratchcar and utm_medium=menu_icon inside one parameter.
		String query = "?id=com.example.game&referrer=utm_source%3Dcom.elvavel.scratchcar%26utm_medium%3Dmenu_icon";
		menu.findViewById(R.id.menuAd).performClick();
		// A bare package id becomes a market: details link. With activity checks off, Robolectric
		// records it as started even though no app handles it.
		assertEquals("market://details" + query, shadowOf(menu).getNextStartedActivity().getDataString());

		String web = "https://play.google.com/store/apps/details" + query;
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Only the https store URL gets a handler. With checkActivities(true), starting the
		// market: intent throws ActivityNotFoundException, so the next click can only succeed
		// through the web-store fallback.
		shadowOf(menu.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		shadowOf(menu.getApplication()).checkActivities(true);
		menu.findViewById(R.id.menuAd).performClick();
		assertEquals(web, shadowOf(menu).getNextStartedActivity().getDataString());
	}
}
