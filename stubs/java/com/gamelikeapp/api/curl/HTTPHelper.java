/*
 * Stand-in for the publisher's library com.gamelikeapp.api: sends the game's requests to its
 * server, here the in-process stand-in GameServer, and hands each answer to the main thread.
 */
package com.gamelikeapp.api.curl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class HTTPHelper {
	/** Request kinds: getL(kind) is the server script, getU(kind) the server's address. */
	public static final int REPORT = 0, CONFIG = 1, PUSH = 2, BONUS = 3;
	private static final String[] LINKS = {"report", "config", "push", "bonus"};
	private final Handler main = new Handler(Looper.getMainLooper());

	public HTTPHelper(Context context) {
	}

	public String getL(int kind) {
		return LINKS[kind];
	}

	public String getU(int kind) {
		return GameServer.URL;
	}

	/** Sends a report whose answer nobody waits for. */
	public void helperFunc(String params) {
		helperFunc(null, getL(REPORT), params, getU(REPORT));
	}

	/** The stand-in server answers at once, so no loading indicator is shown. */
	public void helperFunc(HTTPListener listener, String params, boolean showLoading) {
		helperFunc(listener, getL(REPORT), params, getU(REPORT));
	}

	public void helperFunc(final HTTPListener listener, String link, String params, String url) {
		String answer;
		try {
			answer = GameServer.get().answer(link, params);
		} catch (IOException e) {
			answer = null;
		}
		final String output = answer;
		main.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (output == null)
					listener.onInetConnectionFailed();
				else
					listener.onSuccess(output);
			}
		});
	}
}
