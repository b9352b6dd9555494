/*
 * Publishes an alarm's outcome to Facebook through SimpleFacebook, as a captioned photo or as a
 * link feed. postPostingImageText picks the success or failure message and image, then takes one
 * of three paths: a gallery file published straight away, a downloaded image with text drawn on
 * it, or a downloaded image as it is. Both download paths run in AsyncTasks that fetch in
 * doInBackground and publish in onPostExecute on the UI thread. facebookShare is a separate entry
 * point that takes a ready bitmap or a URL. The plain-image task and facebookShare report success
 * through the optional fbCallback and dismiss the SimpleHUD on failure.
 */
package com.syverio.alarm.socialinterface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;

import com.syverio.alarm.Alarm;
import com.syverio.alarmrun.R;
import com.syverio.common.ImageSynthesisCallouts;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Privacy;
import com.sromku.simple.fb.listeners.OnPublishListener;

import info.qualetro.simplehud.SimpleHUD;

import java.util.Arrays;
import java.util.List;

public class FacebookController extends SocialMediaBaseController {
	

	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	
	private boolean pendingPublishReauthorization = false;
    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";

    /**
     * The fields used below (mContext, mActivity, pref, alarm, imageWithText) are not declared
     * here, so they come from SocialMediaBaseController.
     */
    public FacebookController( Activity _context, Alarm _alarm, boolean _imageWithText ) {
    	super(_context, _alarm, _imageWithText);
	}

	/**
	 * Returns true on every path, because publishing is only started here; the outcome arrives
	 * later through listeners.
	 */
	@Override
	public boolean postPostingImageText( boolean success, String imageURL, String failureImageURL, boolean fromGallery ) {
		mContext.getPackageName();
		// Both values come from preferences, with a default link and with linkShare off unless
		// "facebookAddedCaption" was stored as true.
		String downloadURL = pref.get("downloadURL", "http://download.example/app");
		boolean linkShare = pref.get("facebookAddedCaption", false);
		
		String Message;
		String imgURL;
		
        // The outcome decides both the caption and the image, so a failed alarm never posts the
        // success picture.
        if( success ) {
        	Message = alarm.getSuccessMessage();
        	imgURL = imageURL;
        }
        else {
        	Message = alarm.getFailureMessage();
        	imgURL = failureImageURL;
        }
        
        // With linkShare on, the fixed hashtag and downloadURL are appended after a space, e.g.
        // "Up on time" becomes "Up on time", the hashtag, a space and the URL.
        if( linkShare ) {
        	Message += " #AlarmRun " + downloadURL;
        }
        
		// Here failureImageURL is a local file path and is decoded with getBitmapFromFile on the
		// calling thread instead of in an AsyncTask.
		if( fromGallery && !success ) {
			// 갤러리에서 선택한 이미지가 실패한 이미지라면
			Privacy privacy = new Privacy.Builder()
				.setPrivacySettings(Privacy.PrivacySettings.ALL_FRIENDS)
				.build();
			Photo photo = new Photo.Builder()
					.setImage( getBitmapFromFile( failureImageURL ) )
				    .setName( Message )
				    .setPrivacy( privacy )
				    .build();
			
			SimpleFacebook.getInstance().publish(photo, false, new OnPublishListener(){
				@Override
			    public void onThinking() {
					
				}

				@Override
			    public void onException(Throwable throwable) {
					
				}

				@Override
			    public void onFail(String reason) {
					
			    }
				
				@Override
			    public void onComplete(String response) {
			        
			    }
			} );
		}
		
		else if( imageWithText ) {
			// Drawing text onto the image needs a download first, so it runs in a background task.
			facebookPostingWithoutLinkImageSynthesis facebookPW = new facebookPostingWithoutLinkImageSynthesis( imgURL, downloadURL, Message, success );
	        facebookPW.execute();
		}
		
		else {
			// Arguments go in the order message, image URL, download URL, matching strings[0] to
			// strings[2] in doInBackground.
			facebookPostingWithoutLinkJustImage task = new facebookPostingWithoutLinkJustImage();
			task.execute( Message, imgURL, downloadURL );
		}
	
		return true;
	}
	
	/**
	 * Collects the fields of a page post into a Bundle: the name comes from the "username"
	 * preference, the message and picture follow success, and the description comes from string
	 * resources.
	 */
	private void facebookPostingOnPage( Alarm alarm, String successImageURL, String failImageURL, String downloadURL, boolean success )
	{
		Bundle postParams = new Bundle();
		postParams.putString( "name", pref.get("username", "AlarmRun"));
		
		if( success )
		{
			postParams.putString( "message", alarm.getSuccessMessage() );
			postParams.putString( "picture", successImageURL );

		} else
		{
			postParams.putString( "message", alarm.getFailureMessage() );
			postParams.putString( "picture", failImageURL );
		}
		
		postParams.putString( "description", mActivity.getResources().getString(R.string.facebookDescription) );
		postParams.putString( "link", downloadURL );
	}
	
	/**
	 * Downloads the image on a worker thread, then publishes it from onPostExecute on the UI
	 * thread, where the Photo is built.
	 */
	private class facebookPostingWithoutLinkJustImage extends AsyncTask<String, Integer, Long> {
		String message;
    	String url;
    	String downloadURL;
    	Bitmap postingImageBitmap;
    	
        @Override
        protected Long doInBackground(String ... strings) {
        	message = strings[0];
        	url = strings[1];
        	downloadURL = strings[2];

        	// getBitmapFromURL fetches over the network, which is why it sits in doInBackground
        	// and not in onPostExecute.
        	postingImageBitmap = getBitmapFromURL( url );
            
            return null;
        }

        @Override
        protected void onPostExecute(Long l) {
        	Privacy privacy = new Privacy.Builder()
			.setPrivacySettings(Privacy.PrivacySettings.ALL_FRIENDS)
			.build();
	        Photo photo = new Photo.Builder()
		        .setImage( postingImageBitmap )
		        .setName( message )
		        .setPrivacy( privacy )
		        .build();

        	// An exception or a failure only dismisses the HUD; completion calls fbCallback when
        	// one is set.
        	SimpleFacebook.getInstance().publish( photo, false, new OnPublishListener(){
				@Override
			    public void onException(Throwable throwable) {
					SimpleHUD.dismiss();
				}

				@Override
			    public void onFail(String reason) {
			    	SimpleHUD.dismiss();
			    }
			    
			    @Override
				public void onComplete(String response) {
			    	if(FacebookController.this.fbCallback!=null){
			    		fbCallback.onFacebookComplete();
			    	}
				}

			} );
        }
	}
	
	/**
	 * Stays null until setOnFacebookCompleteCallback is called, so every publish listener checks
	 * it before calling it.
	 */
	private OnFacebookComplete fbCallback=null;
	public interface OnFacebookComplete{
		public void onFacebookComplete();
	}
	public void setOnFacebookCompleteCallback(OnFacebookComplete callback){
		fbCallback=callback;
	}
	
	/**
	 * A null _bmp means the image must come from _imgurl, either downloaded and posted as a photo
	 * or sent as a feed link when _shareLinkDialog is true; a non-null bitmap is posted directly.
	 */
	public void facebookShare( String _title, String _message, String _downurl, String _imgurl, Bitmap _bmp, boolean _shareLinkDialog )
	{
		// Each occurrence of the hashtag becomes a single space, so shared captions carry no
		// hashtag.
		_message = _message.replace("#AlarmRun", " ");
		
		if( _bmp == null ) {
			if(!_shareLinkDialog){
				facebookPostingWithoutLinkJustImage task = new facebookPostingWithoutLinkJustImage();
				// An empty download URL is passed only to fill strings[2]; the task keeps it but
				// does not publish it.
				task.execute( _message, _imgurl, "" );
			}else{
				// Fixed texts, with _imgurl as the picture and _downurl as the link; this feed is
				// published with the flag set to true, while the photo paths pass false.
				Feed feed = new Feed.Builder()
				        .setMessage("AlarmRun Join Us!")
				        .setName("AlarmRun (알람런)")
				        .setCaption("AlarmRun Join Us!")
				        .setDescription("이제 너도 제때 일어난다. 괴로움 없이 불꽃 기상! (Join Us! if you want to wake up like thunder!)")
				        .setPicture(_imgurl)
				        .setLink(_downurl)
				        .build();
				SimpleFacebook.getInstance().publish(feed, true, new OnPublishListener(){
					@Override
				    public void onException(Throwable throwable) {
						SimpleHUD.dismiss();
					}

					@Override
				    public void onFail(String reason) {
				    	SimpleHUD.dismiss();
				    }
				    
				    @Override
					public void onComplete(String response) {
				    	if(FacebookController.this.fbCallback!=null){
				    		fbCallback.onFacebookComplete();
				    	}
					}

				} );
				
			}
		}
		
		else {
			// The bitmap is already in hand, so no background task is needed before publishing.
			Privacy privacy = new Privacy.Builder()
			.setPrivacySettings(Privacy.PrivacySettings.ALL_FRIENDS)
			.build();
	        Photo photo = new Photo.Builder()
		        .setImage( _bmp )
		        .setName( _message )
		        .setPrivacy( privacy )
		        .build();
			SimpleFacebook.getInstance().publish( photo, false, new OnPublishListener(){
				@Override
			    public void onException(Throwable throwable) {
					SimpleHUD.dismiss();
				}

				@Override
			    public void onFail(String reason) {
			    	SimpleHUD.dismiss();
			    }
				
				@Override
			    public void onComplete(String response) {
					if(FacebookController.this.fbCallback!=null){
			    		fbCallback.onFacebookComplete();
			    	}
			    }
			} );
		}
	}
	
	/**
	 * Holds its inputs from the constructor and draws the message onto the downloaded image in the
	 * background. Its listener methods are empty, so this path never calls fbCallback or dismisses
	 * the HUD.
	 */
	private class facebookPostingWithoutLinkImageSynthesis extends AsyncTask<Void, Integer, Long> {   	
    	Bitmap postingImageBitmap;
    	
    	String url;
    	String message;
    	boolean result;
    	String downloadURL;
  	
    	public facebookPostingWithoutLinkImageSynthesis( String _url, String _downloadURL, String _message, boolean _result ) {
    		url = _url;
    		message = _message;
    		result = _result;
    		downloadURL = _downloadURL;
    	}
    	
        @Override
        protected Long doInBackground(Void ... voids) {
        	// Download and drawing both run on the worker thread; result passes the success flag
        	// on to drawTextToBitmap.
        	postingImageBitmap = new ImageSynthesisCallouts().drawTextToBitmap( getBitmapFromURL( url ), message, result );
        
            return null;
        }

        @Override
        protected void onPostExecute(Long l) {
        	Privacy privacy = new Privacy.Builder()
			.setPrivacySettings(Privacy.PrivacySettings.ALL_FRIENDS)
			.build();
	        Photo photo = new Photo.Builder()
		        .setImage( postingImageBitmap )
		        .setName( message )
		        .setPrivacy( privacy )
		        .build();

        	SimpleFacebook.getInstance().publish( photo, false, new OnPublishListener(){
				@Override
			    public void onThinking() {
				}

				@Override
			    public void onException(Throwable throwable) {
				}

				@Override
			    public void onFail(String reason) {
			    }

				@Override
			    public void onComplete(String response) {

			    }
			} );
        }
	}
}
