/*
 * Dialog that wraps a caller-supplied layout inside a common popup frame with a transparent
 * background, no title and a close image that dismisses it. The constructor builds the whole view
 * tree, so subclasses can reach the inflated layout through dialogContentView as soon as super
 * returns. onCreate only wires the close button when the dialog is first created.
 */
package com.syverio.base;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.ImageView;

import com.syverio.alarmrun.R;

public class BasePopupDialog extends Dialog {

	protected Context context;
	protected SharedPreferences pref;
	protected View dialogContentView;
	ViewStub stub;
	ImageView closeButton;

	public BasePopupDialog(Context _context, int _layout) {
		super(_context);
		context = _context;

		this.setCanceledOnTouchOutside(false);

		// set DialogTitle transparent
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// set Background transpaarent
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// requestWindowFeature has to come before this call; the platform rejects feature requests
		// once content is set.
		this.setContentView(R.layout.dialog_common_popup);

		stub = (ViewStub) findViewById(R.id.layout_stub);
		stub.setLayoutResource(_layout);
		// inflate replaces the stub with the given layout and returns that layout's root, which
		// subclasses use to find their own views.
		dialogContentView = stub.inflate();

		closeButton = (ImageView) findViewById(R.id.button_close);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
