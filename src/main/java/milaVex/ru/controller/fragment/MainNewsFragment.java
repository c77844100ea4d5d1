/*
 * Hosts four news feeds as swipeable pages. Each page is a new NewsListFragment whose arguments
 * carry the code of a FeedType chosen by position. getFeedType and getPageTitle map positions 0 to
 * 3 to the same four feeds in the same order. Creating the view also sets the activity title.
 */
package milaVex.ru.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import milaVex.ru.R;
import milaVex.ru.model.FeedType;
import milaVex.ru.util.Logger;

public class MainNewsFragment extends Fragment {

    private static final Logger logger = Logger.getLogger(MainNewsFragment.class);
    private ViewPager mViewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_main_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With four pages, a limit of 3 keeps every page alive whichever page is shown, so
        // switching tabs does not recreate the lists.
        mViewPager.setOffscreenPageLimit(3);
        // The child fragment manager is used because the page fragments are nested inside this
        // fragment.
        mViewPager.setAdapter(new MainNewsPagerAdapter(getChildFragmentManager()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        Activity activity = getActivity();
        // The activity title is reset each time this view is created, overriding any title set by
        // the previous screen.
        activity.setTitle("Главная");
    }

    @NonNull
    private FeedType getFeedType(int position) {

        FeedType feedType;
        switch (position) {
            case 0:
                feedType = FeedType.MAIN_POPULAR;
                break;
            case 1:
                feedType = FeedType.MAIN_ALL_NEWS;
                break;
            case 2:
                feedType = FeedType.MAIN_BLOGS;
                break;
            case 3:
                feedType = FeedType.MAIN_BLOGS_SUBSCRIPTIONS;
                break;
            default:
                logger.e("Unknown MainNewsFragment position: " + position);
                feedType = FeedType.MAIN_POPULAR;
        }
        return feedType;
    }

    class MainNewsPagerAdapter extends FragmentPagerAdapter {

        public MainNewsPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            Bundle bundle = new Bundle();
            NewsListFragment fragment = new NewsListFragment();
            bundle.putInt("NewsList_KEY_NEWS_FEED_TYPE", getFeedType(position).getCode());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {

            // Must stay equal to the number of cases handled in getFeedType and getPageTitle; a
            // higher count would make the extra pages repeat the popular feed.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            CharSequence pageTitle;
            switch (position) {
                case 0:
                    pageTitle = getString(FeedType.MAIN_POPULAR.getNameResourceId());
                    break;
                case 1:
                    pageTitle = getString(FeedType.MAIN_ALL_NEWS.getNameResourceId());
                    break;
                case 2:
                    pageTitle = getString(FeedType.MAIN_BLOGS.getNameResourceId());
                    break;
                case 3:
                    pageTitle = getString(FeedType.MAIN_BLOGS_SUBSCRIPTIONS.getNameResourceId());
                    break;
                default:
                    // Unknown positions fall back to the base implementation, which returns null.
                    pageTitle = super.getPageTitle(position);
            }
            return pageTitle;
        }
    }
}
