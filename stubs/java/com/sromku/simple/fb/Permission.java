/* Stand-in for the SimpleFacebook SDK's permissions: those the app asks for. */
package com.sromku.simple.fb;

public enum Permission {
	USER_ABOUT_ME, USER_POSTS, PUBLISH_ACTION
}
