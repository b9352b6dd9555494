/* Stand-in for the Kakao SDK's exception for invalid request parameters. */
package com.kakao;

public class KakaoParameterException extends Exception {

	public KakaoParameterException(String message) {
		super(message);
	}
}
