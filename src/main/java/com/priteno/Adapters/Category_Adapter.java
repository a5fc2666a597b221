/*
 * Backs a RecyclerView grid of category cells that fills page by page. addItem and removeItem
 * change the list, and the caller must follow each with itemAddedNotify, itemRemoveNotify or
 * refreshData. Each entry's item_type is returned as its view type, so every entry must be a
 * non-null Category, placeholders included. onCreateViewHolder builds a progress cell for type 1
 * and a category cell for anything else. A tap on a category cell sends its id and name to the
 * hosting context through Item_Click_Category.
 */
package com.priteno.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priteno.Interfaces.Item_Click_Category;
import com.priteno.Modal.Category;
import com.priteno.R;
import com.priteno.Utils.GlideApp;
import com.priteno.Utils.ProgressBarHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of categories. An entry of item_type 1 is a placeholder cell shown as a progress bar; one of
 * item_type 2 is a category cell.
 */
public class Category_Adapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Category> mCategoryList;
    /**
     * Only this type gets a placeholder; every other item_type, including the 0 a server entry
     * carries until it is set, becomes a category cell.
     */
    private final int VIEW_PROG = 1;
    private int mWidthHeight;
    private Item_Click_Category itemClick;

    public Category_Adapter(Context mContext) {
        this.mContext = mContext;
        mCategoryList = new ArrayList<>();
        // The context must implement Item_Click_Category, or this cast throws ClassCastException.
        this.itemClick = (Item_Click_Category) mContext;
        // Height of a cell's image, and so of a placeholder cell.
        mWidthHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.value_120dp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_PROG) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_progress_bar, parent, false);
            // Full width and the image's height, so a placeholder fills one grid cell at a set
            // size.
            v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mWidthHeight));
            vh = new ProgressBarHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_category_item, parent, false);
            vh = new ItemViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            // The image is cached on disk after the center crop; the placeholder drawable covers
            // both loading and failure.
            GlideApp.with(mContext)
                    .load(mCategoryList.get(position).image_url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                    .error(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                    .centerCrop()
                    .into(((ItemViewHolder) holder).catImage);

            ((ItemViewHolder) holder).catName.setText(mCategoryList.get(position).cat_name);
        } else {
            ((ProgressBarHolder) holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry throws here because item_type is read from it; a loading cell must carry
        // VIEW_PROG.
        return mCategoryList.get(position).item_type;
    }

    public void addItem(Category item) {
        // Notifies nothing; the grid sees the entry only after itemAddedNotify or refreshData.
        mCategoryList.add(item);
    }

    /** Call after addItem: reports the last index. */
    public void itemAddedNotify() {
        // Example: with nine categories and a placeholder added, the size is 10 and index 9 is
        // reported.
        notifyItemInserted(mCategoryList.size() - 1);
    }

    /** Removes the last entry, normally a placeholder. Throws on an empty list. */
    public void removeItem() {
        mCategoryList.remove(mCategoryList.size() - 1);
    }

    /** Call after removeItem: the removed index equals the new size. */
    public void itemRemoveNotify() {
        notifyItemRemoved(mCategoryList.size());
    }

    public void refreshData() {
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView catImage;
        private TextView catName;

        private ItemViewHolder(View view) {
            super(view);
            catImage = view.findViewById(R.id.custom_category_image);
            catName = view.findViewById(R.id.custom_category_name);
            // The listener sits on the cell's holder view, so a tap anywhere in the cell counts;
            // placeholder cells have no listener.
            view.findViewById(R.id.custom_category_holder).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it follows insertions and removals made since
            // the cell was bound.
            Category item = mCategoryList.get(getAdapterPosition());
            itemClick.Category_Click(item.id, item.cat_name);
        }
    }
}
