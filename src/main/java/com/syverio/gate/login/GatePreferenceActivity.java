/*
 * Hosts one social login fragment chosen by the "index" intent extra, outside the first-run setup
 * flow. Each fragment it creates is built with false for setup mode, and the Weibo SSO result is
 * passed from this activity back to the Weibo fragment.
 */
package com.syverio.gate.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.base.BaseFragmentActivity;
import com.syverio.common.CPreference;

public class GatePreferenceActivity extends BaseFragmentActivity{

	public int id;
	public static Context mGatePreferenceActivityContext;
	Fragment currFragment;
	CPreference pref = new CPreference(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		// A missing extra gives 0, which selects Facebook.
		id = getIntent().getIntExtra("index", 0);

		setContentView(R.layout.preference_login_fragment);

		fragmentReplace(id); 
		
		mGatePreferenceActivityContext = this;
		
		if(!BaseApplication.isOnline()){
			BaseApplication.toastAlarm(getResources().getString(R.string.connectionFail),false);
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
	}

	public void fragmentReplace(int reqNewFragmentIndex){
		Fragment newFragment;
		newFragment = getFragment(reqNewFragmentIndex);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();

		// Replaces whatever fragment currently fills fragment_place.
		transaction.replace(R.id.fragment_place, newFragment);

		transaction.commit();
	}

	private Fragment getFragment(int idx){
		Fragment newFragment = null;

		// Index 0 is Facebook, 1 Twitter and 3 Weibo; any other index, including 2, yields null.
		switch (idx){
		case 0:
			newFragment = new GateFragmentFacebook(false);
			break;

		case 1:
			newFragment = new GateFragmentTwitter(false);
			break;
			
		case 3:
			newFragment = new GateFragmentWeibo(false);
			break;

		default:
			break;
		}

		// Remembered so onActivityResult knows which fragment to notify.
		currFragment = newFragment;
		
		return newFragment;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the Weibo fragment receives the result, since its SsoHandler needs it to complete
		// authorization.
		if (currFragment instanceof GateFragmentWeibo) {
			currFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
