/* Stand-in for Google Mobile Ads (not served here): the reward a rewarded video gives. */
package com.google.android.gms.ads.reward;

/**
 * Empty in this stub; the library's RewardItem has getType and getAmount.
 */
public interface RewardItem {
}
