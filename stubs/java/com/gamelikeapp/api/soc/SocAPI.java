/*
 * Stand-in for the social networks (Facebook, VK, Twitter), which are not rebuilt: a post is
 * handed to Android's share sheet (ACTION_SEND), with its picture as a PNG file when it has one,
 * and the share is reported back.
 */
package com.gamelikeapp.api.soc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SocAPI {
	private final Activity activity;

	public SocAPI(Activity activity) {
		this.activity = activity;
	}

	public void share(SocType type, SocCallback callback, SocBuilder post) {
		Intent send = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, post.getTitle())
				.putExtra(Intent.EXTRA_TEXT, (post.getMessage() + " " + post.getLink()).trim());
		try {
			if (post.getImage() != null) {
				File file = new File(activity.getCacheDir(), "share.png");
				try (OutputStream out = new FileOutputStream(file)) {
					post.getImage().compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				send.setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
			activity.startActivity(Intent.createChooser(send, type.name()));
		} catch (IOException | ActivityNotFoundException e) {
			callback.onError(SocErrors.SHARE_FAILED);
			return;
		}
		callback.onSuccess(type.name());
	}
}
