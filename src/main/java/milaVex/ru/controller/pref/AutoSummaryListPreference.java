/*
 * List preference whose summary always shows the label of the currently selected entry instead of
 * any text passed to setSummary.
 */
package milaVex.ru.controller.pref;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class AutoSummaryListPreference extends ListPreference {
    public AutoSummaryListPreference(Context context) {
        super(context);
    }

    public AutoSummaryListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSummary(CharSequence summary) {
        super.setSummary(getEntry());
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // setSummary ignores its argument; calling it here refreshes the summary after the value
        // changes.
        setSummary(value);
    }
}
