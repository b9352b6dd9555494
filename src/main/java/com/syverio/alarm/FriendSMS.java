package com.syverio.alarm;

import java.io.Serializable;

/**
 * A friend of one alarm who gets the failure message by SMS. Kept in the Alarm, so it travels
 * with it.
 */
public class FriendSMS implements Serializable {
	private String mobile;

	public FriendSMS(String mobile) {
		this.mobile = mobile;
	}

	public String getSMSFriendMobile() {
		return mobile;
	}
}
