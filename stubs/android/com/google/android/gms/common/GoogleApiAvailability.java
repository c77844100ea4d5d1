/*
 * Stand-in for Google Play services' GoogleApiAvailability (not served by Maven Central): the push
 * services the app needs (GcmListenerService, InstanceID, InstanceIDListenerService) are stand-ins
 * built into this app, so they are always available: every check answers ConnectionResult.SUCCESS,
 * and no error is one the user could resolve.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public boolean isUserResolvableError(int errorCode) {
        return false;
    }
}
