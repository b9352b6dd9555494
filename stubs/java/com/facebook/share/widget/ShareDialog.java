/* Stand-in for the Facebook SDK's share dialog: ExpiryDialogPopup only declares a field of this type. */
package com.facebook.share.widget;

public class ShareDialog {
}
