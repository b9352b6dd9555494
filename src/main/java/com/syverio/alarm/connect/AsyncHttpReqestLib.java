package com.syverio.alarm.connect;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.syverio.alarmrun.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches JSON documents from the backend. The base URL is R.string.backend_base_url unless the
 * system property "alarmrun.backend" names another one.
 */
public class AsyncHttpReqestLib {
	private static final String TAG = "AsyncHttpReqestLib";

	/* One client (and thread pool) for the whole app */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	private final String baseURL;

	public AsyncHttpReqestLib(Context _context) {
		baseURL = System.getProperty("alarmrun.backend", _context.getString(R.string.backend_base_url));
	}

	/**
	 * GETs baseURL + path. The response is parsed on the caller's looper and sent to handler as a
	 * message with the given what and the JSONObject or JSONArray as obj. Failures send nothing.
	 */
	public void getJsonWithHandler(String path, final Handler handler, final int what) {
		client.get(baseURL + path, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					Object json = new JSONTokener(responseString).nextValue();
					if (json instanceof JSONObject || json instanceof JSONArray) {
						handler.sendMessage(handler.obtainMessage(what, json));
					} else {
						Log.w(TAG, "not JSON: " + path);
					}
				} catch (JSONException e) {
					Log.w(TAG, "bad JSON: " + path, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.w(TAG, "GET " + path + " failed (" + statusCode + ")", throwable);
			}
		});
	}
}
