/*
 * Builds the root settings screen from an XML preference resource and keeps some items in step
 * with app state. onCreate wires the cache-clearing item once. onResume runs each time the screen
 * returns to the foreground: it rewrites the login item, toggles registration and may disable the
 * notification items, so the screen follows changes made elsewhere.
 */
package milaVex.ru.controller.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.github.machinarius.preferencefragment.PreferenceFragment;

import milaVex.ru.R;
import milaVex.ru.controller.helper.ImageLoaderHelper;
import milaVex.ru.util.AuthenticationUtils;
import milaVex.ru.util.PrefsUtils;

/**
 * Main (root) preferences screen
 */
public class PrefsSettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs_settings_main);

        final Preference clearCache = findPreference(getString(R.string.prefs_key_clear_cache));
        // Clears both the memory and disk caches of the shared image loader, then confirms with a
        // toast; returning true marks the click as handled.
        clearCache.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ImageLoaderHelper.clearCache();
                Toast.makeText(getActivity(), R.string.cache_cleared, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // login preference
        final Preference login = findPreference(getString(R.string.prefs_key_login));
        final Preference reg = findPreference(getString(R.string.prefs_key_reg));
        // When logged in, the login item shows the user name as its summary and registration is
        // disabled; when logged out, the summary is cleared and registration is enabled again.
        if (AuthenticationUtils.isLoggedIn(getActivity())) {
            login.setTitle(R.string.prefs_settings_main_login_login);
            login.setSummary(AuthenticationUtils.getLoggedInUser(getActivity()));
            reg.setEnabled(false);
        } else {
            login.setTitle(R.string.prefs_settings_main_login_enter);
            login.setSummary(null);
            reg.setEnabled(true);
        }
        // set screen title
        if (getActivity() != null) {
            getActivity().setTitle(R.string.main_menu_settings);
        }

        // disable notifications if GCM is not available
        if (!PrefsUtils.getBoolean(getContext(), "GCM_AVAILABLE_BOOL", true)) {
            findPreference(getString(R.string.prefs_key_notification_news)).setEnabled(false);
            findPreference(getString(R.string.prefs_key_notification_blog)).setEnabled(false);
            findPreference(getString(R.string.prefs_key_notification_comment)).setEnabled(false);
        }
    }

}
