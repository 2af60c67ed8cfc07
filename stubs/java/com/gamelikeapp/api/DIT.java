/* Stand-in for the publisher's library com.gamelikeapp.api: the callback of DownloadImageTask. */
package com.gamelikeapp.api;

import android.graphics.Bitmap;

public interface DIT {
	/** Gets the decoded image, or null when it could not be fetched or decoded. */
	void getBitmap(Bitmap result);
}
