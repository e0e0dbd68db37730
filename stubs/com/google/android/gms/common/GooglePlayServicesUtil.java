// Stand-in for Google Play services' GooglePlayServicesUtil (not served): this build carries no Play
// services client, so it answers as on a phone without Play services.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}
