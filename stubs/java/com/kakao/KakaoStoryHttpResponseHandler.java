/* Stand-in for the Kakao SDK's KakaoStory response handler: one outcome per request. */
package com.kakao;

public abstract class KakaoStoryHttpResponseHandler<T> {

	protected abstract void onHttpSuccess(T result);

	protected abstract void onHttpSessionClosedFailure(APIErrorResult errorResult);

	/** The signed-in account has no KakaoStory; every local account has one. */
	protected abstract void onNotKakaoStoryUser();

	protected abstract void onFailure(APIErrorResult errorResult);
}
