/*
 * Pages through video categories, building one video list fragment per CategoryInfoBase through
 * the VideoSdk singleton. The list given to the constructor is kept as given, so the page count
 * follows its current size.
 */
package com.zensalia.rubik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalvavex.video.VideoSdk;
import com.dalvavex.video.sdk.CategoryInfoBase;

import java.util.List;

public class ChannelPagerAdapter extends FragmentStatePagerAdapter {
    private List<CategoryInfoBase> fragments;
    public ChannelPagerAdapter(FragmentManager fm,List<CategoryInfoBase>fragments) {
        super(fm);
        this.fragments=fragments;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // A null list or an out-of-range position yields null instead of a fragment.
        if (fragments==null||position < 0 || position >=fragments.size()) {
            return null;
        }
        CategoryInfoBase categoryInfoBase = fragments.get(position);

        // A new fragment is made on every call; FragmentStatePagerAdapter calls getItem when it
        // needs a fragment it does not already hold.
        fragment = VideoSdk
                .getInstance().createVideoListFragment(categoryInfoBase);
        return fragment;
    }
    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Delegates fully; the base class saves the fragment's state before removing it.
        super.destroyItem(container, position, object);
    }
}
