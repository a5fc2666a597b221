/*
 * Hosts four tab fragments behind a bottom navigation bar, showing one and hiding the others in a
 * single container, and opens a category listing over the whole screen when a category is clicked.
 * onCreate builds the tab list, swaps in any fragments restored by tag, may show a rate dialog,
 * then shows the current tab. The navigation listener and the back handler both set the static
 * mCurrPosition and then call show_hide_create_frag, so the index and the visible fragment change
 * together. Tabs are added only when first shown, each tagged with its class name, which is how a
 * recreated activity finds them again.
 */
package com.priteno.Activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.priteno.Fragments.ActorImageListFragment;
import com.priteno.Fragments.DashBoardFragment;
import com.priteno.Fragments.HomePageListingFragment;
import com.priteno.Fragments.NotificationFragment;
import com.priteno.Fragments.SearchFragment;
import com.priteno.Interfaces.Item_Click_Category;
import com.priteno.R;
import com.priteno.Utils.SharedPref_Helper;

import java.util.ArrayList;
import java.util.List;

public class HomePage extends AppCompatActivity implements Item_Click_Category {
    private String TAG = getClass().getSimpleName();
    private Context mContext;
    /**
     * Static, so it is shared by every HomePage instance. onCreate resets it to 0, or after a
     * recreation to the tab that was shown. Values 0 to 3 index mFragList.
     */
    public static int mCurrPosition =0;
    private List<Fragment> mFragList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // Ads are initialized before any tab fragment is added further down.
        MobileAds.initialize(this, getString(R.string.admob_app_id));
        mContext = this;
        // Reset before the restore loop so a fresh launch starts on the home tab, even if the
        // static value was left set by an earlier instance.
        mCurrPosition =0;
        final BottomNavigationView navigation = findViewById(R.id.home_navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // List order must match indexes 0 to 3 used by the navigation listener.
        mFragList = new ArrayList<>();
        mFragList.add(new HomePageListingFragment());
        mFragList.add(new DashBoardFragment());
        mFragList.add(new SearchFragment());
        mFragList.add(new NotificationFragment());
        // After a recreation, the restored tabs take the new ones' places, so none is added twice.
        for (int i = 0; i < mFragList.size(); i++) {
            // Looks fragments up by class name, the same tag show_hide_create_frag gives them when
            // it adds them.
            Fragment restored = getSupportFragmentManager().findFragmentByTag(mFragList.get(i).getClass().getName());
            if (restored != null) {
                mFragList.set(i, restored);
                if (!restored.isHidden())
                    mCurrPosition = i;
            }
        }
        rateUsDialog();
        show_hide_create_frag(mCurrPosition);
    }

    /**
     * Maps each of the four menu ids to a tab index; any other id returns false, which tells the
     * bar not to select that item.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            boolean is_navigated = false;
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    mCurrPosition = 0;
                    is_navigated = true;
                    show_hide_create_frag(mCurrPosition);
                    break;
                case R.id.navigation_dashboard:
                    mCurrPosition = 1;
                    is_navigated = true;
                    show_hide_create_frag(mCurrPosition);
                    break;
                case R.id.navigation_search:
                    mCurrPosition = 2;
                    is_navigated = true;
                    show_hide_create_frag(mCurrPosition);
                    break;
                case R.id.navigation_notifications:
                    mCurrPosition = 3;
                    is_navigated = true;
                    show_hide_create_frag(mCurrPosition);
                    break;
            }
            return is_navigated;
        }
    };

    @Override
    public void onBackPressed() {
        // From any tab other than home, back switches to the home tab and highlights it instead of
        // leaving the screen.
        if (mCurrPosition > 0 && mCurrPosition < 4){
            final BottomNavigationView navigation = findViewById(R.id.home_navigation);
            navigation.setSelectedItemId(R.id.navigation_home);
            mCurrPosition = 0;
            show_hide_create_frag(mCurrPosition);
        }else{
            // On the home tab, back first pops a category fragment off the back stack if one is
            // there; otherwise the default handling runs.
            super.onBackPressed();
            // Back from a category returns to the tab that the bar still highlights.
            final BottomNavigationView navigation = findViewById(R.id.home_navigation);
            for (int i = 0; i < navigation.getMenu().size(); i++)
                if (navigation.getMenu().getItem(i).getItemId() == navigation.getSelectedItemId())
                    mCurrPosition = i;
        }
    }

    /**
     * Builds one transaction: the fragment at position is shown, or added with its class-name tag
     * if it was never added, and every other added fragment is hidden. Hiding instead of replacing
     * keeps each tab's view and state alive; tabs never shown are left untouched.
     */
    private void show_hide_create_frag(int position){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragList.size(); i++) {
            if (i == position){
                if (mFragList.get(i).isAdded())
                    ft.show(mFragList.get(i));
                else {
                    String fragmentTag = mFragList.get(i).getClass().getName();
                    ft.add(R.id.home_fragment_container, mFragList.get(i), fragmentTag);
                }
            }else {
                if (mFragList.get(i).isAdded())
                    ft.hide(mFragList.get(i));
            }
        }
        ft.commit();
    }

    @Override
    public void Category_Click(int catId, String catName) {
        Bundle bundle = new Bundle();
        bundle.putInt("CAT_ID", catId);
        bundle.putString("CAT_NAME", catName);
        ActorImageListFragment mActorImageListFragment = new ActorImageListFragment();
        mActorImageListFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                mActorImageListFragment).addToBackStack(null).commit();
    }

    /**
     * A stored time of 0 means none was recorded, so the current time is stored and no dialog
     * appears. A stored time at or after now is reset to now. Otherwise the dialog appears once at
     * least five days have passed since the stored time.
     */
    private void rateUsDialog() {
        SharedPref_Helper pref_helper = new SharedPref_Helper(mContext);
        if (pref_helper.getLastRateUsDialogShownTime() == 0)
        {
            pref_helper.setLastRateUsDialogShownTime(System.currentTimeMillis());
        }else
        {
            long previousTime = pref_helper.getLastRateUsDialogShownTime();
            long currTime = System.currentTimeMillis();
            if (previousTime >= currTime)
            {
                pref_helper.setLastRateUsDialogShownTime(currTime);
            }else {
                // 5 × 86,400,000 = 432,000,000 ms, which fits in an int. With a stored time of
                // 1,000,000 and now at 433,000,000, the difference is exactly 432,000,000, so the
                // dialog is shown.
                long fiveDayVal = 5 * (24 * 60 * 60 * 1000);
                if (fiveDayVal <= (currTime - previousTime)) {
                    View dialogView = getLayoutInflater().inflate(R.layout.rate_us_dialog_layout, null);
                    TextView btnCancel = dialogView.findViewById(R.id.rate_us_dialog_cancel);
                    TextView btnOk = dialogView.findViewById(R.id.rate_us_dialog_ok);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(dialogView);
                    final AlertDialog alertDialog = builder.create();

                    // Taps outside the dialog do not close it, so it is closed with one of the two
                    // buttons.
                    alertDialog.setCanceledOnTouchOutside(false);
                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            final String appPackageName = HomePage.this.getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                // The market: URI opens the store app; if no activity handles it,
                                // the web store page is opened instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    });
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        }
    }
}
