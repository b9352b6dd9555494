/* Stand-in for the SimpleFacebook SDK's configuration: the values BaseApplication sets. */
package com.sromku.simple.fb;

import com.facebook.login.DefaultAudience;

public class SimpleFacebookConfiguration {

	final String appId;
	final String namespace;
	/**
	 * Only the permissions are read, by login; the other values change nothing here, while the
	 * library uses them to sign in to Facebook.
	 */
	final Permission[] permissions;
	final DefaultAudience defaultAudience;
	final boolean askForAllPermissionsAtOnce;

	private SimpleFacebookConfiguration(Builder b) {
		appId = b.appId;
		namespace = b.namespace;
		permissions = b.permissions;
		defaultAudience = b.defaultAudience;
		askForAllPermissionsAtOnce = b.askForAllPermissionsAtOnce;
	}

	public static class Builder {
		private String appId;
		private String namespace;
		private Permission[] permissions = new Permission[0];
		private DefaultAudience defaultAudience = DefaultAudience.FRIENDS;
		private boolean askForAllPermissionsAtOnce = true;

		public Builder setAppId(String _appId) {
			appId = _appId;
			return this;
		}

		public Builder setNamespace(String _namespace) {
			namespace = _namespace;
			return this;
		}

		public Builder setPermissions(Permission[] _permissions) {
			permissions = _permissions;
			return this;
		}

		public Builder setDefaultAudience(DefaultAudience _audience) {
			defaultAudience = _audience;
			return this;
		}

		public Builder setAskForAllPermissionsAtOnce(boolean _all) {
			askForAllPermissionsAtOnce = _all;
			return this;
		}

		public SimpleFacebookConfiguration build() {
			return new SimpleFacebookConfiguration(this);
		}
	}
}
