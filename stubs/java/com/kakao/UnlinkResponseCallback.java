/* Stand-in for the Kakao SDK's unlink callback: onSuccess gets the unlinked user's id. */
package com.kakao;

public abstract class UnlinkResponseCallback {

	protected abstract void onSuccess(long userId);

	protected void onSessionClosedFailure(APIErrorResult errorResult) {
	}

	protected void onFailure(APIErrorResult errorResult) {
	}
}
