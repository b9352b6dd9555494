/* Stand-in for the Kakao SDK's session exception. */
package com.kakao.exception;

public class KakaoException extends Exception {

	public KakaoException(String message) {
		super(message);
	}
}
