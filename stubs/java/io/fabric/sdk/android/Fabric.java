/* Stand-in for Fabric (io.fabric.sdk.android.Fabric): records the kits it was started with;
 * nothing is sent. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

	private static Fabric singleton;
	/** The kits of every with() call. */
	public final List<Object> kits = new ArrayList<Object>();

	public static synchronized Fabric with(Context context, Object... kits) {
		if (singleton == null)
			singleton = new Fabric();
		singleton.kits.addAll(Arrays.asList(kits));
		return singleton;
	}
}
