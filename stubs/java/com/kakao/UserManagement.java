/*
 * Stand-in for the Kakao SDK's user requests on the local account of Session. Answers are posted
 * to the main looper; without an open session they fail with onSessionClosedFailure.
 */
package com.kakao;

import android.os.Handler;
import android.os.Looper;

public class UserManagement {

	/** Nickname of the local account. */
	public static final String NICKNAME = "AlarmRun user";

	/** Signs out and unlinks the account; onSuccess gets its id. */
	public static void requestUnlink(final UnlinkResponseCallback callback) {
		final Session session = Session.getCurrentSession();
		final boolean opened = session != null && session.isOpened();
		final long userId = opened ? session.getUserId() : 0;
		if (opened) {
			session.close();
		}
		post(new Runnable() {
			public void run() {
				if (opened) {
					callback.onSuccess(userId);
				} else {
					callback.onSessionClosedFailure(new APIErrorResult("/v1/user/unlink", "session closed"));
				}
			}
		});
	}

	public static void requestMe(final MeResponseCallback callback) {
		final Session session = Session.getCurrentSession();
		post(new Runnable() {
			public void run() {
				if (session != null && session.isOpened()) {
					callback.onSuccess(new UserProfile(session.getUserId(), NICKNAME,
							"drawable://" + session.context.getApplicationInfo().icon));
				} else {
					callback.onSessionClosedFailure(new APIErrorResult("/v1/user/me", "session closed"));
				}
			}
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
