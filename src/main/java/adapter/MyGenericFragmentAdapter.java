/*
 * Hands the caller's fragment instances back by index, with the array length as the page count.
 */
package adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Pages a fixed array of fragments, one page each, in array order.
 */
public class MyGenericFragmentAdapter extends FragmentPagerAdapter {
    private final Fragment[] fragments;

    public MyGenericFragmentAdapter(FragmentManager fm, Fragment[] fragments) {
        // Only the page on screen is resumed; the other added pages are held at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
