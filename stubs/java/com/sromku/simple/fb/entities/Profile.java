/* Stand-in for the SimpleFacebook SDK's user profile: the signed-in account's id, name and picture. */
package com.sromku.simple.fb.entities;

public class Profile {

	private final String id;
	private final String name;
	private final String picture;

	public Profile(String _id, String _name, String _picture) {
		id = _id;
		name = _name;
		picture = _picture;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPicture() {
		return picture;
	}
}
