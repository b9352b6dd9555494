/* Stand-in for the SimpleFacebook SDK's post privacy: who may see a post. */
package com.sromku.simple.fb.entities;

public class Privacy {

	public enum PrivacySettings {
		ALL_FRIENDS
	}

	private final PrivacySettings settings;

	private Privacy(PrivacySettings _settings) {
		settings = _settings;
	}

	public static class Builder {
		private PrivacySettings settings = PrivacySettings.ALL_FRIENDS;

		public Builder setPrivacySettings(PrivacySettings _settings) {
			settings = _settings;
			return this;
		}

		public Privacy build() {
			return new Privacy(settings);
		}
	}
}
