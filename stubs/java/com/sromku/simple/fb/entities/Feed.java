/* Stand-in for the SimpleFacebook SDK's feed post: the fields FacebookController sets. */
package com.sromku.simple.fb.entities;

public class Feed {

	private final String message;
	private final String name;
	private final String caption;
	private final String description;
	private final String picture;
	private final String link;

	private Feed(Builder b) {
		message = b.message;
		name = b.name;
		caption = b.caption;
		description = b.description;
		picture = b.picture;
		link = b.link;
	}

	/**
	 * Only the message is published here; the library also posts the name, caption, description,
	 * picture and link.
	 */
	public String getMessage() {
		return message;
	}

	public static class Builder {
		private String message, name, caption, description, picture, link;

		public Builder setMessage(String _message) {
			message = _message;
			return this;
		}

		public Builder setName(String _name) {
			name = _name;
			return this;
		}

		public Builder setCaption(String _caption) {
			caption = _caption;
			return this;
		}

		public Builder setDescription(String _description) {
			description = _description;
			return this;
		}

		public Builder setPicture(String _picture) {
			picture = _picture;
			return this;
		}

		public Builder setLink(String _link) {
			link = _link;
			return this;
		}

		public Feed build() {
			return new Feed(this);
		}
	}
}
