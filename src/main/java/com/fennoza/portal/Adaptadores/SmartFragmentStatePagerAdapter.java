/*
 * Keeps a position-to-fragment map in step with the pages FragmentStatePagerAdapter creates and
 * destroys, so callers can reach a live page fragment by its position. instantiateItem records
 * whatever the superclass returns, and destroyItem drops the entry before the superclass tears the
 * page down.
 */
package com.fennoza.portal.Adaptadores;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public abstract class SmartFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();



    public SmartFragmentStatePagerAdapter(FragmentManager fragmentManager) {

        super(fragmentManager);

    }

    // Register the fragment when the item is instantiated
    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // SparseArray.append is tuned for increasing keys but still stores a lower key correctly,
        // so pages created out of order are kept.
        registeredFragments.append(position, fragment);
        return fragment;
    }

    // Unregister when the item is inactive
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    // Returns the fragment for the position (if instantiated)
    public Fragment getRegisteredFragment(int position) {
        // SparseArray.get gives null for a position with no live page.
        return registeredFragments.get(position);
    }

}
