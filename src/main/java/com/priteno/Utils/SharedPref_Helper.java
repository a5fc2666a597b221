/*
 * Wraps one private SharedPreferences file. Each getter reads the current value and each setter
 * writes with apply.
 */
package com.priteno.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: when the rate-us dialog was last considered, and how many of the
 * viewer's actions (download, wallpaper, share) have run since the last reward gate.
 */
public class SharedPref_Helper {
    private static final String LAST_RATE_US_TIME = "last_rate_us_time";
    private static final String DOWNLOAD_COUNT = "download_count";
    private SharedPreferences mPreferences;

    public SharedPref_Helper(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        mPreferences = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    /** 0 until a time has been set. */
    public long getLastRateUsDialogShownTime() {
        return mPreferences.getLong(LAST_RATE_US_TIME, 0);
    }

    public void setLastRateUsDialogShownTime(long time) {
        // apply updates the in-memory value at once and writes to disk in the background.
        mPreferences.edit().putLong(LAST_RATE_US_TIME, time).apply();
    }

    public int getDownloadCount() {
        // 0 until the first action is counted.
        return mPreferences.getInt(DOWNLOAD_COUNT, 0);
    }

    /**
     * Counts one action. The count runs 1 to 5; the action counted when it stands at 5 starts it
     * again at 1.
     */
    public void setDownloadCount() {
        int count = getDownloadCount();
        // Example: 0 becomes 1, 4 becomes 5, and 5 becomes 1.
        mPreferences.edit().putInt(DOWNLOAD_COUNT, count >= 5 ? 1 : count + 1).apply();
    }
}
