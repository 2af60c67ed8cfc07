/*
 * Stand-in for the publisher's library com.gamelikeapp.api: settings that are fetched from the
 * game's server (a JSON object) and merged over the defaults that were put before.
 */
package com.gamelikeapp.api.config;

import com.gamelikeapp.api.curl.HTTPHelper;
import com.gamelikeapp.api.curl.HTTPListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class LoadConfig extends BaseConfig {
	public interface OnSuccessListener {
		void onSuccess();
	}

	public void load(HTTPHelper http) {
		load(http, null);
	}

	public void load(HTTPHelper http, final OnSuccessListener listener) {
		http.helperFunc(new HTTPListener() {
			@Override
			public void onSuccess(String output) {
				try {
					JSONObject loaded = new JSONObject(output);
					for (Iterator<String> keys = loaded.keys(); keys.hasNext(); ) {
						String key = keys.next();
						put(key, loaded.get(key));
					}
				} catch (JSONException e) {
					return;
				}
				if (listener != null)
					listener.onSuccess();
			}

			@Override
			public void onError(String output) {
			}

			@Override
			public void onInetConnectionFailed() {
			}
		}, http.getL(HTTPHelper.CONFIG), null, http.getU(HTTPHelper.CONFIG));
	}
}
