/*
 * Fetches all dashboard data in one API call and shows a progress bar until it replies. A reply
 * with a true status reveals the content and fills four sections: a pager of categories, one
 * most-viewed image that opens its category through the host activity, a pager of upcoming movies,
 * and up to four birthday images in a two-by-two block. A failed call or a false status hides the
 * progress bar and shows a reload button that repeats the request. Sections sized from their views
 * do that work in runnables posted to the view, so they read measured sizes. The pending call is
 * kept in a field so onDestroyView can cancel it.
 */
package com.priteno.Fragments;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.priteno.Adapters.RecentCategoryAdapter;
import com.priteno.Adapters.UpcomingMoviesAdapter;
import com.priteno.Interfaces.Item_Click_Category;
import com.priteno.Modal.Birthday;
import com.priteno.Modal.Category;
import com.priteno.Modal.DashApiResponse;
import com.priteno.Modal.MostViewed;
import com.priteno.Modal.Movie;
import com.priteno.R;
import com.priteno.Utils.GlideApp;
import com.priteno.Utils.GlobalVariables;
import com.priteno.Webservices.ApiClient;
import com.priteno.Webservices.ApiInterface;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashBoardFragment extends Fragment implements View.OnClickListener {

    /**
     * Root view saved in onViewCreated; every later lookup goes through it, so it must be set
     * before executeLoaderTask or any callback runs.
     */
    private View layout;
    private Context mContext;
    private String TAG = this.getClass().getSimpleName();
    private ApiInterface apiService;
    /**
     * The most recent request, replaced on each reload; a Retrofit Call can run only once, so
     * every load creates a new one.
     */
    private Call<DashApiResponse> dash_data_call;
    private int popularCatId = 0;
    private String popularCatName = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        apiService = ApiClient.getHttpClient().create(ApiInterface.class);
        return inflater.inflate(R.layout.fragment_dash_board, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layout = view;
        layout.findViewById(R.id.dashboard_most_viewed).setOnClickListener(this);
        layout.findViewById(R.id.btn_reload).setOnClickListener(this);
        executeLoaderTask();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isExecuted is true once the call is enqueued; cancelling makes Retrofit report onFailure
        // with isCanceled set, which the callback checks before touching views.
        if (dash_data_call != null && dash_data_call.isExecuted()) {
            dash_data_call.cancel();
        }
    }

    /**
     * Makes v visible, then animates its layout width from its current width to targetWidth over
     * duration milliseconds, slowing near the end; from 0 to 300, each frame sets a width closer
     * to 300 in ever smaller steps.
     */
    public static void expand(final View v, int duration, int targetWidth) {

        int prevWidth = v.getWidth();
        v.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevWidth, targetWidth);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated Integer goes straight into the layout params, and requestLayout
                // applies it on the next pass.
                v.getLayoutParams().width = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration(duration);
        valueAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reload:
                // Shows the progress bar and hides the reload holder before sending a fresh
                // request.
                layout.findViewById(R.id.dashboard_progressbar).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.btn_reload_holder).setVisibility(View.GONE);
                executeLoaderTask();
                break;
            case R.id.dashboard_most_viewed:
                // Taps are ignored while popularCatId is 0; once set, the host activity must
                // implement Item_Click_Category or the cast fails.
                if (popularCatId != 0) {
                    ((Item_Click_Category) getActivity()).Category_Click(popularCatId, popularCatName);
                }
                break;
        }
    }

    private void executeLoaderTask() {

        layout.findViewById(R.id.dashboard_progressbar).setVisibility(View.VISIBLE);
        dash_data_call = apiService.getDashData();
        dash_data_call.enqueue(dash_data_callback);
    }

    /**
     * One callback instance serves every request, reloads included; it reads only the call it is
     * handed.
     */
    private Callback<DashApiResponse> dash_data_callback = new Callback<DashApiResponse>() {
        @Override
        public void onResponse(Call<DashApiResponse> call, Response<DashApiResponse> response) {
            // Only HTTP 200 reaches setupViews; other codes go to onFailure as an IOException,
            // which leads to the slow-internet text and the reload button.
            if (response.code() == 200) {
                setupViews(response.body());
            } else
                onFailure(call, new IOException("Network Exception"));
        }

        @Override
        public void onFailure(Call<DashApiResponse> call, Throwable t) {
            // A call cancelled with its view changes nothing.
            if (call.isCanceled())
                return;
            layout.findViewById(R.id.dashboard_progressbar).setVisibility(View.GONE);
            layout.findViewById(R.id.btn_reload_holder).setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                // SocketTimeoutException is an IOException, so all I/O errors and non-200 replies
                // share the slow-internet text.
                if (t instanceof SocketTimeoutException || t instanceof IOException) {
                    GlobalVariables.toastShort(mContext, getString(R.string.error_internet_slow));
                } else {
                    GlobalVariables.toastShort(mContext, getString(R.string.error_unknown));
                }
            }
        }
    };

    private void setupViews(DashApiResponse response) {
        // When status is false, the server's message is shown and a reload is offered.
        if (response.status) {

            // apidata is read without a null check, so a true status must come with it; each
            // section then skips a null or empty list on its own.
            layout.findViewById(R.id.dashboard_progressbar).setVisibility(View.GONE);
            layout.findViewById(R.id.dashboard_content_holder).setVisibility(View.VISIBLE);


            setViewPager(response.apidata.category);
            setUpMostViewed(response.apidata.most_viewed);
            setUpMovieList(response.apidata.movieList);
            setUpBdys(response.apidata.birthdayList);
        } else {
            layout.findViewById(R.id.dashboard_progressbar).setVisibility(View.GONE);
            layout.findViewById(R.id.btn_reload_holder).setVisibility(View.VISIBLE);
            GlobalVariables.toastShort(mContext, response.message);
        }
    }

    private void setViewPager(final List<Category> category) {

        if (category != null && category.size() > 0) {
            final ViewPager recentPager = layout.findViewById(R.id.dashboard_recent_pager);
            // Gap between pages equals the action_bar_height dimension in pixels.
            recentPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.action_bar_height));
            // Posted so the pager's measured width and height, which are 0 before layout, can be
            // handed to the adapter.
            recentPager.post(new Runnable() {
                @Override
                public void run() {
                    int holderHeight = recentPager.getHeight();
                    int holderWidth = recentPager.getWidth();

                    // The child fragment manager ties the category pages to this fragment rather
                    // than to the activity.
                    RecentCategoryAdapter mRecentCategoryAdapter = new RecentCategoryAdapter(getChildFragmentManager(), holderWidth, holderHeight);
                    for (Category item : category) {
                        mRecentCategoryAdapter.addFragment(item);
                    }
                    recentPager.setAdapter(mRecentCategoryAdapter);
                }
            });
        }
    }

    private void setUpMostViewed(final List<MostViewed> mostViewed) {
        if (mostViewed != null && mostViewed.size() > 0) {
            // Only the first most-viewed entry is used, for its id, name and image.
            popularCatId = mostViewed.get(0).id;
            popularCatName = mostViewed.get(0).cat_name;
            // Posted so the image view has its size, which Glide uses as the override; RESOURCE
            // caches that resized result on disk.
            layout.findViewById(R.id.dashboard_most_viewed).post(new Runnable() {
                public void run() {
                    GlideApp.with(mContext)
                            .load(mostViewed.get(0).image_url)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(getResources().getDrawable(R.drawable.ic_placeholder))
                            .error(getResources().getDrawable(R.drawable.ic_placeholder))
                            .override(layout.findViewById(R.id.dashboard_most_viewed).getWidth(), layout.findViewById(R.id.dashboard_most_viewed).getHeight())
                            .into((ImageView) layout.findViewById(R.id.dashboard_most_viewed));
                }
            });
        }
    }

    private void setUpMovieList(final List<Movie> movieList) {
        if (movieList != null && movieList.size() > 0) {
            final ViewPager upcomingMoviesPager = layout.findViewById(R.id.dashboard_movies_pager);
            upcomingMoviesPager.post(new Runnable() {
                @Override
                public void run() {
                    int upcomingHolderHeight = upcomingMoviesPager.getHeight();
                    int upcomingHolderWidth = upcomingMoviesPager.getWidth();
                    // The pages get the full width and the pager height minus value_2dp; a 400 px
                    // pager with 2dp as 4 px gives 396 px.
                    upcomingHolderHeight = upcomingHolderHeight - mContext.getResources().getDimensionPixelSize(R.dimen.value_2dp);
                    UpcomingMoviesAdapter mUpcomingMoviesAdapter = new UpcomingMoviesAdapter(mContext, movieList, upcomingHolderWidth, upcomingHolderHeight);
                    upcomingMoviesPager.setAdapter(mUpcomingMoviesAdapter);
                }
            });
        }
    }

    private void setUpBdys(final List<Birthday> birthdayList) {
        if (birthdayList != null && birthdayList.size() > 0) {
            final LinearLayout bdyHolder = layout.findViewById(R.id.dashboard_bdy_holder);

            // Four fixed slots, filled in order, cap the birthdays shown at four.
            final int[] bdyResources = {R.id.dashboard_bdy_image1, R.id.dashboard_bdy_image2, R.id.dashboard_bdy_image3, R.id.dashboard_bdy_image4};
            bdyHolder.post(new Runnable() {
                @Override
                public void run() {
                    int holderH = bdyHolder.getHeight();
                    // Splits the holder into two rows and two columns; for a holder 600 px high
                    // and 800 px wide, with 2dp and 4dp as 4 and 8 px, each image is (600 − 12) /
                    // 2 = 294 px high and 800 / 2 = 400 px wide.
                    int extraSpace = mContext.getResources().getDimensionPixelSize(R.dimen.value_2dp) + mContext.getResources().getDimensionPixelSize(R.dimen.value_4dp);
                    holderH = holderH - extraSpace;
                    int itemHeight = holderH / 2;
                    int itemWidth = bdyHolder.getWidth() / 2;

                    int marginVals = mContext.getResources().getDimensionPixelSize(R.dimen.value_1dp);
                    // One params object with 1dp on every side is given to each slot, so all slots
                    // share one size and margin.
                    LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth, itemHeight);
                    itemParams.rightMargin = marginVals;
                    itemParams.leftMargin = marginVals;
                    itemParams.topMargin = marginVals;
                    itemParams.bottomMargin = marginVals;

                    int loopCounter;
                    // loopCounter is the smaller of the list size and 4; with three birthdays,
                    // slots one to three are shown and filled, and the fourth keeps its layout
                    // visibility.
                    if (birthdayList.size() < 4)
                        loopCounter = birthdayList.size();
                    else
                        loopCounter = 4;

                    for (int i = 0; i < loopCounter; i++) {
                        layout.findViewById(bdyResources[i]).setVisibility(View.VISIBLE);
                        layout.findViewById(bdyResources[i]).setLayoutParams(itemParams);
                        // Each image is loaded at the slot size, with the placeholder shown while
                        // loading and on error.
                        GlideApp.with(mContext)
                                .load(birthdayList.get(i).imageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                .placeholder(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                                .error(mContext.getResources().getDrawable(R.drawable.ic_placeholder))
                                .override(itemWidth, itemHeight)
                                .into((ImageView) layout.findViewById(bdyResources[i]));
                    }
                }
            });
        } else {
            // With a null or empty list, the second and third holders are hidden and the
            // no-birthday view is shown instead.
            layout.findViewById(R.id.dashboard_bdy_holder2).setVisibility(View.GONE);
            layout.findViewById(R.id.dashboard_bdy_holder3).setVisibility(View.GONE);
            layout.findViewById(R.id.dashboard_no_bdy).setVisibility(View.VISIBLE);
        }
    }
}
