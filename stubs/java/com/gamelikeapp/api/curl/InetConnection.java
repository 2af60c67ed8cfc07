/*
 * Stand-in for the publisher's library com.gamelikeapp.api: checks that the game's server can be
 * reached (here the in-process GameServer) and reports on the main thread.
 */
package com.gamelikeapp.api.curl;

import android.os.Handler;
import android.os.Looper;

public class InetConnection {
	private final InternetListener listener;

	public InetConnection(InternetListener listener) {
		this.listener = listener;
	}

	public void execute() {
		final boolean reachable = GameServer.get().isReachable();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (reachable)
					listener.onSuccess();
				else
					listener.onError();
			}
		});
	}
}
