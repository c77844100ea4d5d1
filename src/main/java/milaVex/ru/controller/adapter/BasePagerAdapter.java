/*
 * Backs a ViewPager with a list of fragments held in mItems. setItems replaces the list and
 * addItems extends it, and both call notifyDataSetChanged. Item ids come from each fragment's
 * identity hash, and getItemPosition always answers POSITION_NONE. After a change every page is
 * therefore rebuilt, and each fragment is looked up under its own id.
 */
package milaVex.ru.controller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class BasePagerAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> mItems;

    public BasePagerAdapter(FragmentManager fm) {
        super(fm);
        mItems = new ArrayList<>();
    }

    public BasePagerAdapter(FragmentManager fm, ArrayList<Fragment> items) {
        super(fm);
        // The list is kept, not copied. Passing null makes getCount return 0, but add and addItems
        // would then throw NullPointerException.
        setItems(items);
    }

    /**
     * Unlike addItems, this does not call notifyDataSetChanged, so the caller must do so before
     * the pager shows the new fragment.
     */
    public void add(Fragment fragment) {
        getItems().add(fragment);
    }

    public void addItems(ArrayList<Fragment> tabFragments) {
        mItems.addAll(tabFragments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mItems == null) {
            return 0;
        } else {
            return mItems.size();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter finds a page's fragment by this id, so a new fragment needs a new one.
        return System.identityHashCode(mItems.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so notifyDataSetChanged destroys and re-creates all
        // pages instead of keeping old fragments in place.
        return POSITION_NONE;
    }

    public ArrayList<Fragment> getItems() {
        return mItems;
    }

    public void setItems(ArrayList<Fragment> items) {
        this.mItems = items;
        notifyDataSetChanged();
    }
}
