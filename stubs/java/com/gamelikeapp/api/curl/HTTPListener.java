/* Stand-in for the publisher's library com.gamelikeapp.api: the answer of a server request. */
package com.gamelikeapp.api.curl;

public interface HTTPListener {
	void onSuccess(String output);

	void onError(String output);

	void onInetConnectionFailed();
}
