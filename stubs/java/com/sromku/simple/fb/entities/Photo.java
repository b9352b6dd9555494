/* Stand-in for the SimpleFacebook SDK's photo post: an image with its caption and privacy. */
package com.sromku.simple.fb.entities;

import android.graphics.Bitmap;

public class Photo {

	private final Bitmap image;
	private final String name;
	private final Privacy privacy;

	private Photo(Builder b) {
		image = b.image;
		name = b.name;
		privacy = b.privacy;
	}

	/**
	 * Only the name is used; the library uploads the image and privacy.
	 */
	public String getName() {
		return name;
	}

	public static class Builder {
		private Bitmap image;
		private String name;
		private Privacy privacy;

		public Builder setImage(Bitmap _image) {
			image = _image;
			return this;
		}

		public Builder setName(String _name) {
			name = _name;
			return this;
		}

		public Builder setPrivacy(Privacy _privacy) {
			privacy = _privacy;
			return this;
		}

		public Photo build() {
			return new Photo(this);
		}
	}
}
