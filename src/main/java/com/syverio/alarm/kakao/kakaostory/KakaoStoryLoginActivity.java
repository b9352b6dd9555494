package com.syverio.alarm.kakao.kakaostory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kakao.APIErrorResult;
import com.kakao.MeResponseCallback;
import com.kakao.Session;
import com.kakao.SessionCallback;
import com.kakao.UserManagement;
import com.kakao.UserProfile;
import com.kakao.exception.KakaoException;
import com.syverio.alarm.AlarmViewActivity;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.common.CPreference;
import com.syverio.core.user.data.UserInfoData;
import com.syverio.core.user.data.UserUtils;

/**
 * KakaoStory login. With extra "installation" true (from the gate) a login opens the alarm list,
 * at once when the session is already open; with false (from MultiLoginDialog) it just closes.
 */
public class KakaoStoryLoginActivity extends Activity implements View.OnClickListener {

	private boolean installation;
	private CPreference pref;
	private Button btnKakaoStory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		installation = getIntent().getBooleanExtra("installation", false);
		pref = new CPreference(this);

		// Already signed in: record the login type and go on without a screen.
		if (Session.getCurrentSession().isOpened()) {
			setLoginType();
			proceed();
			return;
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setBackgroundColor(Color.parseColor("#17806d"));
		ImageView logo = new ImageView(this);
		logo.setImageResource(R.drawable.kkaostory);
		root.addView(logo);
		btnKakaoStory = new Button(this);
		btnKakaoStory.setText("Sign in with KakaoStory");
		btnKakaoStory.setOnClickListener(this);
		root.addView(btnKakaoStory);
		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		Session.getCurrentSession().open(sessionCallback);
	}

	private final SessionCallback sessionCallback = new SessionCallback() {
		@Override
		public void onSessionOpened() {
			setLoginType();
			// The profile is saved before leaving; a failed request leaves it unsaved.
			UserManagement.requestMe(new MeResponseCallback() {
				@Override
				protected void onSuccess(UserProfile userProfile) {
					UserInfoData userData = new UserInfoData(KakaoStoryLoginActivity.this,
							userProfile.getNickname(), userProfile.getProfileImagePath(), null, null,
							UserInfoData.SNStype.Kakaostory);
					new UserUtils(KakaoStoryLoginActivity.this).saveUserProfile(userData);
					proceed();
				}

				@Override
				protected void onNotSignedUp() {
					proceed();
				}

				@Override
				protected void onSessionClosedFailure(APIErrorResult errorResult) {
					proceed();
				}

				@Override
				protected void onFailure(APIErrorResult errorResult) {
					proceed();
				}
			});
		}

		@Override
		public void onSessionClosed(KakaoException exception) {
			BaseApplication.toastAlarm("Login Failed", false);
		}
	};

	/**
	 * From the gate: clears the first-install flag and opens the alarm list as the only screen
	 * of the task, so Back does not return to the gate. Otherwise closes.
	 */
	private void proceed() {
		if (installation) {
			pref.put("install", false);
			Intent i = new Intent(this, AlarmViewActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
		}
		finish();
	}

	/**
	 * Sets the per-type flag and overwrites the older single socialLoginType value.
	 */
	private void setLoginType() {
		pref.put("socialLoginTypeKakaoStory", true);
		pref.put("socialLoginType", "deprecated");
	}
}
