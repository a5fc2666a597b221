/*
 * Stand-in for Google Mobile Ads (not served here): an ad service is not rebuilt. It lets the app's
 * code run with no ads; see README.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd();

    /**
     * Does nothing in this stub, while the library starts the ads SDK with this app id.
     */
    public static void initialize(Context context, String appId) {
    }

    /** One rewarded ad for the whole app, as the service hands out. */
    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return rewardedVideoAd;
    }
}
