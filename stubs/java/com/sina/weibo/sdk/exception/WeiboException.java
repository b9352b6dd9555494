/* Stand-in for the Weibo SDK's exception: the message is the API's error JSON. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
