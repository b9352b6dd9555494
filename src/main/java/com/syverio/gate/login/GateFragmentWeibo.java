/*
 * Drives Weibo sign-in inside a login screen, either during first-run setup or from a
 * settings-style host. onAttach keeps the host activity, onCreate opens preferences, onCreateView
 * builds the SDK auth objects and back-key handling, and onResume skips login when a saved token
 * is still valid. A button click starts SSO authorization, and the host forwards the activity
 * result to the SSO handler. The auth listener then saves the token, records the login type, moves
 * the host on and requests the user's profile, which the request listener stores as local user
 * info.
 */
package com.syverio.gate.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.base.BaseFragment;
import com.syverio.common.CPreference;
import com.syverio.core.user.data.UserInfoData;
import com.syverio.core.user.data.UserUtils;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

public class GateFragmentWeibo extends BaseFragment implements View.OnClickListener {

	protected Activity context;
	View view;
	/**
	 * True means the fragment sits in GateActivity during setup, false means
	 * GatePreferenceActivity; the casts in the back-key and auth code rely on this matching the
	 * real host.
	 */
	private boolean installation;
	Button btnWeibo;
	private AuthInfo mAuthInfo;
	private Oauth2AccessToken mAccessToken;
	private SsoHandler mSsoHandler;
	CPreference pref;
	private UsersAPI mUsersAPI;

	private static final String TAG = "weibosdk";
	private static final int TWITTER_LOGIN_REQUEST_CODE = 1;

	/**
	 * Receives the profile JSON from UsersAPI.show; an empty response, or one User.parse cannot
	 * read, leaves the stored profile unchanged.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				if (user != null) {
					// Only the name and large avatar are kept; the two nulls leave the other
					// profile fields empty, and the record is tagged as a Weibo account.
					UserInfoData userData = new UserInfoData(context, user.name,
							user.avatar_hd, null, null,
							UserInfoData.SNStype.Weibo);
					UserUtils userUtil = new UserUtils(context);
					userUtil.saveUserProfile(userData);
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			ErrorInfo.parse(e.getMessage());
		}
	};

	public GateFragmentWeibo(boolean _status) {
		installation = _status;
	}

	/**
	 * The form the system uses when it recreates the fragment; installation stays false, as in
	 * the menu version.
	 */
	public GateFragmentWeibo() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.gate_each_main, container, false);

		// Outside setup the title and comment are hidden so only the login button shows.
		if (!installation) {
			TextView illustrationTitle = (TextView) view
					.findViewById(R.id.illustrationTitle);
			TextView splashComment = (TextView) view
					.findViewById(R.id.splashComment);

			illustrationTitle.setVisibility(View.INVISIBLE);
			splashComment.setVisibility(View.INVISIBLE);
		}
		view.findViewById(R.id.btnWeibo).setVisibility(View.VISIBLE);

		mAuthInfo = new AuthInfo(context, "YOUR_WEIBO_APP_KEY",
				"http://redirect.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write,upload_url_text");
		// The handler must exist before a click and before onActivityResult, which checks it for
		// null.
		mSsoHandler = new SsoHandler(context, mAuthInfo);

		// The container has to be focusable and focused for its key listener to receive the back
		// key.
		container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean returnValue = false;
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						// Back goes to the help screen during setup, otherwise it closes the host;
						// returning true consumes the event so the activity does not handle it
						// too.
						if (installation) {
							((GateActivity) context).backToHelp();
						} else {
							context.finish();
						}
						returnValue = true;
					}
				}
				return returnValue;
			}
		});
		return view;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = new CPreference(context);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		btnWeibo = (Button) view.findViewById(R.id.btnWeibo);
		btnWeibo.setVisibility(View.VISIBLE);
		btnWeibo.setOnClickListener(this);

		// A token saved by an earlier login counts as a finished login here.
		mAccessToken = AccessTokenKeeper.readAccessToken(context);

		// With a valid token the button is hidden, and either setup continues through
		// startAlarmRun(false) or the host closes after the login type is recorded.
		if (mAccessToken.isSessionValid()) {
			btnWeibo.setVisibility(View.INVISIBLE);

			if (installation) {
				startAlarmRun(false);
			} else {
				setLoginType();
				context.finish();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.btnWeibo:

			// The result arrives at AuthListener, either directly or after the host passes it
			// through onActivityResult.
			mSsoHandler.authorize(new AuthListener());

			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			// Lets the handler finish authorization and call AuthListener; GatePreferenceActivity
			// forwards its results here.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(context, mAccessToken);
				setLoginType();

				if (installation) {
					// Only on the first install are the shortcut added, the flag cleared and
					// startAlarmRun(true) called; later setup logins do nothing more here.
					if (((GateActivity) getActivity()).getIfFirstInstall()) {
						((GateActivity) getActivity()).addShortcut(
								getActivity(), "GateFragmentWeibo");

						((GateActivity) getActivity()).setFirstInstall(false);
						startAlarmRun(true);
					}

				} else {
					((GatePreferenceActivity) getActivity()).finish();
				}

				// finish() does not stop this method, so the profile request still goes out after
				// the host is closed; the uid must parse as a long or parseLong throws.
				mUsersAPI = new UsersAPI(context, "YOUR_WEIBO_APP_KEY",
						mAccessToken);
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);

			} else {
				// An invalid token leaves nothing saved; any code the SDK returned is appended to
				// the toast.
				String code = values.getString("code");
				String message = "Login Failed";
				if (!TextUtils.isEmpty(code)) {
					message += ("\nObtained the code: " + code);
				}
				BaseApplication.toastAlarm(message, false);
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboException e) {
			BaseApplication.toastAlarm("Auth exception : " + e.getMessage(),
					false);
		}
	}

	/**
	 * Marks Weibo as the current and a previously used social login; onResume and AuthListener
	 * both call this before leaving.
	 */
	private void setLoginType() {
		pref.put("socialLoginTypeWeibo", true);

		pref.put("socialLoginTypeWeiboHaveBeenLoggedIn", true);

		pref.put("socialLoginType", "deprecated");
	}
}
