/*
 * Runs a live category search. Every edit of the box calls search with the trimmed text, which
 * cancels the call still running, empties the list and, for a non-empty query, shows a loading row
 * and asks the server. The reply replaces the list with the matches, or shows a toast with the
 * server's message or the slow-network text. search_call holds the one call that may be running;
 * both search and onDestroyView cancel it. Taps on results go straight to the host activity
 * through Search_Adapter.
 */
package com.priteno.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.priteno.Adapters.Search_Adapter;
import com.priteno.Interfaces.Item_Click_Category;
import com.priteno.Modal.Category;
import com.priteno.Modal.CategoryResponse;
import com.priteno.R;
import com.priteno.Utils.GlobalVariables;
import com.priteno.Utils.ItemOffsetDecoration;
import com.priteno.Webservices.ApiClient;
import com.priteno.Webservices.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search box and the matching categories. Each change of the query sends it to the server, with a
 * loading row while waiting; an empty query clears the list and sends nothing.
 */
public class SearchFragment extends Fragment {

    /**
     * Set in onCreateView, so it is null until the view is created; used for the adapter and the
     * toasts.
     */
    private Context mContext;
    private ApiInterface apiService;
    private Search_Adapter mSearchAdapter;
    private Call<CategoryResponse> search_call;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // A client is taken each time the view is created, so it points at whatever
        // ApiClient.BASE_URL holds at that moment.
        apiService = ApiClient.getHttpClient().create(ApiInterface.class);
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView searchList = view.findViewById(R.id.search_list);
        searchList.setLayoutManager(new LinearLayoutManager(mContext));
        searchList.addItemDecoration(new ItemOffsetDecoration(mContext, R.dimen.value_2dp));
        // The host activity must implement Item_Click_Category.
        mSearchAdapter = new Search_Adapter(mContext, (Item_Click_Category) getActivity());
        searchList.setAdapter(mSearchAdapter);

        ((EditText) view.findViewById(R.id.search_box)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke sends its own request; trimming turns a
                // query of only spaces into an empty one.
                search(s.toString().trim());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling sends the pending call to onFailure, whose isCanceled() check then skips the
        // list and the toast.
        if (search_call != null)
            search_call.cancel();
    }

    private void search(String query) {
        // Only the latest query's answer is shown: an earlier call still running is cancelled.
        if (search_call != null)
            search_call.cancel();
        // The list is emptied before the query check, so clearing the box also clears the results.
        mSearchAdapter.clearList();
        if (query.isEmpty())
            return;

        // A null entry is the loading row.
        mSearchAdapter.addItem(null);
        mSearchAdapter.itemAddedNotify();
        // For the query cat, the request goes to search?query=cat.
        search_call = apiService.searchCategories(query);
        search_call.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                // Removes the loading row before any outcome is shown.
                mSearchAdapter.clearList();
                // Any code other than 200 is reported as a slow network.
                if (response.code() != 200) {
                    GlobalVariables.toastShort(mContext, getString(R.string.error_internet_slow));
                } else if (response.body().status) {
                    for (Category item : response.body().category) {
                        mSearchAdapter.addItem(item);
                    }
                    // One full refresh after all rows are added, instead of one notify per row.
                    mSearchAdapter.refreshData();
                } else {
                    GlobalVariables.toastShort(mContext, response.body().message);
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                // A cancelled call has been replaced by a newer query, which owns the list.
                if (!call.isCanceled() && getActivity() != null) {
                    mSearchAdapter.clearList();
                    GlobalVariables.toastShort(mContext, getString(R.string.error_internet_slow));
                }
            }
        });
    }
}
