/* Stand-in for the Kakao SDK's story post parameters: content and the app launch parameters. */
package com.kakao;

import android.os.Bundle;
import android.text.TextUtils;

public class BasicKakaoStoryPostParamBuilder {

	protected final Bundle params = new Bundle();

	public BasicKakaoStoryPostParamBuilder setContent(String content) {
		params.putString("content", content);
		return this;
	}

	public BasicKakaoStoryPostParamBuilder setAndroidExecuteParam(String param) {
		params.putString("android_exec_param", param);
		return this;
	}

	public BasicKakaoStoryPostParamBuilder setIOSExecuteParam(String param) {
		params.putString("ios_exec_param", param);
		return this;
	}

	public BasicKakaoStoryPostParamBuilder setAndroidMarketParam(String param) {
		params.putString("android_market_param", param);
		return this;
	}

	public BasicKakaoStoryPostParamBuilder setIOSMarketParam(String param) {
		params.putString("ios_market_param", param);
		return this;
	}

	/** A post needs content. */
	public Bundle build() throws KakaoParameterException {
		if (TextUtils.isEmpty(params.getString("content"))) {
			throw new KakaoParameterException("content is empty");
		}
		return new Bundle(params);
	}
}
