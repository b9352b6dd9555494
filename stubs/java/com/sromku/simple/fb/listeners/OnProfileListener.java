/* Stand-in for the SimpleFacebook SDK's profile listener: failures are ignored unless overridden. */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener {

	public abstract void onComplete(Profile profile);

	public void onException(Throwable throwable) {
	}

	public void onFail(String reason) {
	}
}
