/* Stand-in for the Kakao SDK's API error: the request that failed and why. */
package com.kakao;

public class APIErrorResult {

	private final String requestURL;
	private final String errorMessage;

	public APIErrorResult(String _requestURL, String _errorMessage) {
		requestURL = _requestURL;
		errorMessage = _errorMessage;
	}

	@Override
	public String toString() {
		return "APIErrorResult{requestURL=" + requestURL + ", errorMessage=" + errorMessage + "}";
	}
}
