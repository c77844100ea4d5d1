/*
 * Gives activities a way to run work only after a login. showLoginForTask stores a Runnable and
 * opens the login screen for a result. onActivityResult runs that Runnable when request code 1
 * comes back with RESULT_OK. isAuthenticated asks AuthenticationUtils whether the user is already
 * logged in.
 */
package milaVex.ru.controller.activity.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import milaVex.ru.controller.activity.LoginLogoutActivity;
import milaVex.ru.util.AuthenticationUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Holds at most one pending task. A second showLoginForTask call before the result arrives
     * replaces the first task.
     */
    private Runnable currentTask;

    protected boolean isAuthenticated() {
        return AuthenticationUtils.isLoggedIn(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // Result of the login screen started by showLoginForTask
            case 1:
                if (resultCode == RESULT_OK && currentTask != null) {
                    currentTask.run();
                    // Cleared after running so a later OK result does not run it again. A result
                    // other than RESULT_OK leaves the task stored until it is replaced.
                    currentTask = null;
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void showLoginForTask(Runnable task) {
        currentTask = task;
        LoginLogoutActivity.startForResult(this);
    }
}
