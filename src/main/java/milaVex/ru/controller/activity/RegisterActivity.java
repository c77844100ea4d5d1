/*
 * Registers a new account from four inputs: login, email, password and password confirmation.
 * Input is checked in order: offline state first, then empty fields, then a password mismatch.
 * Only then is a request sent, with a spinner shown in place of the button. The reply is split
 * three ways: a reply flagged successful swaps the form for an HTML success message, a reply
 * flagged unsuccessful shows the server's description or a generic text, and a failed request
 * shows the generic text. A separate link opens the login screen.
 */
package milaVex.ru.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseBackActivity;
import milaVex.ru.model.GetObjectCallback;
import milaVex.ru.model.api.user.UserApi;
import milaVex.ru.model.api.user.objects.UserResponse;
import milaVex.ru.util.NetworkUtils;
import milaVex.ru.util.ViewUtils;

import java.util.HashMap;

public class RegisterActivity extends BaseBackActivity {
    private EditText etLogin;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etPasswordConfirm;
    private Button btnRegisterGo;
    private View vRegisterLoading;

    private View vRegisterFrame;

    private TextView tvRegisterSuccess;

    private UserApi api;

    /**
     * Hides the form and fills register_success with the login and email as its first and second
     * format arguments, then renders the result as HTML.
     */
    private void showRegisteredSuccessfully(String login, String email) {
        vRegisterFrame.setVisibility(View.GONE);
        tvRegisterSuccess.setVisibility(View.VISIBLE);

        String message = String.format(getString(R.string.register_success), login, email);

        tvRegisterSuccess.setText(Html.fromHtml(message));
    }

    /**
     * Sets the initial state: form visible, success text hidden, and the button shown instead of
     * the spinner.
     */
    private void showRegistrationForm() {
        vRegisterFrame.setVisibility(View.VISIBLE);
        tvRegisterSuccess.setVisibility(View.GONE);
        ViewUtils.showViewHideView(btnRegisterGo, vRegisterLoading);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_screen);

        vRegisterFrame = findViewById(R.id.register_frame);
        etLogin = (EditText) findViewById(R.id.input_login);
        etEmail = (EditText) findViewById(R.id.input_email);

        etPassword = (EditText) findViewById(R.id.input_password);
        etPasswordConfirm = (EditText) findViewById(R.id.input_password_confirm);
        btnRegisterGo = (Button) findViewById(R.id.register_go);
        vRegisterLoading = findViewById(R.id.register_loading);

        tvRegisterSuccess = (TextView) findViewById(R.id.register_success);

        api = new UserApi();

        showRegistrationForm();

        btnRegisterGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.deviceIsOffline(RegisterActivity.this)) {
                    Toast.makeText(RegisterActivity.this, R.string.need_internet,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                final String login = etLogin.getText().toString();
                final String email = etEmail.getText().toString();
                String password = etPassword.getText().toString();
                String passwordConfirm = etPasswordConfirm.getText().toString();

                // All four fields must be non-empty; only the raw text is checked.
                if (login.isEmpty() || email.isEmpty() || password.isEmpty() || passwordConfirm.isEmpty()) {
                    Toast.makeText(RegisterActivity.this,
                            R.string.need_to_fill_all_fields,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The confirmation is compared only here and is never sent with the request.
                if (!password.equals(passwordConfirm)) {
                    Toast.makeText(RegisterActivity.this,
                            R.string.passwords_do_not_match,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // The spinner replaces the button until either callback runs.
                ViewUtils.showViewHideView(vRegisterLoading, btnRegisterGo);

                HashMap<String, String> data = new HashMap<>();
                data.put("login", login);
                data.put("email", email);
                data.put("password", password);

                // The body carries login, email and password, and both callback paths restore the
                // button before doing anything else.
                api.post("https://www.news-site.example/api/1.0/method/user/register.php", data, new GetObjectCallback<UserResponse>() {
                    @Override
                    public void onSuccess(UserResponse model) {
                        ViewUtils.showViewHideView(btnRegisterGo, vRegisterLoading);

                        // A reply that reaches onSuccess can still report failure through
                        // isRequestSuccessful.
                        if (model.isRequestSuccessful()) {
                            showRegisteredSuccessfully(login, email);
                        } else {
                            String description = model.getDescription();
                            // A null or empty server description falls back to the generic failure
                            // string; otherwise the description is parsed as HTML for the toast.
                            CharSequence message = (description == null) || description.isEmpty()
                                    ? getString(R.string.register_failure)
                                    : Html.fromHtml(description);
                            Toast.makeText(RegisterActivity.this, message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // The request itself failed, so there is no server message and only the
                        // generic text is shown.
                        ViewUtils.showViewHideView(btnRegisterGo, vRegisterLoading);
                        Toast.makeText(RegisterActivity.this, R.string.register_failure,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a plain start, so after a successful login that screen takes the
                // no-calling-activity branch and shows its logout panel.
                LoginLogoutActivity.start(RegisterActivity.this);
            }
        });
    }
}
