/*
 * Shows one banner ad, loaded when the view is created, and asks the host activity to hide its
 * floating action button whenever its visible hint is read while true.
 */
package com.priteno.Fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priteno.Interfaces.ShowHideFabButton;
import com.priteno.R;

public class AdViewFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The hint is false during inflation, so a read then leaves the button alone; it turns
        // true once the view exists.
        setUserVisibleHint(false);
        return inflater.inflate(R.layout.fragment_ad_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUserVisibleHint(true);
        final AdView mAdView = view.findViewById(R.id.adview_frag_ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean getUserVisibleHint() {
        // The host activity must implement ShowHideFabButton; the getActivity check skips a
        // detached fragment.
        if (getActivity() != null && super.getUserVisibleHint()) {
            ((ShowHideFabButton) getActivity()).showFab(false);
        }
        return super.getUserVisibleHint();
    }
}
