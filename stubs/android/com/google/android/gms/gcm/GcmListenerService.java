/*
 * Stand-in for Google Play services' GcmListenerService (not served by Maven Central): a started
 * service that hands each start intent's "from" extra and extras bundle to onMessageReceived on one
 * worker thread, in arrival order, and stops itself once the last delivered message is handled.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {

    // One thread, so messages are handled one at a time and stopSelf(startId) of the newest start
    // only runs after every earlier message is done.
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle extras = intent.getExtras();
                    onMessageReceived(intent.getStringExtra("from"),
                            extras != null ? extras : new Bundle());
                } finally {
                    stopSelf(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }
}
