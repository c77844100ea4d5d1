/*
 * Shows either a login form or a logout panel, chosen by whether a login is stored in preferences.
 * A login runs two chained requests: credentials are exchanged for a token, the token is stored
 * through NewApi.setUserToken, and then the user is fetched. On success the login state is saved,
 * push subscription may be tried, and the activity finishes. The caller gets a result if it used
 * startForResult; otherwise the logout panel is shown first. A layout listener compares view
 * heights to guess when the keyboard is open and hides the register link while it is.
 */
package milaVex.ru.controller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseBackActivity;
import milaVex.ru.gcm.RegistrationIntentService;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.NewApi;
import milaVex.ru.model.api.user.User;
import milaVex.ru.model.api.user.objects.AuthorizeResponse;
import milaVex.ru.util.AuthenticationUtils;
import milaVex.ru.util.Logger;
import milaVex.ru.util.NetworkUtils;
import milaVex.ru.util.PrefsUtils;
import milaVex.ru.util.ViewUtils;

import java.util.HashMap;

public class LoginLogoutActivity extends BaseBackActivity {

    private static final Logger logger = Logger.getLogger(LoginLogoutActivity.class);
    private EditText etLogin;
    private EditText etPassword;
    private Button btnLoginGo;
    private Button btnLogoutGo;
    private View vLoginLoading;
    private View vLogoutLoading;

    private NewApi api;

    private TextView tvUsername;

    private View vLoginFrame;
    private View vLogoutFrame;

    /**
     * Null until the first layout pass. That pass's height difference is taken as the value with
     * no keyboard open, and every later difference is compared against it.
     */
    private Integer heightDiffBaseLine;

    // Keyboard stuff
    private boolean keyboardListenersAttached = false;
    private ViewGroup rootLayout;
    /**
     * Runs on every global layout pass of the root layout. The gap between the window's root view
     * height and this layout's height grows when the keyboard shrinks the layout. For example, a
     * baseline of 120 (1920 - 1800) and a layout of 1100 give 820 > 120, so the register link is
     * hidden; any value at or below 120 shows it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver
            .OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

            logger.d("Current diff: %d", heightDiff);

            if (heightDiffBaseLine == null) {
                // No base value set
                heightDiffBaseLine = heightDiff;
                logger.d("Set baseline diff: %d", heightDiffBaseLine);
            }

            if (heightDiff > heightDiffBaseLine) {
                onShowKeyboard(heightDiff);
            } else {
                onHideKeyboard();
            }
        }
    };

    private void attachKeyboardListeners() {
        // The guard keeps the listener from being registered twice, and onDestroy uses the same
        // flag so it only removes a listener that was added.
        if (keyboardListenersAttached) {
            return;
        }

        //noinspection ConstantConditions
        rootLayout = (ViewGroup) findViewById(R.id.root_view);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    private void onHideKeyboard() {
        logger.d("Hod keyboard");
        findViewById(R.id.register).setVisibility(View.VISIBLE);
    }

    /**
     * Failure path shared by both login requests. When the second request fails, the token from
     * the first has already been passed to NewApi.setUserToken, and logout runs before the button
     * replaces the spinner.
     */
    private void onLoginFailure() {
        AuthenticationUtils.logout(LoginLogoutActivity.this);
        ViewUtils.showViewHideView(btnLoginGo, vLoginLoading);
        Toast.makeText(LoginLogoutActivity.this, R.string.login_failure,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Receives the whole height difference, baseline included, rather than a measured keyboard
     * height.
     */
    private void onShowKeyboard(int keyboardHeight) {
        logger.d("show keyboard %d", keyboardHeight);
        findViewById(R.id.register).setVisibility(View.GONE);
    }

    private void showLogin() {
        vLoginFrame.setVisibility(View.VISIBLE);
        vLogoutFrame.setVisibility(View.GONE);

        // Views and listeners are bound only on the first call. Returning to the form later, for
        // example from the logout button, reuses them without adding listeners again.
        if (btnLoginGo == null) {
            etLogin = (EditText) findViewById(R.id.input_login);
            etPassword = (EditText) findViewById(R.id.input_password);

            btnLoginGo = (Button) findViewById(R.id.login_go);
            vLoginLoading = findViewById(R.id.login_loading);

            btnLoginGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.deviceIsOffline(LoginLogoutActivity.this)) {
                        Toast.makeText(LoginLogoutActivity.this, R.string.need_internet,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    final String login = etLogin.getText().toString();
                    final String password = etPassword.getText().toString();

                    // Only the raw text is checked, so whitespace-only input counts as filled.
                    if (login.isEmpty() || password.isEmpty()) {
                        Toast.makeText(LoginLogoutActivity.this,
                                R.string.need_to_fill_all_fields,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The spinner takes the button's place, so the form cannot be sent again while
                    // the requests are running.
                    ViewUtils.showViewHideView(vLoginLoading, btnLoginGo);

                    HashMap<String, String> data = new HashMap<>();
                    data.put("login", login);
                    data.put("password", password);

                    // The first request exchanges the credentials for a token; the TypeToken
                    // carries the generic type used to parse the response.
                    api.post("https://www.news-site.example/api/2.0/method/user/auth.token.php",
                            data, new GetObjectCallback<AuthorizeResponse>() {
                        @Override
                        public void onFailure() {
                            onLoginFailure();
                        }

                        @Override
                        public void onSuccess(final AuthorizeResponse authorizeResponse) {
                            // Must be set before the next request, which sends no body and relies
                            // on the stored token to identify the user.
                            NewApi.setUserToken(authorizeResponse.getUserToken());

                            api.post("https://www.news-site.example/api/2.0/method/user/get.php", null,
                                    new GetObjectCallback<User>() {
                                @Override
                                public void onSuccess(User model) {
                                    ViewUtils.showViewHideView(btnLoginGo, vLoginLoading);

                                    // The login is recorded from both the fetched user and the
                                    // token response before the screen decides where to go.
                                    AuthenticationUtils.login(LoginLogoutActivity.this, model, authorizeResponse);

                                    // Pass info back to calling activity
                                    if (getCallingActivity() != null) {
                                        // A non-null calling activity means the screen was opened
                                        // through startForResult, so the caller gets RESULT_OK
                                        // with an empty intent; a plain start shows the logout
                                        // panel instead.
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                    } else {
                                        // Show logout view
                                        showLogout(login);
                                    }

                                    // Push notifications
                                    if (PrefsUtils.getBoolean(
                                            LoginLogoutActivity.this,
                                            "GCM_AVAILABLE_BOOL", true
                                    )) {
                                        // The flag defaults to true when it was never stored, so
                                        // subscription is tried unless it was explicitly set to
                                        // false.
                                        RegistrationIntentService.tryToSubscribeToPushNotifications(
                                                LoginLogoutActivity.this
                                        );
                                    }

                                    // Runs after both branches, so every successful login closes
                                    // this screen.
                                    finish();
                                }

                                @Override
                                public void onFailure() {
                                    onLoginFailure();
                                }
                            }, new TypeToken<User>() {
                            });
                        }
                    }, new TypeToken<AuthorizeResponse>() {
                    });
                }
            });

            // Attach signup listener
            findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegisterActivity.start(LoginLogoutActivity.this);
                }
            });
        }

        // Runs on every call, putting the button back in place of the spinner even if a request
        // left the spinner showing.
        ViewUtils.showViewHideView(btnLoginGo, vLoginLoading);
    }

    private void showLogout(String username) {
        vLoginFrame.setVisibility(View.GONE);
        vLogoutFrame.setVisibility(View.VISIBLE);

        // Uses the same lazy binding as the login form, guarded by the logout button field.
        if (btnLogoutGo == null) {
            tvUsername = (TextView) findViewById(R.id.username);
            btnLogoutGo = (Button) findViewById(R.id.logout_go);
            vLogoutLoading = findViewById(R.id.logout_loading);

            btnLogoutGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the login, switches to the form and then closes the activity.
                    AuthenticationUtils.logout(LoginLogoutActivity.this);
                    showLogin();
                    finish();
                }
            });
        }

        tvUsername.setText(username);
        ViewUtils.showViewHideView(btnLogoutGo, vLogoutLoading);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginLogoutActivity.class);
        context.startActivity(intent);
    }

    public static void startForResult(Activity context) {
        Intent intent = new Intent(context, LoginLogoutActivity.class);
        // Request code 1 is what the caller receives back in its result callback.
        context.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = new NewApi();

        setContentView(R.layout.login_logout_screen);

        // Both frames must be found before showLogin or showLogout runs, because both methods
        // toggle their visibility.
        vLoginFrame = findViewById(R.id.login_frame);
        vLogoutFrame = findViewById(R.id.logout_frame);

        String login = PrefsUtils.getString(this, "KEY_USER_LOGIN");

        // An empty stored login selects the form; any other value is shown as the signed-in user
        // name.
        if (login.equals("")) {
            showLogin();
        } else {
            showLogout(login);
        }

        attachKeyboardListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops layout callbacks from reaching this activity after it is
        // destroyed.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
    }
}
