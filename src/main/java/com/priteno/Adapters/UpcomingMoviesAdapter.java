/*
 * Shows a pager of movie posters, building each page as a plain ImageView sized to the width and
 * height given at construction and filled by Glide from the movie's poster URL. The page object
 * returned by instantiateItem is the view itself. That is why isViewFromObject compares by
 * identity and destroyItem removes that same view from the container.
 */
package com.priteno.Adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priteno.Modal.Movie;
import com.priteno.R;
import com.priteno.Utils.GlideApp;

import java.util.List;

public class UpcomingMoviesAdapter extends PagerAdapter {

    private Context mContext;
    private List<Movie> movieList;
    private int width;
    private int height;
    /**
     * One layout params instance is shared by every page, so all pages get the same fixed size.
     */
    private ViewGroup.LayoutParams imageLayoutParams;

    public UpcomingMoviesAdapter(Context context, List<Movie> movie, int width, int height){
        mContext = context;
        // Keeps the caller's list itself, so getCount reads it live.
        movieList = movie;
        this.width = width;
        this.height = height;
        imageLayoutParams = new ViewGroup.LayoutParams(width, height);
    }

    @Override
    public int getCount() {
        return movieList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setLayoutParams(imageLayoutParams);
        // Glide fits the poster within width by height keeping its aspect, then FIT_XY stretches
        // the result to fill the view.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        GlideApp.with(mContext)
                .load(movieList.get(position).movie_poster_url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                .error(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                .override(width,height)
                .fitCenter()
                .into(imageView);
        container.addView(imageView);
        return imageView;
    }
}
