/*
 * Shows the stored user profile's picture, sign-in network and name, or placeholder texts when no
 * profile is stored.
 */
package com.syverio.aux.help;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.syverio.alarmrun.R;
import com.syverio.base.BaseActivity;
import com.syverio.core.user.data.UserInfoData;
import com.syverio.core.user.data.UserUtils;

public class ProfileDetail extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_page);
		ImageView ivUserPic = (ImageView) findViewById(R.id.splashLogo);
		TextView tvUserLogin = (TextView) findViewById(R.id.illustrationTitle);
		TextView tvUserName = (TextView) findViewById(R.id.splashComment);
		
		UserUtils userUtil = new UserUtils(this);
		UserInfoData userInfo = userUtil.getUserProfile();
		// A null profile gets the skipped sign-in texts, and the picture view keeps whatever the
		// layout sets.
		if (userInfo != null) {
			imageLoaderUniverse.displayImage(userInfo.getUserPic(), ivUserPic, options);
			tvUserLogin.setText(userInfo.getUserSNS().toString());
			tvUserName.setText(userInfo.getUserName());
		} else {
			tvUserLogin.setText("Skipped Sign in");
			tvUserName.setText("(╯︵╰,)");
		}
	}

}
