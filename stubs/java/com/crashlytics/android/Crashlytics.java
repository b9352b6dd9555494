/* Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics): a kit handed to
 * Fabric.with that reports nothing. */
package com.crashlytics.android;

public class Crashlytics {
}
