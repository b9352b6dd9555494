/* Stand-in for the Kakao SDK's user profile of the signed-in account. */
package com.kakao;

public class UserProfile {

	private final long id;
	private final String nickname;
	private final String profileImagePath;

	UserProfile(long _id, String _nickname, String _profileImagePath) {
		id = _id;
		nickname = _nickname;
		profileImagePath = _profileImagePath;
	}

	public long getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getProfileImagePath() {
		return profileImagePath;
	}
}
