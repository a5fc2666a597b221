/*
 * Backs a swipeable pager of full images mixed with ad pages. Each list entry becomes an image
 * fragment carrying its URL, or an ad fragment when the entry is null. Pages are appended with
 * addFragment and the pager asks getItem for each one. setPrimaryItem records the visible image
 * fragment, so getCurrentImage can return its bitmap and the host's floating button can be shown.
 */
package com.priteno.Adapters;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.priteno.Fragments.ActorImageViewerFragment;
import com.priteno.Fragments.AdViewFragment;
import com.priteno.Interfaces.ShowHideFabButton;
import com.priteno.Modal.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerAdapter extends FragmentStatePagerAdapter {

    private List<ImageItem> mItemList = new ArrayList<>();
    /**
     * Image fragment currently shown, or null while an ad page is primary or before the pager has
     * chosen a page.
     */
    private ActorImageViewerFragment mCurrentFragment;
    public ImageViewerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        // null entries stand for ad pages
        if(mItemList.get(position)!=null){
            Bundle args = new Bundle();
            args.putString("URL", mItemList.get(position).image_url);
            fragment = new ActorImageViewerFragment();
            fragment.setArguments(args);
        }
        else {
            fragment = new AdViewFragment();
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mItemList.size();
    }

    public void addFragment(ImageItem item){
        mItemList.add(item);
    }

    /**
     * Returns the visible page's bitmap, read from the fragment recorded in setPrimaryItem, or
     * null on an ad page.
     */
    public Bitmap getCurrentImage(int currItemPos){
        return mCurrentFragment != null ? mCurrentFragment.getBitmap() : null;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        mCurrentFragment = object instanceof ActorImageViewerFragment ? ((ActorImageViewerFragment)object) : null;
        super.setPrimaryItem(container, position, object);
        // An image page shows the host's floating menu; an ad page hides it in getUserVisibleHint.
        if (mCurrentFragment != null)
            ((ShowHideFabButton) container.getContext()).showFab(true);
        else
            ((Fragment) object).getUserVisibleHint();
    }
}
