/*
 * Reads each service's login flag from BaseApplication and fans one share out to the controller of
 * every service that is logged in. The flags live both in fields and in socialMedias, indexed by
 * socialMediaNames ordinal. The count and check methods read the array, while SocialShare reads
 * the fields. SocialShare shows a loading HUD, then starts a controller for each logged-in service
 * and attaches a listener to it. Each listener dismisses the HUD, calls that service's callback,
 * and calls the total callback once, until handled is cleared again. The callback fields are read
 * when a service completes, not when SocialShare runs.
 */
package com.syverio.alarm.socialinterface;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.syverio.base.BaseApplication;

import info.qualetro.simplehud.SimpleHUD;

public class SocialMediaShareController {

	/**
	 * Each constant's ordinal is its index into socialMedias, so the order here must match the
	 * four-entry array initializer. A new constant needs a larger array, or the constructor's
	 * writes throw ArrayIndexOutOfBoundsException.
	 */
	public enum socialMediaNames {
        FACEBOOK,
        TWITTER,
        KAKAO,
        WEIBO
	}
	
	/**
	 * mContext and mActivity hold the same Activity: mContext is passed to the HUD, and mActivity
	 * to each service controller.
	 */
	Context mContext = null;
	Activity mActivity = null;
	
	boolean facebookLoggedin = false;
    boolean twitterLoggedin = false;
    boolean kakaoLoggedin = false;
    boolean weiboLoggedin = false;
    /**
     * This flag is kept outside socialMedias, so getSocialMediaCount never counts it. It still
     * affects checkFacebookOnly and which facebookShare flag the URL path passes.
     */
    boolean weiboLoggedinHaveBeen = false;
    
    /**
     * Set after the first total callback so that later completions skip it. It is reset only by
     * setOnTotalCompleteCallback or clearOnTotalCompleteCallback.
     */
    boolean handled = false;
    
    /**
     * The initializer copies the boolean values, which are still false at this point. Later field
     * assignments don't reach the array, so the constructor and reloadLoginStatus write both.
     */
    boolean [] socialMedias = {facebookLoggedin, twitterLoggedin, kakaoLoggedin, weiboLoggedin};
    
    private OnFacebookComplete fbCallback = null;
    private OnTwitterComplete ttCallback = null;
    private OnKakaoComplete kkCallback = null;
    private OnWeiboComplete wbCallback = null;
    private OnTotalComplete tlCallback = null;
    
    public interface OnFacebookComplete {
    	void onFacebookComplete();
    }

    public interface OnTwitterComplete {
    	void onTwitterComplete();
    }

    public interface OnKakaoComplete {
    	void onKakaoComplete();
    }

    public interface OnWeiboComplete {
    	void onWeiboComplete();
    }
    
    public interface OnTotalComplete {
    	void onTotalComplete();
    }
	
	public SocialMediaShareController(Activity _activity){
		mActivity = _activity;
		mContext = _activity;
		
		facebookLoggedin = BaseApplication.getMultiLoginTypeBoolean("Facebook");
		twitterLoggedin = BaseApplication.getMultiLoginTypeBoolean("Twitter");
		kakaoLoggedin = BaseApplication.getMultiLoginTypeBoolean("KakaoStory");
		weiboLoggedin = BaseApplication.getMultiLoginTypeBoolean("Weibo");
		weiboLoggedinHaveBeen = BaseApplication.getMultiLoginTypeBoolean("WeiboHaveBeenLoggedIn");
		
		// Both the fields and the array must be written: SocialShare branches on the fields, and
		// the query methods read the array.
		socialMedias[socialMediaNames.FACEBOOK.ordinal()] = facebookLoggedin;
		socialMedias[socialMediaNames.TWITTER.ordinal()] = twitterLoggedin;
		socialMedias[socialMediaNames.KAKAO.ordinal()] = kakaoLoggedin;
		socialMedias[socialMediaNames.WEIBO.ordinal()] = weiboLoggedin;
		
	}
	
	/**
	 * Counts the true entries, for example Facebook and Weibo logged in gives 2. The
	 * WeiboHaveBeenLoggedIn flag is never counted.
	 */
	public int getSocialMediaCount(){
		
		int ret = 0;
		
		for(int i = 0; i < socialMedias.length; i++){
			if(socialMedias[i]){
				ret++;
			}
		}
		
		return ret;
	}
	
	public boolean checkFacebookOnly(){

		boolean ret = false;
		// Facebook alone with the Weibo-history flag false gives true. Facebook and Twitter gives
		// a count of 2, so false. Facebook alone with the history flag true is also false.
		if(socialMedias[socialMediaNames.FACEBOOK.ordinal()] && getSocialMediaCount() == 1 && !weiboLoggedinHaveBeen){
			ret = true;
		}
		
		return ret;
	}
	
	public boolean checkLoginStatus(socialMediaNames name){

		boolean ret = false;
		// Reads the array snapshot, so a login made after construction shows here only after
		// reloadLoginStatus.
		if(socialMedias[name.ordinal()]){
			ret = true;
		}
		
		return ret;
	}
	
	/**
	 * Re-reads the same five keys as the constructor, so the query methods see logins that changed
	 * since this object was built.
	 */
	public void reloadLoginStatus(){

		facebookLoggedin = BaseApplication.getMultiLoginTypeBoolean("Facebook");
		twitterLoggedin = BaseApplication.getMultiLoginTypeBoolean("Twitter");
		kakaoLoggedin = BaseApplication.getMultiLoginTypeBoolean("KakaoStory");
		weiboLoggedin = BaseApplication.getMultiLoginTypeBoolean("Weibo");
		weiboLoggedinHaveBeen = BaseApplication.getMultiLoginTypeBoolean("WeiboHaveBeenLoggedIn");
		
		socialMedias[socialMediaNames.FACEBOOK.ordinal()] = facebookLoggedin;
		socialMedias[socialMediaNames.TWITTER.ordinal()] = twitterLoggedin;
		socialMedias[socialMediaNames.KAKAO.ordinal()] = kakaoLoggedin;
		socialMedias[socialMediaNames.WEIBO.ordinal()] = weiboLoggedin;
	}
	
    public void SocialShare(String _title, String _message, String _downloadURL, String _imgURL, Bitmap _bmp){

    	// One HUD is shown for the whole fan-out. The first service to complete dismisses it, and
    	// later dismiss calls follow.
    	SimpleHUD.showLoadingMessage(mContext, "", true);
    	
    	// With a bitmap, each service gets the bitmap and a null image URL. Otherwise it gets the
    	// URL and a null bitmap. The controllers' share tasks load from the URL only when the
    	// bitmap is null.
    	if(_bmp != null) {
	    	if(facebookLoggedin){

	    		FacebookController fbc = new FacebookController(mActivity, null, false);
	    		fbc.facebookShare(_title, _message, _downloadURL, null, _bmp, false);
	    		
				fbc.setOnFacebookCompleteCallback(new FacebookController.OnFacebookComplete() {
					
					@Override
					public void onFacebookComplete() {
						SimpleHUD.dismiss();
						if(fbCallback != null) { fbCallback.onFacebookComplete(); }
						// With Facebook and Twitter both logged in, if Twitter completes first it
						// fires onTwitterComplete and onTotalComplete. Facebook later fires only
						// onFacebookComplete, because handled is now true.
						if(tlCallback != null && !handled) { tlCallback.onTotalComplete(); handled = true; }
					}
				});
				
			}
			
			if(twitterLoggedin){
				
				TwitterController ttc = new TwitterController(mActivity, null, false);
				ttc.setOnTwitterCompleteCallback(new TwitterController.OnTwitterComplete() {
					
					@Override
					public void onTwitterComplete() {
						SimpleHUD.dismiss();
						if(ttCallback != null) { ttCallback.onTwitterComplete(); }
						if(tlCallback != null && !handled) { tlCallback.onTotalComplete(); handled = true; }
					}
				});
				
				ttc.TwitterShare(_title, _message, _downloadURL, null, _bmp);
			}
			
			if(kakaoLoggedin){
				KakaoController kkc = new KakaoController(mActivity, null, false);
				kkc.setOnKakaoCompleteCallback(new KakaoController.OnKakaoComplete() {
					
					@Override
					public void onKakaoComplete() {
						SimpleHUD.dismiss();
						if(kkCallback != null) { kkCallback.onKakaoComplete(); }
						if(tlCallback != null && !handled) { tlCallback.onTotalComplete(); handled = true; }
					}
				});
				kkc.KakaoShare(_title, _message, _downloadURL, null, _bmp);
			}
			
			if(weiboLoggedin){
				WeiboController wbc = new WeiboController(mActivity, null, false);
				wbc.setOnWeiboCompleteCallback(new WeiboController.OnWeiboComplete() {
					
					@Override
					public void onWeiboComplete() {
						SimpleHUD.dismiss();
						if(wbCallback != null) { wbCallback.onWeiboComplete(); }
						if(tlCallback != null && !handled) { tlCallback.onTotalComplete(); handled = true; }
					}
				});
				wbc.WeiboShare(_title, _message, _downloadURL, null, _bmp);	
			}
			
    	} else {

	    	if(facebookLoggedin){
	    		// The two branches differ only in facebookShare's last argument. It is false when
	    		// Weibo is logged in or has been before, and true otherwise.
	    		if (weiboLoggedin || weiboLoggedinHaveBeen) {
	        		FacebookController fbc = new FacebookController(mActivity, null, false);
	        		fbc.facebookShare(_title, _message, _downloadURL, _imgURL, null, false);
	        		
					fbc.setOnFacebookCompleteCallback(new FacebookController.OnFacebookComplete() {
						
						@Override
						public void onFacebookComplete() {
							SimpleHUD.dismiss();
							if(fbCallback != null) { fbCallback.onFacebookComplete(); }
							if(tlCallback != null && !handled) { tlCallback.onTotalComplete(); handled = true; }
						}
					});
				} else {
					FacebookController fbc = new FacebookController(mActivity, null, false);
	        		fbc.facebookShare(_title, _message, _downloadURL, _imgURL, null, true);
	        		
					fbc.setOnFacebookCompleteCallback(new FacebookController.OnFacebookComplete() {
						
						@Override
						public void onFacebookComplete() {
							SimpleHUD.dismiss();
							if(fbCallback != null) { fbCallback.onFacebookComplete(); }
							if(tlCallback != null && !handled) { tlCallback.onTotalComplete(); handled = true; }
						}
					});
				}
	    		
				
			}
			
			if(twitterLoggedin){
				
				TwitterController ttc = new TwitterController(mActivity, null, false);
				
				ttc.setOnTwitterCompleteCallback(new TwitterController.OnTwitterComplete() {
					
					@Override
					public void onTwitterComplete() {
						SimpleHUD.dismiss();
						if(ttCallback != null) { ttCallback.onTwitterComplete(); }
						if(tlCallback != null && !handled) { tlCallback.onTotalComplete(); handled = true; }
					}
				});
				
				// Passes the image URL and a null bitmap, so the Twitter share task downloads the
				// image before posting.
				ttc.TwitterShare(_title, _message, _downloadURL, _imgURL, null);
			}
			
			if(kakaoLoggedin){
				KakaoController kkc = new KakaoController(mActivity, null, false);
				kkc.setOnKakaoCompleteCallback(new KakaoController.OnKakaoComplete() {
					
					@Override
					public void onKakaoComplete() {
						SimpleHUD.dismiss();
						if(kkCallback != null) { kkCallback.onKakaoComplete(); }
						if(tlCallback != null && !handled) { tlCallback.onTotalComplete(); handled = true; }
					}
				});
				kkc.KakaoShare(_title, _message, _downloadURL, _imgURL, null);
			}
			
			if(weiboLoggedin){
				WeiboController wbc = new WeiboController(mActivity, null, false);
				wbc.setOnWeiboCompleteCallback(new WeiboController.OnWeiboComplete() {
					
					@Override
					public void onWeiboComplete() {
						SimpleHUD.dismiss();
						if(wbCallback != null) { wbCallback.onWeiboComplete(); }
						if(tlCallback != null && !handled) { tlCallback.onTotalComplete(); handled = true; }
					}
				});
				wbc.WeiboShare(_title, _message, _downloadURL, _imgURL, null);	
			}
			
		}
    }
    
    public void setOnFacebookCompleteCallback(OnFacebookComplete callback) {
    	this.fbCallback = callback;
    }
    
    public void setOnTwitterCompleteCallback(OnTwitterComplete callback) {
    	this.ttCallback = callback;
    }
    
    public void setOnKakaoCompleteCallback(OnKakaoComplete callback) {
    	this.kkCallback = callback;
    }
    
    public void setOnWeiboCompleteCallback(OnWeiboComplete callback) {
    	this.wbCallback = callback;
    }
    
    /**
     * Clearing handled lets the new total callback fire once on the next share.
     */
    public void setOnTotalCompleteCallback(OnTotalComplete callback) {
    	this.handled = false;
    	this.tlCallback = callback;
    }
    
    /**
     * Clears handled but keeps the current total callback, so the same callback can fire again on
     * a later share.
     */
    public void clearOnTotalCompleteCallback() {
    	this.handled = false;
    }
}
