/*
 * Fetches the login-time notice JSON from the server and applies it. logIn sends the request
 * tagged 65211, and the handler then either shows a blocking under-check dialog, sends the user to
 * the store when the installed version is older than the recommended one, or copies many config
 * fields into preferences and global app state. Version comparison pads each dot-separated part so
 * plain string ordering works. A static flag, shared by all instances, records whether a
 * permission request is in progress.
 */
package com.syverio.gate.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.syverio.alarm.connect.AsyncHttpReqestLib;
import com.syverio.alarmrun.R;
import com.syverio.base.BaseApplication;
import com.syverio.common.CPreference;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginNoticeLoading {
	
	protected AsyncHttpReqestLib client;
	Activity context;
	CPreference pref;
	
	/**
	 * Static, so every instance reads and writes the same value.
	 */
	private static boolean inPermissionRequest = false;
	
	public static final String SHARE_IMAGE_JOIN_US = "ShareImageJoinUs";
	public static final String RECOMMEND_VERSION = "recommendedAppVersion";
	public static final String DOWNLOAD_LINK = "downloadURL";
	
	/**
	 * The parsed response JSONObject arrives in msg.obj.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				break;
				
			}
			// 65211 is the code logIn passes, so only that response is processed.
			if (msg.what == 65211) {
				
				// A missing key throws and leaves this null, which skips the version check below.
				String RecommendedAppVer = null;
				try {
					RecommendedAppVer = ((JSONObject) msg.obj).getString("recommendedAppVersion");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				String undercheck = null;
				try {
					undercheck = ((JSONObject) msg.obj).getString("undercheck");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				
				// Under check takes priority: a dialog is shown and no config is stored.
				if("Y".equals(undercheck)){
					
					try {
						showUnderCheck(((JSONObject) msg.obj).getString("undercheckmessage"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					
					String installedVersion = getInstalledApplicationVersion();
					
					// For example, installed 1.2.9 against recommended 1.2.10 needs an update, so
					// the user is sent to the store and the activity closes.
					if(RecommendedAppVer != null && ifNeedUpdate(installedVersion, RecommendedAppVer)){
						BaseApplication.toastAlarm("업데이트가 필요합니다.\n앱스토어로 이동합니다", false);
						movetoAppStore();
					}else{
						
						// Each key is read in its own try, so a missing or mistyped key skips only
						// that key and its earlier preference value stays in place.
						String failImageURL = null;
						try {
							failImageURL = ((JSONObject) msg.obj).getString("failImage");
							pref.put("failImageURL",failImageURL);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
						
						String successImageURL = null;
						try {
							successImageURL = ((JSONObject) msg.obj).getString("successImage");
							pref.put("successImageURL", successImageURL);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						String userLogoImageURL = null;
						try {
							userLogoImageURL = ((JSONObject) msg.obj).getString("userLogoImage");
							pref.put("userLogoImageURL", userLogoImageURL);
						} catch (JSONException e6) {
							e6.printStackTrace();
						}
						
						String userLogoOwner = null;
						try {
							userLogoOwner = ((JSONObject) msg.obj).getString("userLogoOwner");
							pref.put("userLogoOwner", userLogoOwner);
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
	
						String downloadURL = null;
						try {
							downloadURL = ((JSONObject) msg.obj).getString("downloadURL");
							pref.put("downloadURL", downloadURL);
						} catch (JSONException e3) {
							e3.printStackTrace();
						}
						
						String appPackage = null;
						try {
							appPackage = ((JSONObject) msg.obj).getString("appPackage");
							pref.put("appPackage", appPackage);
						} catch (JSONException e3) {
							e3.printStackTrace();
						}
						
						String successImageURLBrave = null;
						try {
							successImageURLBrave = ((JSONObject) msg.obj).getString("braveSuccessImage");
							pref.put("braveSuccessImageURL", successImageURLBrave);
						} catch (JSONException e4) {
							e4.printStackTrace();
						}
						
						// The default 1 is never applied; if numLevel is missing, setLevelNum is
						// not called.
						int levelNum = 1;
						try {
							levelNum = ((JSONObject) msg.obj).getInt("numLevel");
							BaseApplication.getGlobalInstanceContext().setLevelNum(levelNum);
						} catch (JSONException e9) {
							e9.printStackTrace();
						}
						
						boolean facebookAddedCaption = false;
						try {
							facebookAddedCaption = ((JSONObject) msg.obj).getBoolean("facebookAddedCaption");
							pref.put("facebookAddedCaption", facebookAddedCaption);
						} catch (JSONException e9) {
							e9.printStackTrace();	
						}
						
						String iapKey = null;
						try {
							iapKey = ((JSONObject) msg.obj).getString("AndroidIAPkey");
							pref.put("AndroidIAPkey",iapKey);
						} catch (JSONException e7) {
							e7.printStackTrace();
						}
						
						// Show the promotion dialog once
						boolean appOftheDay = false;
						// The dialog appears at most once: it needs the server flag and
						// isAppturboUnlockable, and the stored appOftheDay flag is set after
						// showing; a missing server key skips it entirely.
						try {
							appOftheDay = ((JSONObject) msg.obj).getBoolean("appOftheDayPromotion");
							if(!pref.get("appOftheDay", false)){
								if(BaseApplication.isAppturboUnlockable(context) && appOftheDay){
						    		new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE,"#ffffff")
					    			.setTitleText("Nice to meet you!")
					    			.setContentText(context.getResources().getString(R.string.appofthedaypromotion))
					    			.show();
						    		pref.put("appOftheDay", true);
					    		}
							}
						} catch (JSONException e10) {
							e10.printStackTrace();
						}
						
						String shareImageJoinUs = null;
						try {
							shareImageJoinUs = ((JSONObject) msg.obj).getString("ShareImageJoinUs");
							pref.put("ShareImageJoinUs", shareImageJoinUs);
						} catch (JSONException e11) {
							e11.printStackTrace();
						}
						
						int noticeVersion = 0;
						try {
							noticeVersion = ((JSONObject) msg.obj).getInt("noticeVersion");
							pref.put("noticeVersion", noticeVersion);
						} catch (JSONException e12) {
							e12.printStackTrace();
						}
						
						try {
							// Stored 1-based, so the first array entry goes to successImageURL1;
							// extra entries from a longer earlier list are not cleared.
							JSONArray data = ((JSONObject) msg.obj).getJSONArray("successImages");
							int arraySize = data.length();
							for (int i=0; i<arraySize; i++){
								String successImageURLTemp = data.getString(i);
					            pref.put("successImageURL"+(i+1), successImageURLTemp);
					        }
						} catch (JSONException e13) {
							e13.printStackTrace();
						} 
						
						try {
							// Each language string is added to global config; a bad entry stops
							// the loop, keeping those added before it.
							JSONArray data = ((JSONObject) msg.obj).getJSONArray("languages");
							int arraySize = data.length();
							for (int i=0; i<arraySize; i++){
								String languageData = data.getString(i);
								BaseApplication.getGlobalInstanceContext().addLanguageConfiguration(languageData);
					        }
						} catch (JSONException e13) {
							e13.printStackTrace();
						}
						
					}
				}
			}
		}
	};

	public LoginNoticeLoading(Activity _context) {
		client = new AsyncHttpReqestLib(_context);
		pref = new CPreference(_context);
		context = _context;
	}
	
	/**
	 * The response is delivered to mHandler tagged 65211.
	 */
	public void logIn() {
		RequestParams params = new RequestParams();
		client.getJsonWithHandler("/alarm_notice_login_r2.json", mHandler,
				65211);
	}
	
	public boolean checkInPermissionRequest(){
		return inPermissionRequest;
	}
	
	public void setInPermissionRequest(boolean _value){
		inPermissionRequest = _value;
	}
	
	/**
	 * Not cancelable, so the back key cannot dismiss it; the only button closes the activity.
	 */
	private void showUnderCheck(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message)
				.setTitle(context.getString(R.string.warning));
		builder.setCancelable(false);
		builder.setNegativeButton(context.getString(R.string.yes),new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								context.finish();
							}
						});
		builder.show();
	}
	
	/**
	 * Tries the store app with the installed package name; if nothing handles market links, opens
	 * the web store with the stored appPackage, which defaults to the installed name. The activity
	 * closes either way.
	 */
	private void movetoAppStore() {
		String appPackageName = context.getPackageName();
		String Package = pref.get("appPackage",appPackageName);
		try {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
							+ appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ Package)));
		}
		context.finish();
	}
	
	/**
	 * The versionName read here is the left side of ifNeedUpdate.
	 */
	public String getInstalledApplicationVersion(){
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = pi.versionName;
		return version;
	}
	
	/**
	 * True only when the installed version sorts strictly before the recommended one after
	 * normalising, so equal versions give false; a version with fewer parts sorts first, so "1.2"
	 * against "1.2.0" returns true.
	 */
	private static boolean ifNeedUpdate(String v1, String v2) {
	    String s1 = normalisedVersion(v1);
	    String s2 = normalisedVersion(v2);
	    int cmp = s1.compareTo(s2);
	    boolean res = cmp<0;
	    return res;
	}

	private static String normalisedVersion(String version) {
	    return normalisedVersion(version, ".", 4);
	}

	/**
	 * Each part is right-aligned in maxWidth characters, so "1.2.10" becomes "   1   2  10" and
	 * "1.2.9" becomes "   1   2   9"; the space before 9 sorts below the 1, so 10 ranks above 9.
	 * LITERAL makes the dot match only a dot.
	 */
	private static String normalisedVersion(String version, String sep, int maxWidth) {
	    String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
	    StringBuilder sb = new StringBuilder();
	    for (String s : split) {
	        sb.append(String.format("%" + maxWidth + 's', s));
	    }
	    return sb.toString();
	}

}
