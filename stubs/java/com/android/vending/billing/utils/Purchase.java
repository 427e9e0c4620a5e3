package com.android.vending.billing.utils;

/** Part of the billing helper's stand-in (see IabHelper): one purchase of a product. */
public class Purchase {
	String sku;
	String orderId;
	String developerPayload;

	Purchase(String sku, String orderId, String developerPayload) {
		this.sku = sku;
		this.orderId = orderId;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}
}
