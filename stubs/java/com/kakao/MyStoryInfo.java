/* Stand-in for the Kakao SDK's posted story: its id. */
package com.kakao;

public class MyStoryInfo {

	private final String id;

	MyStoryInfo(String _id) {
		id = _id;
	}

	public String getId() {
		return id;
	}
}
