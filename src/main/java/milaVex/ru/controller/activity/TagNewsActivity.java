/*
 * Shows a screen for one tag and news type, read from intent extras that start writes under the
 * same keys. The tag becomes the title, and the toolbar serves as the action bar with up
 * navigation.
 */
package milaVex.ru.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseBackActivity;

public class TagNewsActivity extends BaseBackActivity {

    private String newsItemType;
    private String tag;

    /**
     * Reads the same keys that start writes; a missing extra leaves its field null.
     */
    private void extractExtras() {
        Intent intent = getIntent();
        tag = intent.getStringExtra("NewsList_KEY_TAG_NAME");
        newsItemType = intent.getStringExtra("NewsList_KEY_NEWS_TYPE");
    }

    public static void start(Context context, String tag, String newsItemType) {
        Intent intent = new Intent(context, TagNewsActivity.class);
        intent.putExtra("NewsList_KEY_TAG_NAME", tag);
        intent.putExtra("NewsList_KEY_NEWS_TYPE", newsItemType);
        context.startActivity(intent);
    }

    /**
     * The getters expose the extras to code holding a reference to this activity; both return null
     * until onCreate has run extractExtras.
     */
    public String getNewsItemType() {
        return newsItemType;
    }

    public String getTag() {
        return tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setTitle, which uses the tag.
        extractExtras();

        setContentView(R.layout.tag_news_screen);

        setTitle(tag);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
