/*
 * Reads every extra once in onCreate and builds the layout in code: a header with the logo and
 * texts, the optional apply button, then a WebView taking the remaining height. The email, product
 * and landing page are kept in fields for onClick. Back steps through the WebView's history before
 * it leaves the screen.
 */
package com.syverio.aux.help;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syverio.base.BaseActivity;

/**
 * Sponsor page opened from a score board row of type "OW": the sponsor's logo, product and
 * description over its page (extra "UrlDetail") in a WebView. The logo opens the landing page
 * ("adLandingPage"); the apply button, shown only with extra "apply" true, writes to the sponsor's
 * "email" address.
 */
public class SponsorWebViewActivity extends BaseActivity implements View.OnClickListener {

	WebView webView;
	ImageView ivLogo;
	Button btnApply;
	/**
	 * These hold the extras read in onCreate and are null when an extra is absent.
	 */
	String email;
	String product;
	String landingPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		email = intent.getStringExtra("email");
		product = intent.getStringExtra("product");
		landingPage = intent.getStringExtra("adLandingPage");
		// 8dp in pixels; the logo is pad * 8, a 64dp square, e.g. density 3.0 gives 24 px padding
		// and a 192 px logo.
		int pad = (int)(8 * getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout header = new LinearLayout(this);
		header.setPadding(pad, pad, pad, pad);
		ivLogo = new ImageView(this);
		ivLogo.setOnClickListener(this);
		header.addView(ivLogo, new LinearLayout.LayoutParams(pad * 8, pad * 8));
		LinearLayout texts = new LinearLayout(this);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(pad, 0, 0, 0);
		TextView tvProduct = new TextView(this);
		tvProduct.setText(product);
		tvProduct.setTextSize(18);
		tvProduct.setTypeface(Typeface.DEFAULT_BOLD);
		texts.addView(tvProduct);
		TextView tvDescription = new TextView(this);
		tvDescription.setText(intent.getStringExtra("description"));
		texts.addView(tvDescription);
		// Width 0 with weight 1 lets the texts take all the width left beside the fixed-size logo.
		header.addView(texts, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(header);

		btnApply = new Button(this);
		btnApply.setText("Apply");
		btnApply.setOnClickListener(this);
		// Without the extra, or with it false, the button is GONE and takes no space.
		btnApply.setVisibility(intent.getBooleanExtra("apply", false) ? View.VISIBLE : View.GONE);
		root.addView(btnApply);

		webView = new WebView(this);
		// Links open inside this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		// Height 0 with weight 1 makes the WebView fill the height left under the header and the
		// button.
		root.addView(webView, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A missing product gives an empty title rather than a null one.
		setActionBarTitle(product == null ? "" : product);
		// Uses the loader and options set up by BaseActivity.onCreate, which ran in super.onCreate
		// above.
		imageLoaderUniverse.displayImage(intent.getStringExtra("sponsorLogo"), ivLogo, options);
		webView.loadUrl(intent.getStringExtra("UrlDetail"));
	}

	@Override
	public void onClick(View v) {
		if (v == btnApply) {
			// ACTION_SENDTO with a mailto URI offers only apps that handle mailto; the subject
			// carries the product name.
			Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
			mail.putExtra(Intent.EXTRA_SUBJECT, "AlarmRun: " + product);
			startActivity(Intent.createChooser(mail, "Apply"));
		} else if (v == ivLogo && !TextUtils.isEmpty(landingPage)) {
			webView.loadUrl(landingPage);
		}
	}

	@Override
	public void onBackPressed() {
		// Back walks the page history first.
		if (webView.canGoBack())
			webView.goBack();
		else
			super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow closes the screen directly, without walking the page history as Back does.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
