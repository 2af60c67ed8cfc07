/*
 * Stand-in for in-app billing (the publisher's IabHelper over the store's billing service), which
 * is not rebuilt. Every purchase answers unpaid, unless a test's own call to setPaid(true) lets
 * purchases succeed. A bought product stays owned, and cannot be bought again, until it is consumed.
 */
package com.gamelikeapp.api.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

	private static final Set<String> owned = new HashSet<String>();
	private static boolean paid;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/** For tests only: whether purchases are paid from now on. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/**
	 * Ignores activity, requestCode and extraData and shows no store screen, posting the answer
	 * straight to the main looper; a real purchase flow opens the store's purchase screen and
	 * answers when it closes.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final IabResult result;
		final Purchase purchase;
		if (!paid) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED);
			purchase = null;
		} else if (!owned.add(sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
			purchase = null;
		} else {
			result = new IabResult(BILLING_RESPONSE_RESULT_OK);
			purchase = new Purchase(sku);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onIabPurchaseFinished(result, purchase);
			}
		});
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		owned.remove(purchase.getSku());
		if (listener != null)
			listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK));
	}
}
