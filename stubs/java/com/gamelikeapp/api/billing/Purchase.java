/* Stand-in for the publisher's library com.gamelikeapp.api: a bought product. */
package com.gamelikeapp.api.billing;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
