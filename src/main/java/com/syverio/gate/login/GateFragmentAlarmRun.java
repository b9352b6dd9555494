/*
 * Shows the AlarmRun account login inside GateActivity. onCreateView inflates the shared login
 * layout with only the AlarmRun button and makes Back return to the help pages. onResume starts
 * AlarmRun at once when the AlarmRun login flag is already set. Otherwise a click on first install
 * adds a shortcut, clears the install flag, records the login type and starts AlarmRun.
 */
package com.syverio.gate.login;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.base.BaseFragment;
import com.syverio.common.CPreference;

public class GateFragmentAlarmRun extends BaseFragment implements View.OnClickListener {

	private static final int TWITTER_LOGIN_REQUEST_CODE = 1;
	Button btnFb;
	Button btnTwitter;
	Button btnAlarmRun;
	CPreference pref;
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.gate_each_main, container, false);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		}
			
		view.findViewById(R.id.btnAlarmRun).setVisibility(View.VISIBLE);

		// The container must be focusable and focused to receive the Back key event.
		container.setFocusableInTouchMode(true);
		container.requestFocus();
		container.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {	
                // Only the key-down of Back is consumed; other keys return false and pass on.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    switch( keyCode )
                    {
                        case KeyEvent.KEYCODE_BACK:
                        	((GateActivity)getActivity()).backToHelp();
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
		// Uses the view stored in onCreateView, which runs before onResume.
		btnAlarmRun = (Button)view.findViewById(R.id.btnAlarmRun);
		btnAlarmRun.setVisibility(View.VISIBLE);
		btnAlarmRun.setOnClickListener(this);

		if (BaseApplication.getMultiLoginTypeBoolean("AlarmRun")){
			btnAlarmRun.setVisibility(View.INVISIBLE);
			// false marks this automatic path, unlike the click path's true.
			startAlarmRun(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
    
	 @Override
	    public void onClick(View v) {
	        switch (v.getId()) {
            case R.id.btnAlarmRun:
            	// Outside first install, a click does nothing.
            	if (((GateActivity)getActivity()).getIfFirstInstall()){
            		((GateActivity)getActivity()).addShortcut(getActivity(),"GateFragmentAlarmRun");
            		((GateActivity)getActivity()).setFirstInstall(false);
            		// The flag is stored before startAlarmRun, so a later onResume takes the
            		// automatic path.
            		setLoginType();
            		startAlarmRun(true);
            	}
            	break;
            default:
            	break;
	        }
	 }
	   
	 private void setLoginType() {
		 // "socialLoginTypeAlarmRun" is the flag checked under the name "AlarmRun" in onResume and
		 // in GateActivity's pager.
		 pref.put("socialLoginTypeAlarmRun", true);
		 pref.put("socialLoginType", "deprecated");
	 }
	
}
