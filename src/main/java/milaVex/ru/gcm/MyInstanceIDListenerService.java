/*
 * When the instance id token is refreshed, restarts RegistrationIntentService so the new token is
 * posted to the server.
 */
package milaVex.ru.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
