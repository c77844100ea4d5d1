/*
 * Stand-in for Google Play services' GoogleCloudMessaging (not served by Maven Central): only the
 * token scope constant that the app passes to InstanceID.getToken.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
