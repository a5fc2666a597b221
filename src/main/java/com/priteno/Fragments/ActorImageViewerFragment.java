/*
 * Builds a full-screen ImageView in code and asks Glide for the "URL" argument as a Bitmap, fitted
 * inside the view. The request is bound to this fragment, so Glide stops it with the fragment's
 * lifecycle. When the bitmap arrives it is shown and also kept for getBitmap. On failure the
 * placeholder stays and the field stays null.
 */
package com.priteno.Fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.priteno.R;
import com.priteno.Utils.GlideApp;

/**
 * One image page of the viewer: loads the "URL" argument full size and keeps the loaded bitmap,
 * which the viewer saves.
 */
public class ActorImageViewerFragment extends Fragment {
    private Bitmap mBitmap;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        GlideApp.with(this)
                .asBitmap()
                .load(getArguments().getString("URL"))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
                .error(getResources().getDrawable(R.drawable.ic_placeholder))
                .fitCenter()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // super puts the bitmap on the ImageView, and only then is the field set.
                        super.onResourceReady(resource, transition);
                        mBitmap = resource;
                    }
                });
        return imageView;
    }

    /** The loaded image, or null until it has loaded. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
