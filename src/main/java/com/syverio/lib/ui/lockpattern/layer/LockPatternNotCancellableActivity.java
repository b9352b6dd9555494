package com.syverio.lib.ui.lockpattern.layer;

import android.view.KeyEvent;

import group.pals.android.lib.ui.lockpattern.LockPatternActivity;

/**
 * Pattern screen of a ringing alarm: Back does not cancel it, so the alarm ends only with a right
 * pattern or after the failed tries.
 */
public class LockPatternNotCancellableActivity extends LockPatternActivity {

	@Override
	public void onBackPressed() {
		// ignored
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
