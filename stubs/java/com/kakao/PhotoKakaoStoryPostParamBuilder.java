/* Stand-in for the Kakao SDK's photo story parameters: the uploaded image URLs besides the content. */
package com.kakao;

import android.os.Bundle;

public class PhotoKakaoStoryPostParamBuilder extends BasicKakaoStoryPostParamBuilder {

	public PhotoKakaoStoryPostParamBuilder(String[] imageURLs) {
		params.putStringArray("image_url_list", imageURLs);
	}

	/** A photo story needs at least one image; the content may be empty. */
	@Override
	public Bundle build() throws KakaoParameterException {
		String[] urls = params.getStringArray("image_url_list");
		if (urls == null || urls.length == 0) {
			throw new KakaoParameterException("no image");
		}
		return new Bundle(params);
	}
}
