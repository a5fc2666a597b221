/*
 * Shows one category image built from the fragment's arguments and reports a tap on it to the host
 * activity. onViewCreated reads the size, id, name and image URL from the arguments and loads the
 * image with Glide at that size. A click casts the activity to Item_Click_Category and passes it
 * the id and name.
 */
package com.priteno.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priteno.Interfaces.Item_Click_Category;
import com.priteno.R;
import com.priteno.Utils.GlideApp;

public class RecentCategoryFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recent_category_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments must be non-null here; getInt yields 0 for a missing key.
        int imageWidth = getArguments().getInt("WIDTH");
        int imageHeight = getArguments().getInt("HEIGHT");
        final int catID = getArguments().getInt("ID");
        final String catName = getArguments().getString("NAME");

        // RESOURCE caching stores the decoded, resized image, so a reload at the same size skips
        // decoding the source; the placeholder covers both loading and a failed load.
        GlideApp.with(this).load(getArguments().getString("URL")).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
                .error(getResources().getDrawable(R.drawable.ic_placeholder)).
                override(imageWidth, imageHeight)
                .into((ImageView) view.findViewById(R.id.recent_cat_frag));

        // The host activity must implement Item_Click_Category, or the cast in the click handler
        // throws ClassCastException.
        view.findViewById(R.id.recent_cat_frag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Item_Click_Category) getActivity()).Category_Click(catID, catName);
            }
        });
    }
}
