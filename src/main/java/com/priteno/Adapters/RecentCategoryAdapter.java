/*
 * Builds one RecentCategoryFragment page per appended category for a pager. Each page gets the
 * category's id, name and image URL through its argument bundle, plus a page width and height
 * fixed at construction.
 */
package com.priteno.Adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.priteno.Fragments.RecentCategoryFragment;
import com.priteno.Modal.Category;

import java.util.ArrayList;
import java.util.List;

public class RecentCategoryAdapter extends FragmentStatePagerAdapter {
    private List<Category> mCategoryItemList = new ArrayList<>();
    private int width;
    private int height;

    public RecentCategoryAdapter(FragmentManager fm, int width, int height) {
        super(fm);
        this.width=width;
        this.height=height;
    }

    @Override
    public Fragment getItem(int position) {
        // Argument keys are ID, NAME, URL, WIDTH and HEIGHT, and every page receives the same
        // width and height.
        Bundle args = new Bundle();
        args.putInt("ID",mCategoryItemList.get(position).id);
        args.putString("NAME",mCategoryItemList.get(position).cat_name);
        args.putString("URL",mCategoryItemList.get(position).image_url);
        args.putInt("WIDTH",width);
        args.putInt("HEIGHT",height);
        Fragment fragment = new RecentCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return mCategoryItemList.size();
    }

    public void addFragment(Category item){
        // Appending alone does not refresh the pager; the pager must be told the data changed.
        mCategoryItemList.add(item);
    }
}
