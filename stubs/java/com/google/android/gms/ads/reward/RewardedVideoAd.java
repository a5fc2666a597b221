/*
 * Stand-in for Google Mobile Ads (not served here): a rewarded video that no network delivers, so
 * it is never loaded unless a test's own call to markLoaded says so. loadAd waits for ever; it
 * reports no failure, as the caller would ask again at once. show() opens a loaded ad; the reward
 * and the close are the viewer's to give (a test gives them).
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * A class in this stub; in the library RewardedVideoAd is an interface.
 */
public class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private boolean loaded;

    /** For tests only: stands for an ad the network has delivered. */
    public void markLoaded() {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (loaded) {
            loaded = false;
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoStarted();
        }
    }

    public void loadAd(String adUnitId, AdRequest adRequest) {
    }

    public void setImmersiveMode(boolean immersiveMode) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    /**
     * Resume and pause do nothing here, while the library resumes and pauses the ad along with the
     * activity.
     */
    public void resume(Context context) {
    }

    public void pause(Context context) {
    }

    public void destroy(Context context) {
        loaded = false;
    }
}
