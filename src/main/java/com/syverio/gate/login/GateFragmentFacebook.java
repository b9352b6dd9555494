package com.syverio.gate.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;

import java.util.List;

/**
 * Facebook login, used from the gate (installation true) and from GatePreferenceActivity
 * (installation false). That flag decides Back handling, resume behaviour and what happens after
 * login, as in GateFragmentTwitter.
 */
public class GateFragmentFacebook extends BaseFragment implements View.OnClickListener {

	Button btnFb;
	CPreference pref;
	View view;
	private boolean installation;
	protected Activity mActivity;

	public GateFragmentFacebook(boolean _status) {
		installation = _status;
	}

	/**
	 * The no-argument form leaves installation false, so it behaves as the menu version.
	 */
	public GateFragmentFacebook() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.gate_each_main, container, false);

		// From the menu, the gate title and comment texts are hidden.
		if (!installation) {
			TextView illustrationTitle = (TextView)view.findViewById(R.id.illustrationTitle);
			TextView splashComment = (TextView)view.findViewById(R.id.splashComment);
			illustrationTitle.setVisibility(View.INVISIBLE);
			splashComment.setVisibility(View.INVISIBLE);
		}

		view.findViewById(R.id.btnFb).setVisibility(View.VISIBLE);

		container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					if (installation) //for Gate login
						((GateActivity)getActivity()).backToHelp();
					else //for Navigation menu
						mActivity.finish();
					return true;
				}
				return false;
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = new CPreference(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		mSimpleFacebook = SimpleFacebook.getInstance(getActivity());
		btnFb = (Button)view.findViewById(R.id.btnFb);
		btnFb.setVisibility(View.VISIBLE);
		btnFb.setOnClickListener(this);

		// Already logged in: from the gate, continue without first-install handling; from the
		// menu, record the login type and the profile and close.
		if (mSimpleFacebook.isLogin()) {
			btnFb.setVisibility(View.INVISIBLE);
			if (installation)
				startAlarmRun(false);
			else {
				setLoginType();
				saveProfile();
				getActivity().finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnFb && !mSimpleFacebook.isLogin()) {
			mSimpleFacebook.login(onLoginListener);
		}
	}

	private OnLoginListener onLoginListener = new OnLoginListener() {
		@Override
		public void onLogin(String accessToken, List<Permission> acceptedPermissions,
				List<Permission> declinedPermissions) {
			setLoginType();
			saveProfile();

			if (installation) {
				// On first install, add the launcher shortcut and clear the install flag before
				// starting, so this branch runs only once.
				GateActivity gate = (GateActivity)getActivity();
				if (gate.getIfFirstInstall()) {
					gate.addShortcut(gate, "GateFragmentFacebook");
					gate.setFirstInstall(false);
					startAlarmRun(true);
				} else {
					startAlarmRun(false);
				}
			} else {
				getActivity().finish();
			}
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onException(Throwable throwable) {
			BaseApplication.toastAlarm("Auth exception : " + throwable.getMessage(), false);
		}

		@Override
		public void onFail(String reason) {
			BaseApplication.toastAlarm("Login Failed : " + reason, false);
		}
	};

	/**
	 * Saves the Facebook profile when it arrives. The application context is kept because the
	 * screen may have closed by then.
	 */
	private void saveProfile() {
		final Context appContext = mActivity.getApplicationContext();
		mSimpleFacebook.getProfile(new OnProfileListener() {
			@Override
			public void onComplete(Profile profile) {
				UserInfoData userData = new UserInfoData(appContext, profile.getName(),
						profile.getPicture(), null, null, UserInfoData.SNStype.Facebook);
				new UserUtils(appContext).saveUserProfile(userData);
			}
		});
	}

	/**
	 * Sets the per-type flag and overwrites the older single socialLoginType value. A sign-in here
	 * is already on the current Facebook login, so AlarmViewActivity's one-time migration leaves it.
	 */
	private void setLoginType() {
		pref.put("socialLoginTypeFacebook", true);
		pref.put("socialLoginType", "deprecated");
		pref.put("Facebook4Migrated", true);
	}
}
