/*
 * Stand-in for the publisher's library com.gamelikeapp.api: downloads an image by its URL (a
 * file: URL works too) on a background thread and hands the decoded bitmap to the main thread.
 */
package com.gamelikeapp.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private final DIT callback;

	public DownloadImageTask(DIT callback) {
		this.callback = callback;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try (InputStream in = new URL(urls[0]).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		callback.getBitmap(result);
	}
}
