/* Stand-in for the Kakao SDK's profile request callback: failures are ignored unless overridden. */
package com.kakao;

public abstract class MeResponseCallback {

	protected abstract void onSuccess(UserProfile userProfile);

	protected void onNotSignedUp() {
	}

	protected void onSessionClosedFailure(APIErrorResult errorResult) {
	}

	protected void onFailure(APIErrorResult errorResult) {
	}
}
