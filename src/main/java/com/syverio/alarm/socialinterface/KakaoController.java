/*
 * Posts an alarm's outcome to KakaoStory as a photo story. Each path gets a local image file,
 * uploads it with requestMultiUpload, then sends the returned image URLs with a caption through
 * requestPostPhoto and requestPost, which add the execute and market parameters. The three
 * AsyncTasks write a downloaded, text-drawn or given bitmap to a temporary JPEG under the cache
 * directory "story" in doInBackground, upload it in onPostExecute, and delete that file in every
 * upload callback. uploadImage uploads an existing gallery file as it is. kkCallback is notified
 * once the post returns a story id.
 */
package com.syverio.alarm.socialinterface;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.syverio.alarm.Alarm;
import com.syverio.common.ImageSynthesisCallouts;
import com.kakao.APIErrorResult;
import com.kakao.BasicKakaoStoryPostParamBuilder;
import com.kakao.KakaoParameterException;
import com.kakao.KakaoStoryHttpResponseHandler;
import com.kakao.KakaoStoryService;
import com.kakao.MyStoryInfo;
import com.kakao.PhotoKakaoStoryPostParamBuilder;
import com.kakao.helper.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KakaoController extends SocialMediaBaseController {
	
	/**
	 * Both values are attached to the Android and iOS parameters alike in requestPost.
	 */
	private final String execParam = "place=1111";
	private final String marketParam = "referrer=kakaostory";
	
	public KakaoController( Activity _context, Alarm _alarm, boolean _imageWithText ) {
		super(_context, _alarm, _imageWithText);
	}

	/**
	 * Only exceptions thrown while choosing and starting a path are caught and shown as a toast;
	 * errors inside the tasks are handled there.
	 */
	@Override
	public boolean postPostingImageText( boolean success, String imageURL, String failureImageURL, boolean fromGallery ) {
		try {
			String Message;
			String imgURL;
			
	        if( success ) {
	        	Message = alarm.getSuccessMessage();
	        	imgURL = imageURL;
	        }
	        else {
	        	Message = alarm.getFailureMessage();
	        	imgURL = failureImageURL;
	        }
			
	        // A failed gallery image is uploaded from its own path with no temporary copy; other
	        // cases go through a background task that builds a file first.
	        if( fromGallery && !success )
	        	uploadImage( imgURL,Message );
	        else if( imageWithText )
	        	new KakaoPostingThreadText( imgURL, Message, success ).execute();
	        else
	        	new KakaoPostingThread().execute( imgURL, Message );
	        
			
		} catch (Exception e) {
			Toast.makeText(mActivity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
		return true;
	}
	
	/**
	 * Wraps the single path in a list for requestMultiUpload. On success the returned URLs are
	 * posted with Message; the failure overrides only call the base handler, so the toasts of
	 * MyKakaoStoryHttpResponseHandler apply.
	 */
	private void uploadImage( String imgURL, String Message ) {
        List<File> files = new ArrayList<File>();
        File file = null;

        try {
            file = new File( imgURL );
            files.add(file);
            
            final File ffile = file;

            KakaoStoryService.requestMultiUpload(new MyKakaoStoryHttpResponseHandler<String[]>(){
                @Override
                protected void onHttpSuccess(String[] imageURLs) {
                    // A null or empty URL array ends the flow without a post or a callback.
                    if (imageURLs == null || imageURLs.length == 0) {
                        return;
                    }

                    requestPostPhoto( imageURLs, Message );
                }

                @Override
                protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
                    super.onHttpSessionClosedFailure(errorResult);
                }

                @Override
                protected void onNotKakaoStoryUser() {
                    super.onNotKakaoStoryUser();
                }

                @Override
                protected void onFailure(APIErrorResult errorResult) {
                    super.onFailure(errorResult);
                }

                private void deleteTempFiles() {
                    if (ffile != null) {
                        ffile.delete();
                    }
                }
            }, files);

        } catch (final Exception e) {
            Toast.makeText(mActivity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
	}
	
	/**
	 * Shared failure handling for every request here: a closed session is ignored silently, a
	 * non-story user gets a short toast, and any other failure is logged and shown in a long toast
	 * with the error. Subclasses supply only onHttpSuccess.
	 */
	private abstract class MyKakaoStoryHttpResponseHandler<T> extends KakaoStoryHttpResponseHandler<T> {
		@Override
		protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {}

		@Override
		protected void onNotKakaoStoryUser() {
			Toast.makeText(mActivity.getApplicationContext(), "not KakaoStory user", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onFailure(APIErrorResult errorResult) {
			String errMsg = "MyKakaoStoryHttpResponseHandler : failure : " + errorResult;
			Logger.getInstance().d(errMsg);
			Toast.makeText(mActivity.getApplicationContext(), errMsg, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Parameters are set on the builder before build(); if build throws KakaoParameterException,
	 * the error is toasted and no request is sent.
	 */
	private void requestPost( final KakaoStoryService.StoryType storyType, final BasicKakaoStoryPostParamBuilder postParamBuilder ) {
		postParamBuilder.setAndroidExecuteParam( execParam )
				.setIOSExecuteParam( execParam )
				.setAndroidMarketParam( marketParam )
				.setIOSMarketParam( marketParam );
		try {
			Bundle parameters = postParamBuilder.build();
			KakaoStoryService.requestPost(storyType, new MyKakaoStoryHttpResponseHandler<MyStoryInfo>() {
				@Override
				protected void onHttpSuccess(MyStoryInfo myStoryInfo) {
					// Only a returned story with an id counts as posted; a null id ends silently
					// without the callback.
					if (myStoryInfo.getId() == null) {
						
					} else {
						if(kkCallback!=null)
							kkCallback.onKakaoComplete();
					}
				}
			}, parameters);
		} catch (KakaoParameterException e) {
			Toast.makeText(mActivity.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts a PHOTO story using the URLs the upload step returned, with photoContent as its text.
	 */
	private void requestPostPhoto(final String[] imageURLs, final String photoContent) {
		PhotoKakaoStoryPostParamBuilder postParamBuilder = new PhotoKakaoStoryPostParamBuilder(imageURLs);
		postParamBuilder.setContent(photoContent);
		requestPost(KakaoStoryService.StoryType.PHOTO, postParamBuilder);
	}
	
	/**
	 * Copies the image at urlPath into a new cache file and returns its absolute path, e.g.
	 * ".../story/temp_123456.jpg" for a timestamp of 123456.
	 */
	private String ConvertStoryURLImage(String urlPath) throws IOException  {
		InputStream ins = null;
		FileOutputStream fos = null;
		try {
	    	ins = getBitmapStreamFromURL(urlPath);
	
	        String prefix = "temp_";
	        
	        String extension = ".jpg";
	
	        File dir = new File(mActivity.getCacheDir(), "story");
	        // The result of mkdirs is not checked; if the directory cannot be made, the
	        // FileOutputStream constructor throws FileNotFoundException, an IOException, to the
	        // caller.
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	
	        
	        String outputFileName = dir.getAbsolutePath() + File.separator + prefix + System.currentTimeMillis() + extension;
	        
	        int cacheSize = 1024;
	        
	        fos = new FileOutputStream(outputFileName);
	        byte[] buf = new byte[cacheSize];
	        int len = 0;
	        // read returns -1 at end of stream, and only len bytes are written, so the last
	        // partial chunk is not padded with old buffer contents.
	        while ((len = ins.read(buf)) != -1) {
	            fos.write(buf, 0, len);
	        }
	        
	        return outputFileName;
		}finally {
	        try {
	            if (ins != null) { ins.close(); } if (fos != null) { fos.close(); }
	        } catch (Throwable ignore) {
	        }
		}
	}
	
	/**
	 * Same copy as ConvertStoryURLImage, but the source is the downloaded bitmap with Message
	 * drawn on it, re-encoded to a stream; it downloads and draws, so it is called only from
	 * doInBackground.
	 */
	private String ConvertStoryURLImageText(String urlPath, String Message, boolean result) throws IOException  {
		InputStream ins = null;
		FileOutputStream fos = null;
		try {
	    	ins = getBitmapStreamFromBitmap( new ImageSynthesisCallouts().drawTextToBitmap( getBitmapFromURL( urlPath ), Message, result ) );
	
	        String prefix = "temp_";
	        String extension = ".jpg";
	
	        File dir = new File(mActivity.getCacheDir(), "story");
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	
	        String outputFileName = dir.getAbsolutePath() + File.separator + prefix + System.currentTimeMillis() + extension;
	        
	        int cacheSize = 1024;
	        
	        fos = new FileOutputStream(outputFileName);
	        byte[] buf = new byte[cacheSize];
	        int len = 0;
	        while ((len = ins.read(buf)) != -1) {
	            fos.write(buf, 0, len);
	        }
	        
	        return outputFileName;
		}finally {
	        try {
	            if (ins != null) { ins.close(); } if (fos != null) { fos.close(); }
	        } catch (Throwable ignore) {
	        }
		}
	}


	/**
	 * A non-null _bmp takes precedence and urlPath is then ignored; otherwise the image is
	 * streamed from urlPath.
	 */
	private String ConvertStoryURLImageToFile(String urlPath, Bitmap _bmp) throws IOException  {
		InputStream ins = null;
		FileOutputStream fos = null;
		try {
			if( _bmp != null )
				ins = getBitmapStreamFromBitmap( _bmp );
			else
				ins = getBitmapStreamFromURL( urlPath );
	
	        String prefix = "temp_";
	        
	        String extension = ".jpg";
	
	        File dir = new File(mActivity.getCacheDir(), "story");
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	
	        
	        String outputFileName = dir.getAbsolutePath() + File.separator + prefix + System.currentTimeMillis() + extension;
	        
	        int cacheSize = 1024;
	        
	        fos = new FileOutputStream(outputFileName);
	        byte[] buf = new byte[cacheSize];
	        int len = 0;
	        while ((len = ins.read(buf)) != -1) {
	            fos.write(buf, 0, len);
	        }
	        
	        return outputFileName;
		}finally {
	        try {
	            if (ins != null) { ins.close(); } if (fos != null) { fos.close(); }
	        } catch (Throwable ignore) {
	        }
		}
	}

	/**
	 * Null until setOnKakaoCompleteCallback is called; requestPost checks it before notifying.
	 */
	private KakaoController.OnKakaoComplete kkCallback=null;
	public interface OnKakaoComplete{
		public void onKakaoComplete();
	}
	public void setOnKakaoCompleteCallback(KakaoController.OnKakaoComplete callback){
		kkCallback=callback;
	}
	
	
	/**
	 * The caption is title and message joined by one space, e.g. "Morning" and "Done" give
	 * "Morning Done".
	 */
	public void KakaoShare( String _title, String _message, String _downurl, String _imgurl, Bitmap _bmp )
	{
		new KakaoPostingThreadShare( _title + " " + _message, _imgurl, _bmp ).execute();
	}
	
	/**
	 * Writes the given bitmap or the image at imgURL to a temporary file, then uploads it and
	 * posts it with the caption.
	 */
	private class KakaoPostingThreadShare extends AsyncTask<String, Integer, String> {
        private String message = null;
        private Bitmap bmp;
        private String imgURL;
        
        public KakaoPostingThreadShare( String message, String _imgURL, Bitmap bmp ) {
        	this.message = message;
        	this.bmp = bmp;
        	this.imgURL = _imgURL;
        }
        
        @Override
        protected String doInBackground( String... urls ) {
            String filename = null;
            try {
                // The plain message is stored first; the stored value is replaced after the file
                // step whether or not that step succeeded.
                setMessage( message );
                filename = ConvertStoryURLImageToFile( imgURL, bmp );
            } catch (Exception e) {
            	// When the image cannot be downloaded or written, filename stays null and that null
            	// is passed to onPostExecute.
            	e.printStackTrace();
            }
            
            // The caption later read by onHttpSuccess is the value returned by addHashMessages,
            // not the raw message.
            setMessage( addHashMessages( message ) );
            
            return filename;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        
        @Override
        protected void onPostExecute(String filename) {
            // No image file was made, so there is nothing to upload.
            if (filename == null) {
                return;
            }
            List<File> files = new ArrayList<File>();
            File file = null;
            try {
                file = new File( filename );
                files.add( file );
                
                final File ffile = file;
    
                // Each callback deletes the temporary file in a finally block, so the cached copy
                // is removed after success, a closed session, a non-story user or a failure alike.
                KakaoStoryService.requestMultiUpload( new MyKakaoStoryHttpResponseHandler<String[]>(){
                    @Override
                    protected void onHttpSuccess(String[] imageURLs) {
                        try {
                            if (imageURLs == null || imageURLs.length == 0) {
                                return;
                            }
    
                            // getMessage is read when the upload finishes, so it returns the value
                            // stored at the end of doInBackground.
                            requestPostPhoto( imageURLs, KakaoPostingThreadShare.this.getMessage() );
                        } finally {
                            deleteTempFiles();
                        }
                    }
    
                    @Override
                    protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
                        try {
                            super.onHttpSessionClosedFailure(errorResult);
                        } finally {
                            deleteTempFiles();
                        }
                    }
    
                    @Override
                    protected void onNotKakaoStoryUser() {
                        try {
                            super.onNotKakaoStoryUser();
                        } finally {
                            deleteTempFiles();
                        }
                    }
    
                    @Override
                    protected void onFailure(APIErrorResult errorResult) {
                        try {
                            super.onFailure(errorResult);
                        } finally {
                            deleteTempFiles();
                        }
                    }
    
                    private void deleteTempFiles() {
                        if (ffile != null) {
                            ffile.delete();
                        }
                    }
                }, files );
            } catch (final FileNotFoundException e) {
            	e.printStackTrace();
            }
        }
        
        public String getMessage() {
        	return message;
        }
        
        public void setMessage( String message ) {
        	this.message = message;
        }
	}
	
	/**
	 * Same flow as KakaoPostingThreadShare, but the file holds the downloaded image with the
	 * message drawn on it, styled by result.
	 */
	private class KakaoPostingThreadText extends AsyncTask<String, Integer, String> {
        private String message = null;
        private String url;
        private boolean result;
        
        public KakaoPostingThreadText( String _url, String message, boolean result ) {
        	this.url = _url;
        	this.message = message;
        	this.result = result;
        }
        
        @Override
        protected String doInBackground( String... urls ) {
            String filename = null;
            try {
                setMessage( message );
                filename = ConvertStoryURLImageText( url, message, result );
            } catch (Exception e) {
            	e.printStackTrace();
            }
            
            // Runs even if the file step failed; onPostExecute then stops on a null filename.
            setMessage( addHashMessages( message ) );
            
            return filename;
        }
        
        @Override
        protected void onProgressUpdate(Integer... values) {
        }
        
        @Override
        protected void onPostExecute(String filename) {
            // No image file was made, so there is nothing to upload.
            if (filename == null) {
                return;
            }
            List<File> files = new ArrayList<File>();
            File file = null;
            try {
                file = new File( filename );
                files.add(file);
                
                final File ffile = file;
    
                KakaoStoryService.requestMultiUpload(new MyKakaoStoryHttpResponseHandler<String[]>(){
                    @Override
                    protected void onHttpSuccess(String[] imageURLs) {
                        try {
                            if (imageURLs == null || imageURLs.length == 0) {
                                return;
                            }
    
                            requestPostPhoto( imageURLs, KakaoPostingThreadText.this.getMessage() );
                        } finally {
                            deleteTempFiles();
                        }
                    }
    
                    @Override
                    protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
                        try {
                            super.onHttpSessionClosedFailure(errorResult);
                        } finally {
                            deleteTempFiles();
                        }
                    }
    
                    @Override
                    protected void onNotKakaoStoryUser() {
                        try {
                            super.onNotKakaoStoryUser();
                        } finally {
                            deleteTempFiles();
                        }
                    }
    
                    @Override
                    protected void onFailure(APIErrorResult errorResult) {
                        try {
                            super.onFailure(errorResult);
                        } finally {
                            deleteTempFiles();
                        }
                    }
    
                    private void deleteTempFiles() {
                        if (ffile != null) {
                            ffile.delete();
                        }
                    }
                }, files);
            } catch (final FileNotFoundException e) {
            	e.printStackTrace();
            }
        }
        
        public String getMessage() {
        	return message;
        }
        
        public void setMessage( String message ) {
        	this.message = message;
        }
	}
	
	/**
	 * Executed as execute(imgURL, Message), so urls[0] is the image URL and urls[1] is the
	 * caption.
	 */
	private class KakaoPostingThread extends AsyncTask<String, Integer, String> {
        private String message = null;

        @Override
        protected String doInBackground( String... urls ) {
            String filename = null;
            try {
                setMessage(urls[1]);
                filename = ConvertStoryURLImage( urls[0] );
            } catch (Exception e) {
            	e.printStackTrace();
            }
            
            // Reads urls[1] again rather than the stored field; the result is what onHttpSuccess
            // posts.
            setMessage( addHashMessages( urls[1] ) );
            
            return filename;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String filename) {
            // No image file was made, so there is nothing to upload.
            if (filename == null) {
                return;
            }
            List<File> files = new ArrayList<File>();
            File file = null;
            try {
                file = new File( filename );
                files.add(file);
                
                final File ffile = file;

                // Same cleanup pattern as the other tasks: the temporary file is deleted in every
                // callback's finally block.
                KakaoStoryService.requestMultiUpload(new MyKakaoStoryHttpResponseHandler<String[]>(){
                    @Override
                    protected void onHttpSuccess(String[] imageURLs) {
                        try {
                            if (imageURLs == null || imageURLs.length == 0) {
                                return;
                            }

                            requestPostPhoto( imageURLs, KakaoPostingThread.this.getMessage() );
                        } finally {
                            deleteTempFiles();
                        }
                    }

                    @Override
                    protected void onHttpSessionClosedFailure(APIErrorResult errorResult) {
                        try {
                            super.onHttpSessionClosedFailure(errorResult);
                        } finally {
                            deleteTempFiles();
                        }
                    }

                    @Override
                    protected void onNotKakaoStoryUser() {
                        try {
                            super.onNotKakaoStoryUser();
                        } finally {
                            deleteTempFiles();
                        }
                    }

                    @Override
                    protected void onFailure(APIErrorResult errorResult) {
                        try {
                            super.onFailure(errorResult);
                        } finally {
                            deleteTempFiles();
                        }
                    }

                    private void deleteTempFiles() {
                        if (ffile != null) {
                            ffile.delete();
                        }
                    }
                }, files);
            } catch (final FileNotFoundException e) {
            	e.printStackTrace();
            }
        }
        
        public String getMessage() {
        	return message;
        }
        
        public void setMessage( String message ) {
        	this.message = message;
        }
	}
}
