/*
 * Lists notifications in one vertical list fetched in a single request, plus a banner ad that is
 * loaded again after network errors. A posted first call goes through executeLoaderTask, which
 * appends one null loading row and enqueues getNotifications with notification_callback. The
 * callback removes that row. On success it adds every returned item and stops further loading; on
 * failure it re-enables loading, shows an error, and shows the reload button if nothing has loaded
 * yet. onDestroyView cancels an executed call so its reply is ignored.
 */
package com.priteno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priteno.Adapters.Notification_Adapter;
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

public class NotificationFragment extends Fragment implements View.OnClickListener {

    private String TAG = getClass().getSimpleName();

    private RecyclerView notificationList;
    private Context mContext;

    private ApiInterface apiService;

    /**
     * Cleared by a scroll-triggered request and by a successful load; only a failed reply sets it
     * true again, so scrolling to the end retries only after an error.
     */
    private boolean executeLoader = true;
    /**
     * True until the first successful reply; while it is true, a failure shows the reload button.
     */
    private boolean isFirstLoad = true;
    /**
     * loadedPage is updated by the scroll listener, but the request never uses it.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems, loadedPage = 0;
    private Notification_Adapter mNotificationAdapter;

    // -----------------------------------
    // Online Request & Response Objects
    // -----------------------------------
    private Call<CategoryResponse> notification_call;
    private LinearLayout reloadHolder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Created before the first request, which onViewCreated schedules through
        // settingUpRecyclerView.
        apiService = ApiClient.getHttpClient().create(ApiInterface.class);
        return inflater.inflate(R.layout.fragment_notification_listing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_reload).setOnClickListener(this);
        reloadHolder = view.findViewById(R.id.btn_reload_holder);

        final AdView mAdView = view.findViewById(R.id.notification_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

                // Retry the ad when it failed with a network error.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    // Every network-error failure loads the ad again, and that load's failure
                    // returns here as well.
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
        settingUpRecyclerView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling makes the callback's onFailure see isCanceled and return before touching the
        // destroyed list.
        if (notification_call != null && notification_call.isExecuted())
            notification_call.cancel();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                reloadHolder.setVisibility(View.GONE);
                // Runs the whole request again; loadedPage has no effect on what is fetched.
                executeLoaderTask(loadedPage);
                break;
        }
    }

    // ---------------------------
    // Pagination Work
    // ---------------------------
    private void settingUpRecyclerView(View view) {

        notificationList = view.findViewById(R.id.notification_list);
        notificationList.setHasFixedSize(true);
        // One item per row, so a single loading row is enough to show progress.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        notificationList.setLayoutManager(linearLayoutManager);
        // Row spacing comes from the value_2dp dimension resource.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(mContext, R.dimen.value_2dp);
        notificationList.addItemDecoration(itemDecoration);

        mNotificationAdapter = new Notification_Adapter(mContext);
        notificationList.setAdapter(mNotificationAdapter);

        notificationList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { //check for scroll down
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();
                    if (executeLoader) {
                        // End-of-list test: the first visible position plus the visible children
                        // reach the item count. It fires only while executeLoader is true, which
                        // is never the case after a successful load.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loadedPage = totalItemCount;
                            executeLoader = false;
                            executeLoaderTask(loadedPage);
                        }
                    }
                }
            }
        });
        // Queued behind the list's attachment, as the loading row is, so it is in before a reply
        // can remove it, also when the tab is restored before the window is attached.
        notificationList.post(new Runnable() {
            public void run() {
                executeLoaderTask(loadedPage);
            }
        });
    }

    private void executeLoaderTask(int offset) {
        // The loading row is always one null item, so every reply removes exactly one.
        addOnePBar();
        // offset is not passed on; getNotifications takes no arguments and is asked for the full
        // list each time.
        notification_call = apiService.getNotifications();
        notification_call.enqueue(notification_callback);
    }

    private Callback<CategoryResponse> notification_callback = new Callback<CategoryResponse>() {
        @Override
        public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
            // A non-200 status reaches onFailure as an IOException, so it shows the slow-internet
            // message.
            if (response.code() == 200) {
                removeOnePBar();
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
            // The loading row is removed before loading is re-enabled, so a retry adds a fresh
            // one.
            removeOnePBar();
            executeLoader = true;
            if (isFirstLoad)
                reloadHolder.setVisibility(View.VISIBLE);
            // getString needs an attached fragment, hence the check before the toasts.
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
            // A reply with no list, as for a user with no notifications, adds nothing.
            if (response.category != null) {
                for (Category item : response.category) {
                    // Items are added unchanged; only the loading row is null.
                    mNotificationAdapter.addItem(item);
                }
            }

            // All notifications come in one response, so no further pages are requested
            executeLoader = false;
            isFirstLoad = false;
            mNotificationAdapter.refreshData();
        } else {
            // On a false status only the server's message is shown, and the flags keep their
            // values.
            GlobalVariables.toastShort(mContext, response.message);
        }
    }

    private void addOnePBar() {
        notificationList.post(new Runnable() {
            public void run() {
                // The null entry is the loading row; removeOnePBar later takes it out through the
                // adapter.
                mNotificationAdapter.addItem(null);
                mNotificationAdapter.itemAddedNotify();
            }
        });
    }

    private void removeOnePBar() {
        mNotificationAdapter.removeItem();
        mNotificationAdapter.itemRemoveNotify();
    }
}
