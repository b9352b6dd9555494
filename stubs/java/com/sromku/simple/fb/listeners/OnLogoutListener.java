/* Stand-in for the SimpleFacebook SDK's logout listener. */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {

	void onLogout();
}
