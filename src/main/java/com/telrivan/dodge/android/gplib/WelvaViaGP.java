/*
 * Connects the game's purchase requests to Google Play in-app billing through IabHelper and
 * reports the outcomes to native code through JNI. The constructor runs billingInit, whose
 * asynchronous setup can start an inventory query; that query only logs prices for the ids stored
 * by getSkusDetails. purchase launches the purchase flow on the host Activity. The purchase
 * listener then either reports a failure to native code or consumes the item, and the consume
 * listener reports success. The Activity must forward onActivityResult here so that IabHelper can
 * finish a flow that purchase started.
 */
package com.telrivan.dodge.android.gplib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.IabResult;
import com.android.vending.billing.utils.Inventory;
import com.android.vending.billing.utils.Purchase;
import com.telrivan.dodge.android.core.LOG;
import com.telrivan.dodge.android.jni.JNI;
import com.welvavia.billing.WelvaVia;

import java.util.ArrayList;

public class WelvaViaGP extends WelvaVia {

	/**
	 * Created in billingInit; the consume listener treats a null value as meaning the helper has
	 * been disposed.
	 */
	IabHelper mHelper;
	/**
	 * SKU list stored by getSkusDetails and read by the inventory listener; it must be set before
	 * a query finishes, because the listener reads its size unconditionally.
	 */
	ArrayList<String> ids;
	boolean queryInventory = false;

	public WelvaViaGP(Context main, boolean queryInventory) {
		super(main, queryInventory);
		// Assigned before billingInit runs, so the setup callback sees the caller's choice.
		this.queryInventory = queryInventory;
		billingInit();
	}

	@Override
	protected void billingInit() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
		mHelper = new IabHelper(c, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
		// Setup runs asynchronously; if setup fails, the callback does nothing, so no inventory
		// query is made.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					if (queryInventory)
						mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			}
		});
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
		                                     Inventory inventory) {
			// Releases IabHelper's single-operation flag so that the next asynchronous call, such
			// as a purchase, can start.
			mHelper.flagEndAsync();
			String TAG = "In-AppQueryInventoryFinishedListener";

			LOG.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				LOG.d(TAG, "Failed to query inventory: " + result);
				return;
			}

			LOG.d(TAG, "Query inventory was successful.");

			LOG.d("cheak " + Integer.toString(ids.size()) + " ids");

			if (inventory != null) {
				for (String id : ids) {
					// Details come from the SKU query and purchases from the owned-items query, so
					// one id can log twice.
					if (inventory.hasDetails(id))
					{
						LOG.d(TAG, id + ":" + inventory.getSkuDetails(id).getPrice());
					}
					if (inventory != null && inventory.hasPurchase(id)) {
						LOG.d(TAG, id + ":" + inventory.getSkuDetails(id).getPrice());
					}
				}
			} else {
				LOG.d("inventory is null");
			}
			LOG.d(TAG, ")=");
		}
	};


	// Callback for when a consumption is finished
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// if we were disposed of in the meantime, quit.
			if (mHelper != null) {
				// A failed consume sends no callback, so native code hears neither success nor
				// failure for that purchase.
				if (result.isSuccess()) {
					JNI.getInstance().puchaseSuccessCallback(purchase.getSku(), purchase.getOrderId());
				}
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(final IabResult result,
		                                  final Purchase purchase) {
			mHelper.flagEndAsync();
			LOG.d("mPurchaseFinishedListener");
			// A failure that still carries a Purchase is reported with its SKU and order id; a
			// failure with a null purchase reaches none of the later branches and is not reported.
			if (result != null) {
				if (result.isFailure()) {
					if (purchase != null) {
						JNI.getInstance().puchaseFailCallback(purchase.getSku(), purchase.getOrderId());
						return;
					}
				}
			}

			if (purchase != null && !verifyDeveloperPayload(purchase)) {

				if (purchase != null) {
					JNI.getInstance().puchaseFailCallback(purchase.getSku(), purchase.getOrderId());
				}

				return;
			}
			if (purchase != null) {
				// Success reaches native code only after consumption finishes, which also makes
				// the item purchasable again.
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);

			}
		}

	};

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}

	/**
	 * Request code that handleActivityResult uses to recognise the result of this flow.
	 */
	static final int RC_REQUEST = 10001;

	@Override
	public void purchase(String sku) {
		String payload = "";
		// The cast requires the context given to the constructor to be an Activity; otherwise it
		// throws ClassCastException.
		mHelper.launchPurchaseFlow((Activity) c, sku, RC_REQUEST,
				mPurchaseFinishedListener, payload);
	}

	public void getSkusDetails(ArrayList<String> ids) {
		this.ids = ids;
		Bundle querySkus = new Bundle();
		querySkus.putStringArrayList("ITEM_ID_LIST", ids);
	}

	@Override
	public void onResume() {
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns true when IabHelper consumed the result, which it does for results carrying
		// RC_REQUEST.
		return mHelper.handleActivityResult(requestCode, resultCode, data);
	}
}
