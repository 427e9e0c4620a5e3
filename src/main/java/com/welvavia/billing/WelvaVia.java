/*
 * Abstract billing helper: the first instance built becomes the shared U, and each construction
 * stores the context before calling billingInit.
 */
package com.welvavia.billing;

import android.content.Context;
import android.content.Intent;

public abstract class WelvaVia {
	public static WelvaVia U = null;
	protected Context c;
	
    public WelvaVia(Context context, boolean queryInventory)
    {
        // Later instances leave U unchanged.
        if (U == null) {
        	U = this;
        }
        c = context;
        // Runs before subclass field initializers.
        billingInit();
    }

    protected abstract void billingInit();

    public abstract void onResume();
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent intent);

    public abstract void purchase(String sku);
}
