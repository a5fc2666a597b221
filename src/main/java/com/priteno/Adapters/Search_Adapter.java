/*
 * Feeds a RecyclerView of search results, each a category thumbnail and name, where a null entry
 * stands for a loading spinner row. Callers append or remove entries and then call the matching
 * notify method, while clearList empties and refreshes in one step. Tapping a result hides the
 * soft keyboard when the category id is not zero, then hands the id and name to the click listener
 * given to the constructor.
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
import com.priteno.Utils.GlobalVariables;
import com.priteno.Utils.ProgressBarHolder;

import java.util.ArrayList;
import java.util.List;

public class Search_Adapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Category> mCategoryList;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Pixel size from value_50dp; Glide decodes each thumbnail to this square and center-crops it.
     */
    private int mWidthHeight;
    private String TAG = "Notification Adapter";
    private Item_Click_Category itemClick;

    public Search_Adapter(Context c, Item_Click_Category mItem_click_category) {
        this.mContext = c;
        mCategoryList = new ArrayList<>();
        this.itemClick = mItem_click_category;

        mWidthHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.value_50dp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if(viewType==VIEW_ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_search_item_layout,parent,false);
            vh = new ItemViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_progress_bar,parent,false);
            // Unlike the spinner in the notification list, this spinner row keeps the size defined
            // in its own layout.
            vh = new ProgressBarHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ItemViewHolder){
            GlideApp.with(mContext)
                    .load(mCategoryList.get(position).image_url)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .placeholder(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                    .error(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                    .override(mWidthHeight,mWidthHeight)
                    .centerCrop()
                    .into(((ItemViewHolder)holder).catImage);

            ((ItemViewHolder)holder).catName.setText(mCategoryList.get(position).cat_name);
        }
        else{
            ((ProgressBarHolder)holder).progressBar.setIndeterminate(true);
        }
    }

    @Override
    public int getItemCount() {
        return mCategoryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries select the spinner layout; all others are result rows.
        return mCategoryList.get(position)!=null?VIEW_ITEM:VIEW_PROG;
    }

    public void addItem(Category item){
        mCategoryList.add(item);
    }

    public void itemAddedNotify(){
        // Call after addItem; the new entry is at the last index, e.g. a size of 4 gives position
        // 3.
        notifyItemInserted(mCategoryList.size()-1);
    }

    public void removeItem(){
        // Removes the last entry, normally the spinner row; throws on an empty list.
        mCategoryList.remove(mCategoryList.size()-1);
    }

    public void itemRemoveNotify(){
        // Call after removeItem; the shrunken size is the removed index, e.g. 4 entries become 3
        // and position 3 is reported.
        notifyItemRemoved(mCategoryList.size());
    }

    public void refreshData(){
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private ImageView catImage;
        private TextView catName;

        private ItemViewHolder(View view) {
            super(view);
            catImage = view.findViewById(R.id.custom_search_cat_image);
            catName = view.findViewById(R.id.custom_search_cat_name);
            view.findViewById(R.id.custom_search_holder).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.custom_search_holder:
                    // The clicked view carries the holder id itself, so the lookup below returns
                    // it; an id of zero skips hiding the keyboard but still reports the click.
                    if(mCategoryList.get(getAdapterPosition()).id != 0)
                        GlobalVariables.hideKeyboardFrom(mContext,view.findViewById(R.id.custom_search_holder));
                    itemClick.Category_Click(mCategoryList.get(getAdapterPosition()).id,mCategoryList.get(getAdapterPosition()).cat_name);
                    break;
            }
        }
    }

    public void clearList(){
        mCategoryList.clear();
        // Clears and refreshes together, unlike the other mutators.
        notifyDataSetChanged();
    }
}
