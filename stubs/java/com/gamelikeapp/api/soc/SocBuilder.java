/* Stand-in for the publisher's library com.gamelikeapp.api: the post that is shared. */
package com.gamelikeapp.api.soc;

import android.graphics.Bitmap;

public class SocBuilder {
	private String title = "", message = "", link = "";
	private Bitmap image;

	public SocBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public SocBuilder setMessage(String message) {
		this.message = message;
		return this;
	}

	public String getMessage() {
		return message;
	}

	public SocBuilder setLink(String link) {
		this.link = link;
		return this;
	}

	public String getLink() {
		return link;
	}

	public SocBuilder setImage(Bitmap image) {
		this.image = image;
		return this;
	}

	public Bitmap getImage() {
		return image;
	}
}
