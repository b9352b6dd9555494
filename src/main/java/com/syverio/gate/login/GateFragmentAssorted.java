/*
 * Shows every login option and a privacy link. Facebook, Twitter, Weibo and AlarmRun ask
 * GateActivity.fragmentReplace for fragments 1 to 4, KakaoStory starts its own login activity, and
 * see_detail opens the privacy page in a browser, chosen by language.
 */
package com.syverio.gate.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syverio.alarm.kakao.kakaostory.KakaoStoryLoginActivity;
import com.syverio.alarmrun.R;

import java.util.Locale;

public class GateFragmentAssorted extends Fragment implements View.OnClickListener {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.gate_assorted_main, container, false);
		
		// Each control is made visible here, whatever its layout default, and routed to onClick.
		Button btnFb = (Button)view.findViewById(R.id.btnFb);
		btnFb.setVisibility(View.VISIBLE);
		btnFb.setOnClickListener(this);
		
		Button btnTwitter = (Button)view.findViewById(R.id.btnTwitter);
		btnTwitter.setVisibility(View.VISIBLE);
		btnTwitter.setOnClickListener(this);

		Button btnWeibo = (Button)view.findViewById(R.id.btnWeibo);
		btnWeibo.setVisibility(View.VISIBLE);
		btnWeibo.setOnClickListener(this);

		Button btnAlarmRun = (Button)view.findViewById(R.id.btnAlarmRun);
		btnAlarmRun.setVisibility(View.VISIBLE);
		btnAlarmRun.setOnClickListener(this);
		
		Button btnKakaoStory = (Button)view.findViewById(R.id.btnKakaoStory);
		btnKakaoStory.setVisibility(View.VISIBLE);
		btnKakaoStory.setOnClickListener(this);
		
		TextView see_detail = (TextView)view.findViewById(R.id.see_detail);
		see_detail.setVisibility(View.VISIBLE);
		see_detail.setOnClickListener(this);
		
		LinearLayout ll_privacy = (LinearLayout)view.findViewById(R.id.privacy_layout);
		ll_privacy.setVisibility(View.VISIBLE);
		
		return view;
	}

	@Override
	    public void onClick(View v) {
	        switch (v.getId()) {
            case R.id.btnFb:
            	((GateActivity)getActivity()).fragmentReplace(1);
            	break;
            case R.id.btnTwitter:
            	((GateActivity)getActivity()).fragmentReplace(2);
            	break;
            case R.id.btnWeibo:
            	((GateActivity)getActivity()).fragmentReplace(3);
            	break;
            case R.id.btnKakaoStory:
            	// The "installation" extra is true here, as in GateActivity.onResume when it
            	// reopens KakaoStory login.
            	Intent kakaologin = new Intent(super.getActivity(),KakaoStoryLoginActivity.class);
    			kakaologin.putExtra("installation", true);
    			startActivity(kakaologin);
    			// Passing 0 and 0 turns off the transition animation.
    			getActivity().overridePendingTransition(0, 0);
            	break;
            case R.id.btnAlarmRun:
            	((GateActivity)getActivity()).fragmentReplace(4);
            	break;
            case R.id.see_detail:
            	Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.addCategory(android.content.Intent.CATEGORY_BROWSABLE);
                // Compares only the language code, e.g. a ko_KR locale gives "ko" and gets the
                // Korean page; every other language gets the English page.
                if (Locale.getDefault().getLanguage().equals("ko"))
                	intent.setData(Uri.parse("https://docs.example/static_file_collection/privacy_agreement/alarmrun.html"));
                else
                	intent.setData(Uri.parse("https://docs.example/static_file_collection/privacy_agreement/privacy_agreement_eng.html"));
                startActivity(intent);
                break;
            default:
            	break;
	        }
	 }
	   
}
