/*
 * Fills unset display preferences with defaults, lets the platform apply the remaining preference
 * defaults, and may start push subscription. It then opens the home screen after a fixed delay.
 * The goHomePerformed flag and an isFinishing check together make sure the delayed task opens the
 * home screen at most once, and not after the user has left the splash screen.
 */
package milaVex.ru.controller.activity;

import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseActivity;
import milaVex.ru.gcm.RegistrationIntentService;
import milaVex.ru.util.AuthenticationUtils;
import milaVex.ru.util.Logger;
import milaVex.ru.util.NetworkUtils;
import milaVex.ru.util.PrefsUtils;

public class SplashActivity extends BaseActivity {

    private Logger logger = Logger.getLogger(SplashActivity.class);
    /**
     * Set when the home screen is opened, so the delayed runnable does not open it a second time.
     */
    private boolean goHomePerformed;

    private void goHomeActivity() {
        logger.d("go HomeActivity");
        goHomePerformed = true;
        HomeActivity.start(SplashActivity.this);
        finish();
    }

    /**
     * The no-argument Handler binds to the calling thread's looper, here the main thread from
     * onCreate, so the runnable runs there too.
     */
    private void goHomeActivityDelayed() {
        // The delay is 2000 ms. The checks inside make a late run do nothing once the home screen
        // has been opened or the user has left the splash screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!goHomePerformed && !isFinishing()) {
                    goHomeActivity();
                }
            }
        }, 2000);
    }

    /**
     * Order matters: the three explicit writes come before setDefaultValues, which does not
     * overwrite values that are already stored, so the values just written are kept.
     */
    private void initialSetup() {
        setInitialFontStyle();
        setInitialTextAlign();
        setInitialCommentSort();

        // Set if settings are not set yet
        PreferenceManager.setDefaultValues(this, R.xml.prefs_settings_main, false);

        // Subscription is tried only while push counts as available (default true) and no token
        // has been recorded as sent (default false).
        if (PrefsUtils.getBoolean(this, "GCM_AVAILABLE_BOOL", true) &&
                !PrefsUtils.getBoolean(this, "GCM_TOKEN_SENT_BOOL", false)) {
            RegistrationIntentService.tryToSubscribeToPushNotifications(this);
        }
    }

    /**
     * An empty stored string means the value is unset; the first element of the values array is
     * then stored, so the array needs at least one entry.
     */
    private void setInitialCommentSort() {
        String prefKey = getString(R.string.prefs_key_comments_sort);
        if (PrefsUtils.getString(this, prefKey)
                .equals("")) {
            String defaultCommentSort = getResources().getStringArray(R.array.prefs_entry_values_comments_sort)[0];
            PrefsUtils.putString(SplashActivity.this, prefKey, defaultCommentSort);
        }
    }

    /**
     * Follows the same pattern as the comment sort, taking the first element of the font family
     * array when nothing is stored.
     */
    private void setInitialFontStyle() {
        String prefKey = getString(R.string.prefs_key_font_family);
        if (PrefsUtils.getString(this, prefKey)
                .equals("")) {
            String defaultFont = getResources().getStringArray(R.array.prefs_entries_font_family)[0];
            PrefsUtils.putString(SplashActivity.this, prefKey, defaultFont);
        }
    }

    /**
     * Follows the same pattern, storing the first text-align value when the key is empty.
     */
    private void setInitialTextAlign() {
        String prefKey = getString(R.string.prefs_key_text_align);
        if (PrefsUtils.getString(this, prefKey)
                .equals("")) {
            String defaultTextAlign = getResources().getStringArray(R.array.prefs_entry_values_text_align)[0];
            PrefsUtils.putString(SplashActivity.this, prefKey, defaultTextAlign);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);

        initialSetup();
        // Scheduled after setup, so the preference writes finish before the 2000 ms wait starts.
        goHomeActivityDelayed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // check network stuff
        if (NetworkUtils.connectedToWiFi(this)) {
        }
        // Check login state
        if (AuthenticationUtils.isLoggedIn(this)) {
        }
    }
}
