/*
 * Shows a two-column grid of images for the category passed in the fragment's arguments, loading
 * them page by page from the web API. The first request goes out once the grid is set up. Each
 * later one goes out when a downward scroll brings the last item into view, with the offset set to
 * the number of items already listed. The executeLoader flag is cleared when a scroll starts a
 * request, and set again when a reply with a true status or a failure arrives. While a request
 * runs, null entries stand in as progress placeholders, and tapping a card opens ShowImage with
 * the whole list and the tapped position.
 */
package com.priteno.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priteno.Activities.HomePage;
import com.priteno.Activities.ShowImage;
import com.priteno.Adapters.Actor_Image_Adapter;
import com.priteno.Modal.ImageItem;
import com.priteno.Modal.ImageItemResponse;
import com.priteno.R;
import com.priteno.Utils.GlobalVariables;
import com.priteno.Utils.ItemOffsetDecoration;
import com.priteno.Webservices.ApiClient;
import com.priteno.Webservices.ApiInterface;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActorImageListFragment extends Fragment implements Actor_Image_Adapter.Item_Click {
    private Context mContext;
    /**
     * Gates scroll-triggered loading; it stays false from a scroll's request until setData sees a
     * true status or onFailure runs.
     */
    private boolean executeLoader = true;
    /**
     * Set by executeLoaderTask and read by its callback: true when one placeholder was added,
     * false when two were, so the reply removes the same number; it reflects only the latest
     * request.
     */
    private boolean oddItem = false;
    private RecyclerView actorImageGrid;
    private Actor_Image_Adapter mActorImageAdapter;
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    /**
     * Offset of the next request: 0 for the first page, then the adapter's item count at the
     * moment a scroll triggers loading.
     */
    private int loadedPage = 0;
    private int catID = 0;
    private String catName;
    private String TAG = "ActorImageGrid";
    private ApiInterface apiService;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_actor_image_list, container, false);
        mContext = getActivity();
        return layout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HomePage.mCurrPosition = 4;
        // The arguments bundle must be present; a missing CAT_ID reads as 0 and a missing CAT_NAME
        // as null.
        catID = getArguments().getInt("CAT_ID");
        catName = getArguments().getString("CAT_NAME");

        apiService = ApiClient.getHttpClient().create(ApiInterface.class);
        loadBannerAd(view);
        settingUpRecyclerView(view);
    }

    private void settingUpRecyclerView(View view) {

        actorImageGrid = view.findViewById(R.id.actor_image_grid);

        actorImageGrid.setHasFixedSize(false);

        // Two columns; the placeholder counts in executeLoaderTask rely on this, since they fill
        // exactly one row of two.
        final GridLayoutManager gridlayoutManager = new GridLayoutManager(mContext, 2);
        actorImageGrid.setLayoutManager(gridlayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.gridview_item_spacing);
        actorImageGrid.addItemDecoration(itemDecoration);
        mActorImageAdapter = new Actor_Image_Adapter(mContext, this);
        actorImageGrid.setAdapter(mActorImageAdapter);
        actorImageGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = gridlayoutManager.getChildCount();
                    totalItemCount = gridlayoutManager.getItemCount();
                    pastVisiblesItems = gridlayoutManager.findFirstVisibleItemPosition();
                    if (executeLoader) {
                        // True once the last item is on screen; for example, with 20 items, 6
                        // visible and the first visible at position 14, 6 + 14 = 20 requests
                        // offset 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loadedPage = totalItemCount;
                            executeLoader = false;
                            executeLoaderTask(loadedPage);
                        }
                    }
                }
            }
        });

        // The first page is requested at offset 0 once the grid is set up, queued behind its
        // attachment as the placeholders are, so they are in before a reply can remove them.
        actorImageGrid.post(new Runnable() {
            public void run() {
                executeLoaderTask(loadedPage);
            }
        });

    }

    /**
     * Adds placeholders, then requests the page that starts at offset for catID; the callback
     * removes the placeholders before appending results or reporting an error.
     */
    private void executeLoaderTask(int offset) {
        // null items act as progress placeholders filling the current grid row
        if ((mActorImageAdapter.getItemCount() % 2) == 0) {
            // An even count means the last row is full, so two nulls fill a new row; with 10 items
            // they land at positions 10 and 11.
            oddItem = false;
            addTwoPBar();
        } else {
            // An odd count, such as 11, leaves one empty cell, and one null completes that row.
            oddItem = true;
            addOnePBar();
        }
        Call<ImageItemResponse> call = apiService.getImageList(catID, offset);
        call.enqueue(new Callback<ImageItemResponse>() {
            @Override
            public void onResponse(Call<ImageItemResponse> call, Response<ImageItemResponse> response) {
                // Only HTTP 200 reaches setData; any other code is passed to onFailure as an
                // IOException and shows the slow-internet message.
                if (response.code() == 200) {
                    if (oddItem) {
                        removeOnePBar();
                    } else {
                        removeTwoPBar();
                    }
                    setData(response.body());
                } else
                    onFailure(call, new IOException("Network Exception"));
            }

            @Override
            public void onFailure(Call<ImageItemResponse> call, Throwable t) {
                if (oddItem) {
                    removeOnePBar();
                } else {
                    removeTwoPBar();
                }
                executeLoader = true;
                // getString needs an attached fragment, and the reply can arrive after the user has
                // left the grid.
                if (getActivity() != null) {
                    // SocketTimeoutException is itself an IOException, so every I/O failure and
                    // each non-200 reply gets the slow-internet text.
                    if (t instanceof SocketTimeoutException || t instanceof IOException) {
                        t.printStackTrace();
                        GlobalVariables.toastShort(mContext, getString(R.string.error_internet_slow));
                    } else {
                        t.printStackTrace();
                        GlobalVariables.toastShort(mContext, getString(R.string.error_unknown));
                    }
                }
            }
        });
    }

    private void addTwoPBar() {
        actorImageGrid.post(new Runnable() {
            public void run() {
                mActorImageAdapter.addItem(null);
                mActorImageAdapter.itemAddedNotify();
                mActorImageAdapter.addItem(null);
                mActorImageAdapter.itemAddedNotify();
            }
        });
    }

    private void addOnePBar() {
        actorImageGrid.post(new Runnable() {
            public void run() {
                mActorImageAdapter.addItem(null);
                mActorImageAdapter.itemAddedNotify();
            }
        });
    }

    /**
     * Runs directly in the callback and removes two entries to match addTwoPBar.
     */
    private void removeTwoPBar() {
        mActorImageAdapter.removeItem();
        mActorImageAdapter.itemRemoveNotify();
        mActorImageAdapter.removeItem();
        mActorImageAdapter.itemRemoveNotify();
    }

    private void removeOnePBar() {
        mActorImageAdapter.removeItem();
        mActorImageAdapter.itemRemoveNotify();
    }

    /**
     * Appends each returned item after the placeholders are gone, then re-enables loading and
     * refreshes the grid; a null or empty list still re-enables loading. A false status only shows
     * the server's message and leaves executeLoader as it was.
     */
    private void setData(ImageItemResponse response) {
        if (response.status) {
            if (response.category_data != null && response.category_data.size() > 0) {
                for (ImageItem item : response.category_data) {
                    mActorImageAdapter.addItem(item);
                }
            }
            executeLoader = true;
            mActorImageAdapter.refreshData();
        } else {
            GlobalVariables.toastShort(mContext, response.message);
        }
    }

    @Override
    public void cardClick(ArrayList<ImageItem> imageList, int position) {
        Intent showImage = new Intent(getActivity(), ShowImage.class);
        showImage.putExtra("CAT_ID", catID);
        showImage.putExtra("CAT_NAME", catName);
        showImage.putExtra("POS", position);
        showImage.putParcelableArrayListExtra("IMAGE_LIST", imageList);
        startActivity(showImage);
    }

    private void loadBannerAd(View view) {
        final AdView mAdView = view.findViewById(R.id.actor_image_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // retry once more on a network error
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    // Only a network error triggers a reload; other error codes are not retried.
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }
}
