/* Stand-in for the publisher's library com.gamelikeapp.api: the outcome of a share. */
package com.gamelikeapp.api.soc;

public interface SocCallback {
	void onSuccess(String result);

	void onError(SocErrors error);
}
