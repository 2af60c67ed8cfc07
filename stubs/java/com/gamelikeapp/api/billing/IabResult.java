/* Stand-in for the publisher's library com.gamelikeapp.api: the result of a billing request. */
package com.gamelikeapp.api.billing;

public class IabResult {
	private final int response;

	public IabResult(int response) {
		this.response = response;
	}

	public int getResponse() {
		return response;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
