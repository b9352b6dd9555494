/*
 * Posts alarm results and shared content to Twitter through T4JTwitterFunctions, with image
 * loading and hashtag text from SocialMediaBaseController. Each route is an AsyncTask.
 * doInBackground turns the image into a byte stream, from a given bitmap, a local file or a URL,
 * optionally with the message drawn onto it. It then appends hashtags with addHashMessages.
 * onPostExecute posts on the main thread using the consumer key and secret from resources.
 * TwitterShare starts the share task. postPostingImageText picks the message and image from the
 * alarm result and imageWithText. Only the share task reports success through ttCallback.
 */
package com.syverio.alarm.socialinterface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.syverio.alarm.Alarm;
import com.syverio.alarmrun.R;
import com.syverio.common.ImageSynthesisCallouts;
import com.telrilia.t4jtwitterlogin.T4JTwitterFunctions;

import info.qualetro.simplehud.SimpleHUD;

import java.io.ByteArrayInputStream;

public class TwitterController extends SocialMediaBaseController {
	
	/**
	 * Twitter API Complete Callback Interface
	 */
	public interface OnTwitterComplete {
		void onTwitterComplete();
	}
	
	private OnTwitterComplete ttCallback = null;
	
	public TwitterController(Activity _context, Alarm _alarm, boolean _imageWithText){
		super(_context, _alarm, _imageWithText);
	}

	@Override
	public boolean postPostingImageText(boolean result, String successImageURL,
			String failImageURL, boolean gallery) {
		
		boolean ret = false;
		
        // Only this suffix's length is used here: it is subtracted from 140 to bound the message.
        // A 30-character suffix, for example, leaves 110 for utf8Cut.
        String hashMessage = " #AlarmRun " + pref.get("downloadURL", "http://goo.gl/WF8uYD");
        int hashMessageLength = hashMessage.length();
        
        String twitterMessage = "";

        if (result) {
        	// Line separators become spaces before the cut, so the limit applies to the text as it
        	// will be posted.
        	twitterMessage = utf8Cut(alarm.getSuccessMessage().replace(System.getProperty("line.separator"), " "), 140-hashMessageLength);
        } else {
        	twitterMessage = utf8Cut(alarm.getFailureMessage().replace(System.getProperty("line.separator"), " "), 140-hashMessageLength);
        }
        
		twitterMessage = twitterMessage.replace(System.getProperty("line.separator"), " ");
		
		String imageURL = "";
		if (result) {
			imageURL = successImageURL;
			// A success image is always loaded from its URL, even when the caller passed gallery
			// as true.
			gallery = false;	// 성공이미지는 갤러리가 아님
		} else {
			imageURL = failImageURL;
		}

		// imageWithText comes from the constructor through the base class. It chooses between
		// captioning the image and posting it unchanged.
		if(imageWithText){
				// 텍스트를 포함한 이미지인 경우
			(new twitterProcessingTextImageAsync(imageURL, twitterMessage, gallery, result)).execute();
		} else {
			
			(new twitterProcessingAsync(imageURL, twitterMessage, gallery)).execute();
		}

		// Returns true once a task has been started. The later Twitter outcome doesn't change this
		// value.
		ret = true;

		return ret;
		
	}
	
	public void setOnTwitterCompleteCallback(OnTwitterComplete callback) {
		this.ttCallback = callback;
	}
	
	/**
	 * The posted text is the title, a space, the message and a trailing space, with hashtags
	 * appended later in the background.
	 */
	public void TwitterShare(String _title, String _message, String _downurl, String _imgurl, Bitmap _bmp){
		(new twitterProcessingAsyncShare(_imgurl, _title + " " + _message + " ", _bmp)).execute();
	}
	
	/*-------------------------------------------
	 * TWITTER Protected ASYNC Class H E R E
	 *-------------------------------------------*/
	// CASE1: Share와 같은 이미지 업로드 처리 Class
	protected class twitterProcessingAsyncShare extends AsyncTask<Void, Void, Void> {

		private String imageURL;
		private String message;
		/**
		 * Filled in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute only
		 * after doInBackground returns.
		 */
		ByteArrayInputStream imageData;
		Bitmap bmp;
		
		public twitterProcessingAsyncShare(String _imageURL, String _message, Bitmap _bmp){
			imageURL = _imageURL;
			message = _message;
			bmp = _bmp;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// A supplied bitmap wins over the URL. SocialShare passes exactly one of the two as
			// non-null.
			if (bmp != null){
				imageData = getBitmapStreamFromBitmap(bmp);
			} else {
				imageData = getBitmapStreamFromURL(imageURL);
			}
			
			message = addHashMessages(message);
			
			return null;
		}

		/**
		 * Posting runs on the main thread because it needs the activity. ttCallback fires only on
		 * success; a failed post notifies no one and closes the loading HUD that SocialShare shows.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			T4JTwitterFunctions.postToTwitter(mActivity.getApplicationContext(), 
					mActivity, 
					mActivity.getResources().getString(R.string.twitter_consumer_key), 
					mActivity.getResources().getString(R.string.twitter_consumer_secret), 
					this.message, 
					this.imageData,
					new T4JTwitterFunctions.TwitterPostResponse() {
						
						@Override
						public void OnResult(Boolean success) {
							if(success){
								if(ttCallback != null) {
									ttCallback.onTwitterComplete();
								}
							} else {
								SimpleHUD.dismiss();
							}
						}
					});
		}

	}

	
	// CASE2: 텍스트와 이미지를 포함하는 것 처리할 Class
	protected class twitterProcessingTextImageAsync extends AsyncTask<Void, Void, Void> {

		private String imageURL;
		private String message;
		ByteArrayInputStream imageData;
		private boolean gallery;
		private boolean result;
		
		public twitterProcessingTextImageAsync(String _imageURL, String _message, boolean _gallery, boolean _result){
			imageURL = _imageURL;
			message = _message;
			gallery = _gallery;
			result = _result;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Here gallery means imageURL is a local file path, not a web address.
			if (gallery) {
				// 갤러리인 경우
				imageData = getBitmapStreamFromFile(imageURL);
			} else {
				// 함께 전송될 텍스트를 입력
				ImageSynthesisCallouts isc = new ImageSynthesisCallouts();
				// The caption is drawn before addHashMessages runs, so the image carries the alarm
				// message without the hashtag suffix.
				imageData = getBitmapStreamFromBitmap(isc.drawTextToBitmap(getBitmapFromURL(imageURL), message, result));
			}
			
			message = addHashMessages(message);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			T4JTwitterFunctions.postToTwitter(mActivity.getApplicationContext(), 
					mActivity, 
					mActivity.getResources().getString(R.string.twitter_consumer_key), 
					mActivity.getResources().getString(R.string.twitter_consumer_secret), 
					this.message, 
					this.imageData,
					new T4JTwitterFunctions.TwitterPostResponse() {
						
						@Override
						public void OnResult(Boolean success) {
							if(success){
								
							}
						}
					});
		}

	}	
	
	// CASE3: 그렇지 않으면 이쪽으로..
	protected class twitterProcessingAsync extends AsyncTask<Void, Void, Void> {

		private String imageURL;
		private String message;
		ByteArrayInputStream imageData;
		private boolean gallery;
		
		public twitterProcessingAsync(String _imageURL, String _message, boolean _gallery){
			imageURL = _imageURL;
			message = _message;
			gallery = _gallery;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			// Same as the captioned route, except a non-gallery image is posted as downloaded,
			// with no text drawn on it.
			if (gallery) {
				// 갤러리인 경우
				imageData = getBitmapStreamFromFile(imageURL);
			} else {
				imageData = getBitmapStreamFromURL(imageURL);
			}
			
			message = addHashMessages(message);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			T4JTwitterFunctions.postToTwitter(mActivity.getApplicationContext(), 
					mActivity, 
					mActivity.getResources().getString(R.string.twitter_consumer_key), 
					mActivity.getResources().getString(R.string.twitter_consumer_secret), 
					this.message, 
					this.imageData,
					new T4JTwitterFunctions.TwitterPostResponse() {
						
						@Override
						public void OnResult(Boolean success) {
							if(success){
								
							}
						}
					});
		}

	}	
}
