/*
 * Adds Up-button handling: selecting the home item finishes the activity, and every other item
 * goes to the default handling.
 */
package milaVex.ru.controller.activity.base;

import android.view.MenuItem;

public class BaseBackActivity extends BaseActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
