/*
 * Obtains a push token and posts it to the portal's token endpoint, recording in preferences
 * whether the server accepted it. Activities call tryToSubscribeToPushNotifications, which checks
 * Play Services, stores the result under GCM_AVAILABLE_BOOL and only then starts this service; the
 * token fetch and the post both block, and run on the service's worker thread in onHandleIntent.
 * MyInstanceIDListenerService starts it again when the token is refreshed.
 */
package milaVex.ru.gcm;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import milaVex.ru.R;
import milaVex.ru.model.api.NewApi;
import milaVex.ru.util.Logger;
import milaVex.ru.util.PrefsUtils;

public class RegistrationIntentService extends IntentService {

    private static final int HTTP_CONNECT_RESPONSE_TIMEOUT = 5000;
    private static final Logger logger = Logger.getLogger(RegistrationIntentService.class);
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private NewApi newApi = new NewApi();

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // Blocks until the token for this sender id and the GCM scope is returned; a failure
            // throws and is only logged, leaving GCM_TOKEN_SENT_BOOL as it was.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            logger.d("GCM Registration Token received");

            sendRegistrationTokenToMilavexServer(token);
        } catch (Exception e) {
            logger.e("Failed to complete token refresh", e);
        }
    }

    /**
     * Any status other than SUCCESS gives false; a user-resolvable error is only logged, with no
     * dialog shown.
     */
    private static boolean checkPlayServices(Activity activity) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                logger.e("GCM may be resolved by user");
            } else {
                logger.e("GCM is not supported on this device.");
            }
            return false;
        }
        return true;
    }

    private void sendRegistrationTokenToMilavexServer(String token) {

        newApi.syncPost("https://portal.example/api/2.0/method/push/token.add.php", new RequestParams("token", token),
                new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                logger.e("Cannot send GCM token to the server: %s", responseString);
                // Any HTTP failure marks the token as not sent.
                PrefsUtils.putBoolean(getApplicationContext(), "GCM_TOKEN_SENT_BOOL", false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                logger.d("GCM Token add response: %s", responseString);
                // The body is checked for the two substrings, not parsed; e.g. {"success":true}
                // stores true, while {"success":false} or a null body stores false.
                if (responseString != null && responseString.contains("success") && responseString.contains("true")) {
                    logger.d("GCM token was successfully sent: %s", responseString);
                    PrefsUtils.putBoolean(getApplicationContext(), "GCM_TOKEN_SENT_BOOL", true);
                } else {
                    PrefsUtils.putBoolean(getApplicationContext(), "GCM_TOKEN_SENT_BOOL", false);
                }
            }
        });
    }

    public static void tryToSubscribeToPushNotifications(Activity activity) {
        // The availability flag is written on both paths, so it reflects the latest check.
        if (checkPlayServices(activity)) {
            PrefsUtils.putBoolean(activity, "GCM_AVAILABLE_BOOL", true);
            Intent intent = new Intent(activity, RegistrationIntentService.class);
            activity.startService(intent);
        } else {
            PrefsUtils.putBoolean(activity, "GCM_AVAILABLE_BOOL", false);
        }
    }

    public static void tryToUnsubscribePushes(Activity activity) {
    }
}
