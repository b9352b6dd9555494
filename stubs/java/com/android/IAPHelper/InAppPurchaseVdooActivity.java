/* Stand-in for the in-app billing helper's purchase screen (com.android.IAPHelper): no store is
 * reachable, so every purchase request ("action" = "buy", "hearts" = product key) answers unpaid. */
package com.android.IAPHelper;

import android.app.Activity;
import android.os.Bundle;

import info.qualetro.simplehud.SimpleHUD;

public class InAppPurchaseVdooActivity extends Activity {

	/** Product key of the last request, e.g. "buy_hearts_10". */
	public static String lastProduct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lastProduct = getIntent().getStringExtra("hearts");
		// The caller shows the loading HUD before starting the purchase and never closes it.
		SimpleHUD.dismiss();
		// Unpaid: never the paid code 621 with "heartCount".
		setResult(RESULT_CANCELED);
		finish();
	}
}
