/*
 * Wraps the static UserDataBase calls in per-operation methods, each calling init with its own
 * context first. saveUserProfile, ifHasBeenSetProfile and getUserImageURL close the database with
 * deactivate before returning. getUserProfiles and getUserProfile leave it open for later calls.
 */
package com.syverio.core.user.data;

import android.content.Context;

import java.util.List;

//Util
public class UserUtils {
	
	private Context mContext;
	
	public UserUtils( Context _context ) {
		mContext = _context;
	}
	
	/**
	 * Updates the row for the profile's login type if one exists and inserts otherwise; it returns
	 * true whatever the database calls return.
	 */
	public boolean saveUserProfile( UserInfoData userInfo ) {
		UserDataBase.init(mContext);
		if( UserDataBase.checkLoginStatus(userInfo.getUserSNS()) ) {
			UserDataBase.update(userInfo);
		} else {
			UserDataBase.create(userInfo);
		}
		UserDataBase.deactivate();
		
		return true;
	}
	
	public List<UserInfoData> getUserProfiles() {
		UserDataBase.init(mContext);
		List<UserInfoData> userInfos = UserDataBase.getUserInfoAll();

		if (userInfos == null) {
			userInfos = null;
		}
		return userInfos;
	}
	
	
	/**
	 * Tries the login types in enum order and returns the first stored profile, or null when none
	 * is stored.
	 */
	public UserInfoData getUserProfile() {
		UserInfoData userInfo = null;
		UserDataBase.init(mContext);
		for(UserInfoData.SNStype userLoginInfo
			: UserInfoData.SNStype.values()   ) {
			userInfo = UserDataBase.getUser(userLoginInfo);
			if( userInfo != null )
				break;
		}
		return userInfo;
	}
	
	public boolean ifHasBeenSetProfile() {
		UserDataBase.init(mContext);
		boolean ret = UserDataBase.ifHasBeenSetProfile();
		UserDataBase.deactivate();
		return ret;
	}
	
	/**
	 * Closes the database on both paths; the result is null when no login type has a stored row.
	 */
	public String getUserImageURL() {
		String userPic = null;
		UserDataBase.init(mContext);
		for(UserInfoData.SNStype userLoginInfo
					: UserInfoData.SNStype.values()   ) {
			UserInfoData userInfo = UserDataBase.getUser(userLoginInfo);
			if( userInfo != null ) {
				UserDataBase.deactivate();
				return userInfo.getUserPic();
			}
		}			
		UserDataBase.deactivate();
		return userPic;
	}
}
