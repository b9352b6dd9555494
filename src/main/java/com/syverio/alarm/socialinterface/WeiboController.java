/*
 * Posts to Weibo through the Sina SDK's StatusesAPI, built from the access token that
 * AccessTokenKeeper has stored. postPostingImageText picks the message and image from the alarm
 * result. A failed alarm with a gallery image is uploaded directly from its file. Other cases use
 * an AsyncTask that loads, and optionally captions, the image off the main thread and uploads it
 * in onPostExecute. WeiboShare posts a title and message the same way. Every upload reports to
 * mListener, which calls wbCallback when the response is a single status and toasts the error on
 * an exception.
 */
package com.syverio.alarm.socialinterface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syverio.alarm.Alarm;
import com.syverio.base.BaseApplication;
import com.syverio.common.ImageSynthesisCallouts;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.StatusList;

public class WeiboController extends SocialMediaBaseController {
	
	// 현재 연결된 사용자의 정보를 보관하는 Oauth2AccessToken 객체.
    private Oauth2AccessToken mAccessToken;

	/** 微博 API 接口类对象  */
	private StatusesAPI mStatusesAPI;

	public WeiboController(Activity _context, Alarm _alarm, boolean _imageWithText) {
		super(_context, _alarm, _imageWithText);
        
		// The token is read once, and mStatusesAPI keeps it for the life of this controller.
		mAccessToken = AccessTokenKeeper.readAccessToken(mActivity);
        mStatusesAPI = new StatusesAPI(mActivity, "YOUR_WEIBO_APP_KEY", mAccessToken);

	}

	@Override
	public boolean postPostingImageText(boolean result, String successImageURL, String failImageURL, boolean gallery) {

		boolean ret = false;
        String weiboMessage = "";
        String imageURL = "";
        if (result) {
        	weiboMessage = alarm.getSuccessMessage();
        	imageURL = successImageURL;
        } else {
        	weiboMessage = alarm.getFailureMessage();
        	imageURL = failImageURL;
        }
		
        // Line separators become spaces, as in the Twitter route. Unlike Twitter, no length cut is
        // applied here.
        weiboMessage = weiboMessage.replace(System.getProperty("line.separator"), " ");
		
		// A gallery image counts only for a failed alarm. This branch loads the file bitmap and
		// calls upload on the calling thread, with no AsyncTask.
		if (gallery && !result) {
			
            mStatusesAPI.upload(weiboMessage, getBitmapFromFile(imageURL), null, null,
                    mListener);
            ret = true;

		} else if(imageWithText){
			// 텍스트를 포함한 이미지인 경우
            (new weiboPostingAsyncText(imageURL, weiboMessage, result)).execute();
            ret = true;

		} else {
			// 나머지
			(new weiboPostingAsync()).execute(weiboMessage, imageURL);
			
	        // The message and URL reach weiboPostingAsync as execute arguments 0 and 1, not
	        // through a constructor.
	        ret = true;
		}

		return ret;
		
	}
    
	/**
	 * WEIBO API Complete Callback Interface
	 */
	public interface OnWeiboComplete {
		void onWeiboComplete();
	}
	private OnWeiboComplete wbCallback = null;
	
	public void setOnWeiboCompleteCallback(OnWeiboComplete callback) {
		this.wbCallback = callback;
	}
	
	/*-------------------------------------------
	 * WEIBO API Listener Interface H E R E
	 *-------------------------------------------*/
	/**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // Empty responses are ignored. A response starting with the statuses key is parsed as
            // a list. Only one starting with created_at, a single posted status, leads to
            // wbCallback.
            if (!TextUtils.isEmpty(response)) {
                // 调用 Status#parse 解析字符串成微博对象
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象

                    StatusList statuses = StatusList.parse(response);
                    if (statuses != null && statuses.total_number > 0) {
                    }
                } else if (response.startsWith("{\"created_at\"")) {
                    com.sina.weibo.sdk.openapi.models.Status.parse(response);
					if(wbCallback != null) {
						wbCallback.onWeiboComplete();
					}
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is parsed into ErrorInfo and shown as a toast. wbCallback is
            // not called on this path.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            BaseApplication.toastAlarm(info.toString(), false);
        }
    };
    
    /**
     * The text is the title, a space, the message and a trailing space. Hashtags are appended in
     * the background before upload.
     */
    public void WeiboShare(String _title, String _message, String _downurl, String _imgurl, Bitmap _bmp){
    	(new weiboPostingAsyncShare(_imgurl, _title + " " + _message + " ", _bmp)).execute();
    }
    
	// CASE1: 파일 그자체의 URL을 가져올 경우
	private class weiboPostingAsyncShare extends AsyncTask<String, Integer, Long> {
		String url;
		String message;
		Bitmap postingImageBitmap;
		
		public weiboPostingAsyncShare(String url, String message, Bitmap _bmp){
			this.url = url;
			this.message = message;
			this.postingImageBitmap = _bmp;
		}
		
		protected Long doInBackground(String... params) {

			// A supplied bitmap is used as is. Only when it is null is the image downloaded from
			// url.
			if(postingImageBitmap == null) {
				postingImageBitmap = getBitmapFromURL(url);
			}
			message = addHashMessages(message);
			
			return null;
		}

		protected void onPostExecute(Long result) {
        	mStatusesAPI.upload(message, postingImageBitmap, null, null, mListener);
			
		}
	}
	
	// CASE2: 텍스트와 이미지를 포함하는 것 처리할 Class
	private class weiboPostingAsyncText extends AsyncTask<String, Integer, Long> {
		String url;
		String message;
		boolean result;
		Bitmap postingImageBitmap;
		
		public weiboPostingAsyncText(String _url, String _message, boolean _result){
			this.url = _url;
			this.message = _message;
			this.result = _result;
		}
		
		protected Long doInBackground(String... params) {

			ImageSynthesisCallouts isc = new ImageSynthesisCallouts();
			// The caption is drawn onto the downloaded image before hashtags are added, so the
			// image shows only the alarm message.
			postingImageBitmap = isc.drawTextToBitmap(getBitmapFromURL(url), message, result);

			message = addHashMessages(message);
			
			return null;
		}

		protected void onPostExecute(Long result) {
        	mStatusesAPI.upload(message, postingImageBitmap, null, null, mListener);
			
		}
	}
	
	// CASE3: 나머지
	private class weiboPostingAsync extends AsyncTask<String, Integer, Long> {
		String url;
		String message;
		Bitmap postingImageBitmap;
		
		protected Long doInBackground(String... params) {
			
			message = params[0];
			url = params[1];
			// Runs on the background thread because getBitmapFromURL downloads the image.
			// onPostExecute then uploads from the main thread.
			postingImageBitmap = getBitmapFromURL(url);
			message = addHashMessages(message);
			
			return null;
		}

		protected void onPostExecute(Long result) {
        	mStatusesAPI.upload(message, postingImageBitmap, null, null, mListener);
			
		}
	}
}
