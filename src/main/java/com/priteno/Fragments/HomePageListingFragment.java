/*
 * Shows categories in a two-column grid that fills page by page from the server, plus a banner ad.
 * The grid's scroll listener and a posted first request both call executeLoaderTask. It appends
 * one or two loading cells, stores the request in cat_call and hands it to cat_callback. The
 * callback removes the same number of loading cells, then either appends the page through setData
 * or resets state and shows an error. The fields executeLoader, oddItem, isFirstLoad and
 * loadedPage carry state from a request to its reply, and onDestroyView cancels an executed
 * request so its reply is ignored.
 */
package com.priteno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priteno.Adapters.Category_Adapter;
import com.priteno.Modal.Category;
import com.priteno.Modal.CategoryResponse;
import com.priteno.R;
import com.priteno.Utils.GlobalVariables;
import com.priteno.Utils.ItemOffsetDecoration;
import com.priteno.Webservices.ApiClient;
import com.priteno.Webservices.ApiInterface;

import java.io.IOException;
import java.net.SocketTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePageListingFragment extends Fragment implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();

    private RecyclerView categoryGrid;
    private Context mContext;

    private ApiInterface apiService;

    /**
     * Cleared when a scroll starts a request and set again by any reply, so scrolling keeps at
     * most one page request in flight.
     */
    private boolean executeLoader = true;
    /**
     * Records whether the last request added one loading cell (true) or two, so the reply removes
     * exactly that many.
     */
    private boolean oddItem = false;
    /**
     * Stays true until a successful page arrives; while it is true, a failure shows the reload
     * button.
     */
    private boolean isFirstLoad = true;
    /**
     * loadedPage holds the offset last requested by scrolling, starting at 0; the reload button
     * repeats that same offset.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems, loadedPage = 0;
    private Category_Adapter mCategoryAdapter;

    // -----------------------------------
    // Online Request & Response Objects
    // -----------------------------------
    private Call<CategoryResponse> cat_call;
    private LinearLayout reloadHolder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Built here so the service exists before onViewCreated schedules the first request.
        apiService = ApiClient.getHttpClient().create(ApiInterface.class);
        return inflater.inflate(R.layout.fragment_home_listing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_reload).setOnClickListener(this);
        reloadHolder = view.findViewById(R.id.btn_reload_holder);
        loadBannerAd(view);
        settingUpRecyclerView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes Retrofit report onFailure with isCanceled true, and the callback
        // returns there before touching the destroyed views.
        if (cat_call != null && cat_call.isExecuted())
            cat_call.cancel();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                reloadHolder.setVisibility(View.GONE);
                // Retries with the offset of the failed request, since only the scroll listener
                // advances loadedPage.
                executeLoaderTask(loadedPage);
                break;
        }
    }

    // ---------------------------
    // Pagination Work
    // ---------------------------
    private void settingUpRecyclerView(View view) {

        categoryGrid = view.findViewById(R.id.home_category_grid);
        categoryGrid.setHasFixedSize(true);
        // Two spans per row; executeLoaderTask relies on this when it pads the last row with
        // loading cells.
        final GridLayoutManager gridlayoutManager = new GridLayoutManager(mContext, 2);
        categoryGrid.setLayoutManager(gridlayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.gridview_item_spacing);
        categoryGrid.addItemDecoration(itemDecoration);


        mCategoryAdapter = new Category_Adapter(mContext);
        categoryGrid.setAdapter(mCategoryAdapter);

        categoryGrid.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { //check for scroll down
                    visibleItemCount = gridlayoutManager.getChildCount();
                    totalItemCount = gridlayoutManager.getItemCount();
                    pastVisiblesItems = gridlayoutManager.findFirstVisibleItemPosition();
                    if (executeLoader) {
                        // The end is reached when the first visible position plus the visible
                        // child count covers every item; e.g. 20 items, 6 visible from position 14
                        // gives 20 >= 20.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            // The offset sent is the current item count, so with 20 items loaded
                            // the next request asks from 20.
                            loadedPage = totalItemCount;
                            executeLoader = false;
                            executeLoaderTask(loadedPage);
                        }
                    }
                }
            }
        });
        // Queued behind the grid's attachment, as the placeholders are, so they are in before a
        // reply can remove them.
        categoryGrid.post(new Runnable() {
            public void run() {
                executeLoaderTask(loadedPage);
            }
        });
    }

    private void executeLoaderTask(int offset) {
        // Pads the grid's last row: with 6 items (even), two cells start a new row, and with 5
        // items (odd), one cell fills the empty half of the third row. The count is read before
        // the posted additions run.
        if (mCategoryAdapter.getItemCount() % 2 == 0) {
            oddItem = false;
            addTwoPBar();
        } else {
            oddItem = true;
            addOnePBar();
        }
        // cat_call is overwritten on each request, so onDestroyView can cancel only the most
        // recent one.
        cat_call = apiService.getCategories(offset);
        cat_call.enqueue(cat_callback);
    }

    private Callback<CategoryResponse> cat_callback = new Callback<CategoryResponse>() {
        @Override
        public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
            // Only status 200 counts as success; any other code reaches onFailure as an
            // IOException, which shows the slow-internet message.
            if (response.code() == 200) {
                if (oddItem) {
                    removeOnePBar();
                } else {
                    removeTwoPBar();
                }
                setData(response.body());
            } else {
                onFailure(call, new IOException("Network Exception"));
            }
        }

        @Override
        public void onFailure(Call<CategoryResponse> call, Throwable t) {
            // A call cancelled with its view changes nothing.
            if (call.isCanceled())
                return;
            // Removes as many loading cells as the request added, as recorded in oddItem.
            if (oddItem) {
                removeOnePBar();
            } else {
                removeTwoPBar();
            }
            // Re-enables scroll loading, so reaching the end again retries the request.
            executeLoader = true;
            if (isFirstLoad)
                reloadHolder.setVisibility(View.VISIBLE);
            // getString reads from the fragment's resources, so the toasts need the fragment
            // attached.
            if (getActivity() != null) {
                if (t instanceof SocketTimeoutException || t instanceof IOException) {
                    GlobalVariables.toastShort(mContext, getString(R.string.error_internet_slow));
                } else {
                    GlobalVariables.toastShort(mContext, getString(R.string.error_unknown));
                }
            }
        }
    };

    private void setData(CategoryResponse response) {
        if (response.status) {
            if (response.category != null && response.category.size() > 0) {
                for (Category item : response.category) {
                    // Marks each server item as a content cell; loading cells carry item_type 1.
                    item.item_type = 2;
                    mCategoryAdapter.addItem(item);
                }
            }
            // Re-enabled even for an empty page, so a later scroll to the end asks again at the
            // same offset: e.g. with 10 items loaded and an empty reply, the next request again
            // starts from 10.
            executeLoader = true;
            isFirstLoad = false;
            mCategoryAdapter.refreshData();
        } else {
            // On a false status only the server's message is shown, and the flags keep their
            // values.
            GlobalVariables.toastShort(mContext, response.message);
        }
    }

    private void addTwoPBar() {
        // Each loading cell is a fresh Category with item_type 1, added and notified one at a
        // time.
        categoryGrid.post(new Runnable() {
            public void run() {
                Category item = new Category();
                item.item_type = 1;
                mCategoryAdapter.addItem(item);
                mCategoryAdapter.itemAddedNotify();

                Category item2 = new Category();
                item2.item_type = 1;
                mCategoryAdapter.addItem(item2);
                mCategoryAdapter.itemAddedNotify();
            }
        });
    }

    private void addOnePBar() {
        categoryGrid.post(new Runnable() {
            public void run() {
                Category item = new Category();
                item.item_type = 1;
                mCategoryAdapter.addItem(item);
                mCategoryAdapter.itemAddedNotify();
            }
        });
    }

    private void removeTwoPBar() {
        // Goes through the adapter's removeItem once per loading cell, matching the two added by
        // addTwoPBar.
        mCategoryAdapter.removeItem();
        mCategoryAdapter.itemRemoveNotify();

        mCategoryAdapter.removeItem();
        mCategoryAdapter.itemRemoveNotify();
    }

    private void removeOnePBar() {
        mCategoryAdapter.removeItem();
        mCategoryAdapter.itemRemoveNotify();
    }


    // ---------------------------
    // Banner Ad Work
    // ---------------------------
    private void loadBannerAd(View view) {
        // Loads a banner into the layout's ad view; of the listener's callbacks, only the
        // load-failure one does anything.
        final AdView mAdView = view.findViewById(R.id.home_category_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Retry once more when the failure was a network error
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    // Every network-error failure issues a new request, and that request's own
                    // failure comes back here too.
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
