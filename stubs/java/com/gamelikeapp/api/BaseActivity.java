/*
 * Stand-in for the publisher's library com.gamelikeapp.api, which is served nowhere: the base
 * activity with the helpers that the game calls (server requests, analytics, plugins, toasts and
 * a progress indicator).
 */
package com.gamelikeapp.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.gamelikeapp.api.config.BaseConfig;
import com.gamelikeapp.api.curl.HTTPHelper;
import com.gamelikeapp.api.plugins.Billing;
import com.gamelikeapp.api.plugins.Plugin;
import com.gamelikeapp.api.plugins.PluginDisableException;
import com.gamelikeapp.api.plugins.Soc;
import com.google.android.gms.analytics.Tracker;

import java.util.EnumMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {
	private static final Tracker TRACKER = new Tracker();
	private final Map<Plugins, Plugin> plugins = new EnumMap<Plugins, Plugin>(Plugins.class);
	private HTTPHelper http;
	private ProgressDialog progress;

	public HTTPHelper getHTTP() {
		if (http == null)
			http = new HTTPHelper(this);
		return http;
	}

	public Tracker getTracker() {
		return TRACKER;
	}

	/** The stand-ins of billing and the social networks need none of the keys in config. */
	public void enablePlugin(Plugins type, BaseConfig config) throws PluginDisableException {
		plugins.put(type, type == Plugins.SOCAPI ? new Soc(this) : new Billing());
	}

	public Plugin getPlugin(Plugins type) throws PluginDisableException {
		Plugin plugin = plugins.get(type);
		if (plugin == null)
			throw new PluginDisableException(type + " is not enabled");
		return plugin;
	}

	public void disablePlugin(Plugins type) {
		plugins.remove(type);
	}

	public void makeToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showProgress() {
		if (progress == null && !isFinishing())
			progress = ProgressDialog.show(this, null, null, true);
	}

	public void hideProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	public Context getContext() {
		return this;
	}

	public abstract void onRefreshScreen();
}
