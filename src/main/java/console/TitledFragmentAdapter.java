package console;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages over the given fragments, titled from titles where one is set.
 */
public final class TitledFragmentAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;
    public List<String> titles;

    public TitledFragmentAdapter(FragmentManager fm, ArrayList<Fragment> html5Fragments) {
        super(fm);
        // A null list becomes an empty one. A given list is kept by reference, so later edits to
        // it change what getCount returns.
        if (html5Fragments == null) {
            html5Fragments = new ArrayList<>();
        }
        this.fragments = html5Fragments;
    }

    @NonNull
    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    @Override
    @Nullable
    public final CharSequence getPageTitle(int position) {
        // titles may be null or shorter than fragments, and positions without a title get null.
        if (this.titles == null || position >= this.titles.size()) {
            return null;
        }
        return this.titles.get(position);
    }

    @Override
    public final int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
