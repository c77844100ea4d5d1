/*
 * Reads the image url list and the tapped url from the intent. It builds one
 * ImageViewerImageFragment for each url, passing only that url's path, and hands all of them to a
 * BasePagerAdapter. The pager then opens at the tapped url's position in the list.
 */
package milaVex.ru.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import milaVex.ru.R;
import milaVex.ru.controller.activity.base.BaseBackActivity;
import milaVex.ru.controller.adapter.BasePagerAdapter;
import milaVex.ru.controller.fragment.ImageViewerImageFragment;

import java.util.ArrayList;

/**
 * Pages through an article's images, one ImageViewerImageFragment each, starting at the tapped one.
 */
public class ImageViewerActivity extends BaseBackActivity {

    /**
     * The urls travel as a string ArrayList extra, and the current url must be one of them to be
     * opened first.
     */
    public static void start(Context context, ArrayList<String> imageUrls, String currentImageUrl) {
        context.startActivity(new Intent(context, ImageViewerActivity.class)
                .putStringArrayListExtra("ImagesViewer_KEY_IMAGE_URLS", imageUrls)
                .putExtra("ImagesViewer_KEY_CURRENT_IMAGE_URL", currentImageUrl));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_viewer_screen);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("ImagesViewer_KEY_IMAGE_URLS");
        ArrayList<Fragment> pages = new ArrayList<>();
        for (String url : imageUrls) {
            // The fragment adds the site address itself, so it gets the path without the leading /
            Bundle arguments = new Bundle();
            arguments.putString("ImagesViewer_KEY_IMAGE_URL", Uri.parse(url).getEncodedPath().substring(1));
            Fragment page = new ImageViewerImageFragment();
            page.setArguments(arguments);
            pages.add(page);
        }

        ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
        // All page fragments are created up front and handed to the adapter in url order.
        pager.setAdapter(new BasePagerAdapter(getSupportFragmentManager(), pages));
        // indexOf compares full url strings. If the current url is not in the list it returns -1,
        // which ViewPager clamps to the first page.
        pager.setCurrentItem(imageUrls.indexOf(getIntent().getStringExtra("ImagesViewer_KEY_CURRENT_IMAGE_URL")));
    }
}
