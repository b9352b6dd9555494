/*
 * Runs the login gate. onCreate installs the pager, compares an encrypted hash key with a stored
 * constant and calls HashKeyCRC's crash on mismatch, warns when offline, and fills the splash logo
 * and owner name from preferences. The pager shows either the login fragment for the stored login
 * flag or, on first install, two help pages and a chooser. fragmentReplace swaps a login fragment
 * into a container over the pager, and backToHelp shows the pager again. The "install" preference,
 * cleared by the login fragments through setFirstInstall(false), decides which of these flows
 * runs.
 */
package com.syverio.gate.login;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.syverio.alarm.dialog.InvitationSMSDialog;
import com.syverio.alarm.kakao.kakaostory.KakaoStoryLoginActivity;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.base.BaseFragmentActivity;
import com.syverio.common.ButtonHighlighterOnTouchListener;
import com.syverio.common.CPreference;
import com.syverio.common.Encryption;
import com.syverio.common.HashKeyCRC;
import com.syverio.mikhaellopez.circularimageview.CircularImageView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;

public class GateActivity extends BaseFragmentActivity{
	private PagerAdapter mPagerAdapter;
	private ViewPager mViewPager;
	public boolean alarmBeepInitiated = false;
	/**
	 * Set to this in onCreate, so it refers to the most recently created GateActivity.
	 */
	public static Context mGateActivityContext;
	
	/**
	 * Created during construction, before onCreate; this class only reads or writes it from
	 * onCreate onward.
	 */
	CPreference pref = new CPreference(this);
	
	private Fragment currFragment;

	/**
	 * Makes the first back press show the invitation dialog and every later one finish the
	 * activity.
	 */
	private boolean ifShownInvitationSMSDialog = false;

	final String MEDIA_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/";
		
	private String mp3Pattern = ".mp3";
	private transient InvitationSMSDialog invitationSMSDialog;

	public void onCreate(Bundle savedInstanceState) {			
			super.onCreate(savedInstanceState);
			Fabric.with(this, new Crashlytics());
			setContentView(R.layout.gatemain_fragmentpager);
			
			mGateActivityContext = this;
			BaseApplication.migrationSNSloginPreference(); //set SNS login when user is old version
			
			mViewPager = (ViewPager) findViewById(R.id.pager);
			// getItem reads getIfFirstInstall, so the pages depend on the "install" preference at
			// the moment each page is built.
			mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
			mViewPager.setAdapter(mPagerAdapter);

			//check if code is modified
			Encryption e = Encryption.getDefault("Key", "Salt",new byte[16]);
			String redundancyCheckString = e.encryptOrNull(HashKeyCRC.getInstance(this).getHashkey().replace("\n", ""));
			
			String originalHash = "Kg2LWJPmCTiBQsfy8sExVkH2h/ORkZr0vBL5rN99ebc=";
			// Newlines are removed from the encrypted text, as they were from the input, so line
			// breaks cannot change the exact string comparison below.
			redundancyCheckString = redundancyCheckString.replace("\n", "");

			//compare two hash keys
			if (!redundancyCheckString.equals(originalHash)){

				// Any difference, even one character, takes this path.
				HashKeyCRC.getInstance(this).crash();
			}
			
			//	check network availability
			if (!BaseApplication.isOnline())
				BaseApplication.toastAlarm(getResources().getString(R.string.connectionFail), false);
			
			//CUSTOMIZE "AlarmRun" logo and setup initial splash screen.
			TextView tv_user = (TextView)findViewById(R.id.splashComment) ; 
	        // Falls back to "AlarmRun" when no owner name is stored.
	        String userLogoOwner = pref.get("userLogoOwner", "AlarmRun");
	        tv_user.setText(userLogoOwner);
	        
	        initImageLoader(this);
	        String splashUserLogoURL = pref.get("userLogoImageURL", "empty");
	        CircularImageView sponsorLogo = (CircularImageView)findViewById(R.id.splashLogo) ;
	        // imageLoaderUniverse and options are not declared in this class, and initImageLoader
	        // runs first on the line above.
	        imageLoaderUniverse.displayImage(splashUserLogoURL,sponsorLogo, options, new SimpleImageLoadingListener(){
	        	@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        		// The highlight listener is attached only after a successful load, so a logo
	        		// that fails to load gets none.
	        		view.setOnTouchListener(new ButtonHighlighterOnTouchListener((CircularImageView)view));
	        	}
	        });
	}

	
	protected void onResume(){
		super.onResume();
		// Runs on every resume, not only on first start.
		callAlarmScheduleService(); //register Alarm services whenever app is opened.
			
		//KakaoStory : if already logged in with KakaoStory, open KakaoStory login and close this screen
		if (BaseApplication.getMultiLoginTypeBoolean("KakaoStory")){
			// finish() follows so that Back from KakaoStory login does not return to this screen.
			Intent kakaoLogin = new Intent(GateActivity.this,KakaoStoryLoginActivity.class);
			kakaoLogin.putExtra("installation", true);
			startActivity(kakaoLogin);
			finish();
		}
	}	
	
	/**
	 * 
	 * @param reqNewFragmentIndex
	 * 1=Facebook, 2=Twitter, 3=Weibo, 4=AlarmRun
	 */
	public void fragmentReplace(int reqNewFragmentIndex) {
		  
		 //// Create new fragment and transaction 
		findViewById(R.id.pager).setVisibility(View.INVISIBLE);
		// backToHelp undoes only these two visibility changes; the splash views hidden below stay
		// hidden.
		findViewById(R.id.fragmentLogin).setVisibility(View.VISIBLE);

		// getFragment returns null for any index outside 1 to 4.
		Fragment newFragment = getFragment(reqNewFragmentIndex);

		findViewById(R.id.splashLogo).setVisibility(View.GONE);
		findViewById(R.id.splashTitle).setVisibility(View.GONE);
		findViewById(R.id.splashComment).setVisibility(View.GONE);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		 
		// Replace whatever is in the fragment_container view with this fragment, 
		 transaction.replace(R.id.fragmentLogin, newFragment);
		    
		// Commit the transaction
		 transaction.commit();
	}

	private Fragment getFragment(int idx) {
	    Fragment newFragment = null;
	
	    switch (idx) {
	    case 1:
	        newFragment = new GateFragmentFacebook(true);
	        break;
	    case 2:
	        newFragment = new GateFragmentTwitter(true);
	        break;
	    case 3:
	        newFragment = new GateFragmentWeibo(true);
	        break;
	    case 4:
	        newFragment = new GateFragmentAlarmRun();
	        break;
	        
	    }
		// Remembered so onActivityResult can pass results to a Weibo fragment.
		currFragment = newFragment;
	    return newFragment;
	}
	
	public void backToHelp() {
		// Shows the pager again under the login container; this does not remove the replaced
		// fragment.
		findViewById(R.id.pager).setVisibility(View.VISIBLE);
		findViewById(R.id.fragmentLogin).setVisibility(View.INVISIBLE);
	}


    private class PagerAdapter extends FragmentPagerAdapter {

    	public PagerAdapter(FragmentManager fm) {
    		super(fm);
    	}

		@Override
		public int getCount() {
			// Three positions. On first install, 0 and 1 are help pages and 2 is the chooser.
			// Otherwise every position gets the same kind of login fragment, or null when no login
			// flag is set.
			return 3;
	    }

		@Override
		public android.support.v4.app.Fragment getItem(int position) {   
			Fragment ft = null;
			// The order of checks sets priority: if the Facebook and Twitter flags are both true,
			// Facebook is chosen.
			if (!getIfFirstInstall()) {
				if (BaseApplication.getMultiLoginTypeBoolean("Facebook")){
	        		ft = new GateFragmentFacebook(true);
	        	}
	        	else if (BaseApplication.getMultiLoginTypeBoolean("Twitter")){
	        		ft = new GateFragmentTwitter(true);
	        	}
	        	else if (BaseApplication.getMultiLoginTypeBoolean("Weibo")){
	        		ft = new GateFragmentWeibo(true);
	        	}
	        	else if (BaseApplication.getMultiLoginTypeBoolean("AlarmRun")){
	        		ft = new GateFragmentAlarmRun();
	        	}
			}
			else {
				//first install : help pages, then the login choices
				if (position<2) {
	    			// Hides the login container while help pages are built.
	    			findViewById(R.id.fragmentLogin).setVisibility(View.INVISIBLE);
				    ft = GateHelpPageFragment.create(position);
				}
				else
					ft = new GateFragmentAssorted();
			}
	        return ft;
		}
    }


    public boolean getIfFirstInstall() {
        // Defaults to true, so a device with no stored value counts as a first install until a
        // login fragment stores false.
        boolean ret = pref.get("install", true);
        return ret;
    }

    public void setFirstInstall(boolean flag) {
        pref.put("install", flag);
    }

    public void addShortcut(Context context, String FragmentName) {
        Intent shortcutIntent = new Intent();
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The login fragments pass their own class names, e.g. "GateFragmentTwitter" gives
        // "com.syverio.gate.login.GateFragmentTwitter".
        shortcutIntent.setClassName(context, "com.syverio.gate.login."+FragmentName);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
        Intent sendIntent = new Intent();
        sendIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        // Asks the launcher not to add a second shortcut if one exists.
        sendIntent.putExtra("duplicate", false);
        sendIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(sendIntent);

    }
    
	/**
	 * Lists the audio files known to the media store on external storage.
	 */
	public ArrayList<HashMap<String, String>> getSDCardAudioFiles() {
		ArrayList<HashMap<String, String>> audioFilesList = new ArrayList<HashMap<String, String>>();
		// Asks for two columns of every external audio row, with no filter and no sort order.
		Cursor mCursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DATA }, null,
				null, null);
		mCursor.getCount();
		
		// Each row becomes a map with the keys "FileName" and "FilePath"; an empty store gives an
		// empty list.
		while (mCursor.moveToNext()) {
			HashMap<String, String> audioFileMap = new HashMap<String, String>();
			audioFileMap.put("FileName",mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)));
			audioFileMap.put("FilePath",mCursor.getString(mCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
			audioFilesList.add(audioFileMap);
		}
		mCursor.close();
		
		return audioFilesList;
	}

	/**
	 * Only stores and returns the flag; nothing else in this class reads it.
	 */
	public boolean checkifAlarmBeepInit() {
		return alarmBeepInitiated;
	}
	public void setAlarmBeepInit(boolean initiated) {
		alarmBeepInitiated = initiated;
	}

	@Override
	public void onBackPressed() {

		// The flag is set before show(), so the next back press finishes the activity even if the
		// dialog was dismissed.
		if (!ifShownInvitationSMSDialog) {
			
			invitationSMSDialog = new InvitationSMSDialog(this, "GateActivity");
			invitationSMSDialog.getWindow().setBackgroundDrawable(
				    new ColorDrawable(android.graphics.Color.TRANSPARENT));
			ifShownInvitationSMSDialog = true;
			invitationSMSDialog.show();
		}
		else
			finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){ 
		super.onActivityResult(requestCode, resultCode, data); 
		// Only a Weibo fragment gets the result forwarded from here.
		if(currFragment instanceof GateFragmentWeibo) {
			currFragment.onActivityResult(requestCode, resultCode, data); //forward the weibo authorize callback
		}
	}
	
}
