package com.android.vending.billing.utils;

/** Part of the billing helper's stand-in (see IabHelper): a product's details. */
public class SkuDetails {
	String price;

	public String getPrice() {
		return price;
	}
}
