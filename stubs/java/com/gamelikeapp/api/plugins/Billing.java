/* Stand-in for the publisher's library com.gamelikeapp.api: the in-app billing plugin. */
package com.gamelikeapp.api.plugins;

import com.gamelikeapp.api.billing.IabHelper;

public class Billing extends Plugin {
	private final IabHelper api = new IabHelper();

	/** The billing stand-in is set up at once. */
	public boolean isReady() {
		return true;
	}

	@Override
	public IabHelper getAPI() {
		return api;
	}
}
