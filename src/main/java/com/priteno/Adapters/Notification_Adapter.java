/*
 * Feeds a RecyclerView list of notification rows, each showing a category image, name and posting
 * time, with a null entry standing for a loading spinner row. The caller appends or removes
 * entries and then calls the matching notify method, because the mutators never notify on their
 * own; clearList likewise needs refreshData afterwards. Tapping a row passes the category id and
 * name to the hosting context, which must implement Item_Click_Category.
 */
package com.priteno.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priteno.Interfaces.Item_Click_Category;
import com.priteno.Modal.Category;
import com.priteno.R;
import com.priteno.Utils.GlideApp;
import com.priteno.Utils.ProgressBarHolder;

import java.util.ArrayList;
import java.util.List;

public class Notification_Adapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<Category> mCategoryList;
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;
    /**
     * Pixel size from value_120dp, used both as the spinner row height and as the square size
     * Glide decodes images to.
     */
    private int mWidthHeight;
    private String TAG = "Notification Adapter";
    private Item_Click_Category itemClick;

    public Notification_Adapter(Context mContext) {
        this.mContext = mContext;
        mCategoryList = new ArrayList<>();
        // Fails with a ClassCastException unless the context implements the click interface.
        this.itemClick = (Item_Click_Category)mContext;

        mWidthHeight = mContext.getResources().getDimensionPixelOffset(R.dimen.value_120dp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if(viewType==VIEW_ITEM){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_notification_item,parent,false);
            vh = new ItemViewHolder(v);
        }else{
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_progress_bar,parent,false);
            // The spinner row spans the full width and takes the same height used for image
            // decoding.
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,mWidthHeight);
            v.setLayoutParams(mParams);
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
                    .into(((ItemViewHolder)holder).catImage);

            ((ItemViewHolder)holder).catName.setText(mCategoryList.get(position).cat_name);
            ((ItemViewHolder)holder).catPostTime.setText(mCategoryList.get(position).cat_post_time);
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
        // A null entry selects the spinner layout; every other entry is a notification row.
        return mCategoryList.get(position)!=null?VIEW_ITEM:VIEW_PROG;
    }

    public void addItem(Category item){
        mCategoryList.add(item);
    }

    public void itemAddedNotify(){
        // Call after addItem: the new entry sits at the last index, e.g. a size of 6 gives
        // position 5.
        notifyItemInserted(mCategoryList.size()-1);
    }

    public void removeItem(){
        // Drops the last entry, normally the null spinner; on an empty list this throws.
        mCategoryList.remove(mCategoryList.size()-1);
    }

    public void itemRemoveNotify(){
        // Call after removeItem: the new size equals the removed index, e.g. 6 entries drop to 5
        // and position 5 is reported.
        notifyItemRemoved(mCategoryList.size());
    }

    public void refreshData(){
        notifyDataSetChanged();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private RelativeLayout catItemHolder;
        private ImageView catImage;
        private TextView catName;
        private TextView catPostTime;

        private ItemViewHolder(View view) {
            super(view);
            catItemHolder = view.findViewById(R.id.custom_notification_holder);
            catImage = view.findViewById(R.id.custom_notification_image);
            catName = view.findViewById(R.id.custom_notification_name);
            catPostTime = view.findViewById(R.id.custom_notification_posting_time);
            // Only the outer holder listens, so taps anywhere in the row reach onClick.
            catItemHolder.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.custom_notification_holder:
                    itemClick.Category_Click(mCategoryList.get(getAdapterPosition()).id,mCategoryList.get(getAdapterPosition()).cat_name);
                    break;
            }
        }
    }

    public void clearList(){
        // Does not notify the RecyclerView; follow with refreshData.
        mCategoryList.clear();
    }
}
