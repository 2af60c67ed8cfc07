/* Stand-in for the publisher's library com.gamelikeapp.api: the result of a connection check. */
package com.gamelikeapp.api.curl;

public interface InternetListener {
	void onSuccess();

	void onError();
}
