/* Stand-in for the SimpleFacebook SDK's publish listener: onComplete gets the new post's id. */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener {

	/** Called when the publish starts; nothing to do by default. */
	public void onThinking() {
	}

	public abstract void onException(Throwable throwable);

	public abstract void onFail(String reason);

	public abstract void onComplete(String response);
}
