/*
 * Backs a RecyclerView grid of image cells that fills page by page. Callers append entries with
 * addItem or drop the last one with removeItem, then report the change with the matching notify
 * method or refreshData, because the list methods never notify on their own. Whether an entry is
 * null decides its view type, and onCreateViewHolder and onBindViewHolder follow that type to
 * build either a Glide-loaded image cell or a spinning placeholder. A tap on an image hands the
 * adapter's own list and the tapped position to the Item_Click given at construction.
 */
package com.priteno.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priteno.Modal.ImageItem;
import com.priteno.R;
import com.priteno.Utils.GlideApp;
import com.priteno.Utils.ProgressBarHolder;

import java.util.ArrayList;

/**
 * Grid of one category's images. A null entry is a placeholder cell shown as a progress bar; any
 * other entry is an image cell.
 */
public class Actor_Image_Adapter extends RecyclerView.Adapter {
    private Context mContext;
    private ArrayList<ImageItem> mImageList;
    /**
     * Codes returned by getItemViewType; onCreateViewHolder checks only for VIEW_ITEM, so any
     * other code builds a placeholder.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Placeholder height in pixels, read once from value_120dp.
     */
    private int mWidthHeight;
    private Item_Click itemClick;

    /** Told which image was tapped, with the whole list the grid holds. */
    public interface Item_Click {
        void cardClick(ArrayList<ImageItem> imageList, int position);
    }

    public Actor_Image_Adapter(Context mContext, Item_Click itemClick) {
        this.mContext = mContext;
        mImageList = new ArrayList<>();
        this.itemClick = itemClick;
        mWidthHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.value_120dp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_actor_image_item, parent, false);
            vh = new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_progress_bar, parent, false);
            // The placeholder takes the full width offered and a fixed height, so it holds a
            // cell's place at a set size.
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mWidthHeight));
            vh = new ProgressBarHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // RESOURCE caches the decoded, center-cropped result on disk rather than the raw
            // download; the placeholder drawable shows while loading and stays if the load fails.
            GlideApp.with(mContext)
                    .load(mImageList.get(position).image_url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                    .error(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                    .centerCrop()
                    .into(((ItemViewHolder) holder).image);
        } else {
            ((ProgressBarHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mImageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mImageList.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    public void addItem(ImageItem item) {
        // Accepts null for a placeholder and notifies nothing, so the grid sees the entry only
        // after a notify call.
        mImageList.add(item);
    }

    /** Call after addItem: reports the last index. */
    public void itemAddedNotify() {
        // Example: with nine images and a placeholder just added, the size is 10 and index 9 is
        // reported.
        notifyItemInserted(mImageList.size() - 1);
    }

    /** Removes the last entry, normally a placeholder. Throws on an empty list. */
    public void removeItem() {
        mImageList.remove(mImageList.size() - 1);
    }

    /** Call after removeItem: the removed index equals the new size. */
    public void itemRemoveNotify() {
        notifyItemRemoved(mImageList.size());
    }

    public void refreshData() {
        // Rebinds every cell, which suits changes spread over several positions.
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;

        private ItemViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.custom_actor_image);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The receiver gets the same list object the grid shows, placeholders included, so
            // changing it changes the grid.
            itemClick.cardClick(mImageList, getAdapterPosition());
        }
    }
}
