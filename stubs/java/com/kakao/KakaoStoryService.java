/*
 * Stand-in for the Kakao SDK's KakaoStory requests: uploads and posts on the local account of
 * Session and records each posted story's content. Both succeed only while the session is open;
 * answers are posted to the main looper.
 */
package com.kakao;

import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class KakaoStoryService {

	public enum StoryType {
		PHOTO
	}

	private static final List<String> POSTED = new ArrayList<String>();

	/** Contents of the stories posted while signed in, oldest first. */
	public static List<String> posted() {
		return POSTED;
	}

	/** Answers the files' URIs as their image URLs. */
	public static void requestMultiUpload(final KakaoStoryHttpResponseHandler<String[]> handler, List<File> files)
			throws FileNotFoundException {
		final String[] urls = new String[files.size()];
		for (int i = 0; i < urls.length; i++) {
			File f = files.get(i);
			if (!f.isFile()) {
				throw new FileNotFoundException(f.getPath());
			}
			urls[i] = Uri.fromFile(f).toString();
		}
		final boolean opened = opened();
		UserManagement.post(new Runnable() {
			public void run() {
				if (opened) {
					handler.onHttpSuccess(urls);
				} else {
					handler.onHttpSessionClosedFailure(new APIErrorResult("/v1/api/story/upload/multi", "session closed"));
				}
			}
		});
	}

	public static void requestPost(final StoryType storyType, final KakaoStoryHttpResponseHandler<MyStoryInfo> handler,
			Bundle parameters) {
		final String id;
		if (opened()) {
			POSTED.add(parameters.getString("content"));
			id = Session.getCurrentSession().getUserId() + "." + POSTED.size();
		} else {
			id = null;
		}
		UserManagement.post(new Runnable() {
			public void run() {
				if (id != null) {
					handler.onHttpSuccess(new MyStoryInfo(id));
				} else {
					handler.onHttpSessionClosedFailure(new APIErrorResult("/v1/api/story/post/" + storyType.name().toLowerCase(), "session closed"));
				}
			}
		});
	}

	private static boolean opened() {
		Session session = Session.getCurrentSession();
		return session != null && session.isOpened();
	}
}
