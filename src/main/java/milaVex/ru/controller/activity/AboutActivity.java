/*
 * Shows the about screen: a toolbar with an up arrow, three text views turned into links through
 * ViewUtils, and a version line. The version line fills the app_version format string with the
 * installed package's versionName, and falls back to "1.0" when the package can't be looked up.
 */
package milaVex.ru.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseBackActivity;
import milaVex.ru.util.ViewUtils;

public class AboutActivity extends BaseBackActivity {
    /**
     * Launches with a plain explicit intent and no extras, so the screen needs no arguments.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ViewUtils.makeTextViewALink(this, R.id.about_contacts);
        ViewUtils.makeTextViewALink(this, R.id.about_give_feedback);
        ViewUtils.makeTextViewALink(this, R.id.about_report_issue);

        TextView version = (TextView) findViewById(R.id.version);
        try {
            PackageManager pm = getPackageManager();
            // Flags 0 asks for no extra package details; only versionName is read.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version.setText(String.format(getString(R.string.app_version), info.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            version.setText(String.format(getString(R.string.app_version), "1.0"));
        }
    }
}
