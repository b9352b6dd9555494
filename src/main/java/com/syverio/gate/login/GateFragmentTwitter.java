/*
 * Twitter login screen with two modes set by the constructor flag: installation inside
 * GateActivity, or otherwise hosted by another activity. onResume handles an existing login by
 * starting AlarmRun or by recording the login type and closing the host. A click starts
 * T4JTwitterLoginActivity for a result, using the consumer key and secret from resources.
 * onActivityResult records the login type, saves the profile from the returned extras, then on
 * first install adds a shortcut, clears the install flag and starts AlarmRun, or finishes a
 * non-installation host.
 */
package com.syverio.gate.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syverio.alarmrun.R;
import com.syverio.base.BaseFragment;
import com.syverio.common.CPreference;
import com.syverio.core.user.data.UserInfoData;
import com.syverio.core.user.data.UserUtils;
import com.telrilia.t4jtwitterlogin.T4JTwitterFunctions;
import com.telrilia.t4jtwitterlogin.T4JTwitterLoginActivity;

public class GateFragmentTwitter extends BaseFragment implements View.OnClickListener {

	private static final int TWITTER_LOGIN_REQUEST_CODE = 1;

	Button btnFb;
	Button btnTwitter;
	CPreference pref;
	View view;
	/**
	 * Stays false when the no-argument constructor is used, which the framework uses when it
	 * recreates a fragment, so a recreated instance runs in non-installation mode.
	 */
	private boolean installation;
	/**
	 * Saved in onAttach so the Back handler can finish the host in non-installation mode.
	 */
	protected Activity mActivity;
	

	public GateFragmentTwitter(boolean _status) {
		installation = _status;
	}

	public GateFragmentTwitter() {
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
		
		// Outside installation mode the title and comment texts are hidden.
		if (!installation) {
			TextView illustrationTitle = (TextView)view.findViewById(R.id.illustrationTitle);
			TextView splashComment = (TextView)view.findViewById(R.id.splashComment);
			illustrationTitle.setVisibility(View.INVISIBLE);
			splashComment.setVisibility(View.INVISIBLE);
		}
		
		view.findViewById(R.id.btnTwitter).setVisibility(View.VISIBLE);

		container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {	
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        case KeyEvent.KEYCODE_BACK:
                        	// Installation mode returns to GateActivity's help pages; otherwise
                        	// Back closes the host activity.
                        	if (installation) //for Gate login
                        		((GateActivity)getActivity()).backToHelp();
                        	else //for Navigation menu
                        		mActivity.finish();
                        	return true;
                    }
                }

                return false;
            }
        } );
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = new CPreference(getActivity());
	}
	
	 @Override
	    public void onStart() {
		 super.onStart();

	 }
	 
	@Override
	public void onResume() {
		super.onResume();
		btnTwitter = (Button)view.findViewById(R.id.btnTwitter);
		btnTwitter.setVisibility(View.VISIBLE);
		btnTwitter.setOnClickListener(this);

		if (T4JTwitterFunctions.isTwitterLoggedin(getActivity())) {
			btnTwitter.setVisibility(View.INVISIBLE);
			// In installation mode this starts AlarmRun without adding a shortcut or changing the
			// install flag.
			if (installation)
				startAlarmRun(false);
			else {
				setLoginType();
				getActivity().finish();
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
		case R.id.btnTwitter:

			// When already connected, a click does nothing.
			if (!T4JTwitterLoginActivity.isConnected(getActivity())) {
				Intent twitterLoginIntent = new Intent(getActivity(),
						T4JTwitterLoginActivity.class);
				twitterLoginIntent.putExtra("twitter_consumer_key", getActivity()
						.getResources().getString(R.string.twitter_consumer_key));
				twitterLoginIntent.putExtra("twitter_consumer_secret", getActivity()
						.getResources().getString(R.string.twitter_consumer_secret));
				// Sent from the fragment, so the result comes back to this fragment's
				// onActivityResult.
				startActivityForResult(twitterLoginIntent,
						TWITTER_LOGIN_REQUEST_CODE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

			// Both codes must be 1, so any other result, such as RESULT_OK (-1) or RESULT_CANCELED
			// (0), is ignored.
			if (requestCode == TWITTER_LOGIN_REQUEST_CODE && resultCode == TWITTER_LOGIN_REQUEST_CODE) {
				setLoginType();
				
				// Only the "userName" and "userPic" extras are read; the two remaining profile
				// fields are passed as null.
				UserInfoData userData = new UserInfoData(mActivity, data.getStringExtra("userName"),data.getStringExtra("userPic"),null,null,UserInfoData.SNStype.Twitter);
		        UserUtils userUtil = new UserUtils(mActivity);
		        userUtil.saveUserProfile(userData);

				if (installation) {
			    	// In installation mode, if the install flag is already false, nothing more
			    	// happens here.
			    	if (((GateActivity)getActivity()).getIfFirstInstall()){
			    		((GateActivity)getActivity()).addShortcut(getActivity(),"GateFragmentTwitter");
						((GateActivity)getActivity()).setFirstInstall(false);
						startAlarmRun(true);
					}
				}
				else{ 
					((GatePreferenceActivity)getActivity()).finish();
				}
			}
	}

	private void setLoginType() {
		 // "socialLoginTypeTwitter" is the flag that GateActivity's pager checks under the name
		 // "Twitter".
		 pref.put("socialLoginTypeTwitter", true);
		 pref.put("socialLoginType", "deprecated");
	}
	
}
