/*
 * Shows a swipeable pager of images passed in the launching Intent, appends more images fetched
 * from the server, and lets the user download the current image, share it or set it as wallpaper.
 * Each FAB action records its menu id in mNextFlow and sets the setWallPaper and shareImage flags.
 * It then either shows a rewarded video, when the stored download count equals 5 and an ad is
 * loaded, or goes straight to askWritePermission. The permission step leads to saveFile, which
 * runs SaveImageToDisk on the current page's bitmap. Its onPostExecute reads the same flags to
 * decide whether to share, set the wallpaper or report the saved path. When the video closes, a
 * reward earned during it resumes the action stored in mNextFlow.
 */
package com.priteno.Activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.priteno.Adapters.ImageViewerAdapter;
import com.priteno.Interfaces.ShowHideFabButton;
import com.priteno.Modal.ImageItem;
import com.priteno.Modal.ImageItemResponse;
import com.priteno.R;
import com.priteno.Utils.CustomViewPager;
import com.priteno.Utils.DepthPageTransformer;
import com.priteno.Utils.GlobalVariables;
import com.priteno.Utils.PermissionUtil;
import com.priteno.Utils.SharedPref_Helper;
import com.priteno.Webservices.ApiClient;
import com.priteno.Webservices.ApiInterface;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements RewardedVideoAdListener so the rewarded ad reports its lifecycle here, and
 * ShowHideFabButton so the FAB menu can be hidden or shown through showFab.
 */
public class ShowImage extends AppCompatActivity implements RewardedVideoAdListener, ShowHideFabButton {

    private Context mContext;
    private String TAG = getClass().getSimpleName();
    /**
     * Together with shareImage, this picks what happens after the save: both false means save
     * only. SaveImageToDisk reads both flags in onPreExecute and onPostExecute, so they must be
     * set before saveFile runs.
     */
    private boolean setWallPaper = false;
    private boolean shareImage = false;

    private CustomViewPager mViewPager;
    private ImageViewerAdapter mAdapter;
    private String actorName;
    /**
     * Set true only by onRewarded, and cleared when an ad opens and after it is used, so an ad
     * closed without a reward shows the alert instead of running the action.
     */
    private boolean userWatchedVideo = false;
    /**
     * Holds the menu id of the last FAB action so it can be replayed after the video. It stays 0
     * until the first selection, and 0 matches no case in OnRewardVideoCompletion.
     */
    private int mNextFlow = 0;
    private RewardedVideoAd mRewardedVideoAd;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private final int PERM_READ_WRITE_MEMORY = 1;
    /**
     * Request code matched in onActivityResult for the crop-and-set wallpaper screen.
     */
    private final int REQ_SET_WALLPAPER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        mContext = this;
        // Used as the folder name in the save path. If the extra is missing, string concatenation
        // produces a folder literally named "null".
        actorName = getIntent().getStringExtra("CAT_NAME");

        LoadBannerAd();

        // The listener is attached before the first load, so every callback, including load
        // failures, reaches this activity.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setImmersiveMode(true);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();

        setupViewPager();

        FabSpeedDial fabSpeedDial = findViewById(R.id.show_image_fab_menu);
        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_download_image:
                        mNextFlow = R.id.action_download_image;
                        // When the count is exactly 5 and an ad is ready, the action waits for the
                        // video and is resumed from onRewardedVideoAdClosed through mNextFlow.
                        // With no ad loaded, the action goes ahead without one.
                        if (new SharedPref_Helper(mContext).getDownloadCount() == 5) {
                            if (mRewardedVideoAd.isLoaded()) {
                                mRewardedVideoAd.show();
                            }else {
                                new SharedPref_Helper(mContext).setDownloadCount();
                                // These flags tell SaveImageToDisk what to do after saving. They
                                // are set before askWritePermission because the save may start
                                // straight away.
                                shareImage = false;
                                setWallPaper = false;
                                askWritePermission();
                            }
                        } else {
                            new SharedPref_Helper(mContext).setDownloadCount();
                            shareImage = false;
                            setWallPaper = false;
                            askWritePermission();
                        }
                        // Returning true marks the menu item as handled.
                        return true;
                    case R.id.action_set_wallpaper:
                        mNextFlow = R.id.action_set_wallpaper;
                        if (new SharedPref_Helper(mContext).getDownloadCount() == 5) {
                            if (mRewardedVideoAd.isLoaded()) {
                                mRewardedVideoAd.show();
                            }else {
                                new SharedPref_Helper(mContext).setDownloadCount();
                                shareImage = false;
                                setWallPaper = true;
                                askWritePermission();
                            }
                        } else {
                            new SharedPref_Helper(mContext).setDownloadCount();
                            shareImage = false;
                            setWallPaper = true;
                            askWritePermission();
                        }
                        return true;
                    case R.id.action_share_image:
                        mNextFlow = R.id.action_share_image;
                        if (new SharedPref_Helper(mContext).getDownloadCount() == 5) {
                            if (mRewardedVideoAd.isLoaded()) {
                                mRewardedVideoAd.show();
                            }else {
                                new SharedPref_Helper(mContext).setDownloadCount();
                                setWallPaper = false;
                                shareImage = true;
                                askWritePermission();
                            }
                        } else {
                            new SharedPref_Helper(mContext).setDownloadCount();
                            setWallPaper = false;
                            shareImage = true;
                            askWritePermission();
                        }
                        return true;
                }

                // Any other menu id is not handled here.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        // The rewarded ad is told about resume, pause and destroy so it follows the activity's
        // lifecycle.
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void showFab(boolean show) {
        // Uses GONE rather than INVISIBLE, so the hidden FAB takes no layout space.
        findViewById(R.id.show_image_fab_menu).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /* Rewarded video ad */
    private void loadRewardedVideoAd() {
        // Requests the next rewarded ad. It is called at start, after every close and after every
        // load failure, so an ad may be ready the next time the count reaches 5.
        mRewardedVideoAd.loadAd(getString(R.string.video_ad_unit_id_1),
                new AdRequest.Builder().build());
    }

    /**
     * Replays the chosen action without the count check, because the watched video already stands
     * in for it. The flags are set here as in the FAB handler before askWritePermission.
     */
    private void OnRewardVideoCompletion(int flow) {
        switch (flow) {
            case R.id.action_download_image:
                new SharedPref_Helper(mContext).setDownloadCount();
                shareImage = false;
                setWallPaper = false;
                askWritePermission();
                break;

            case R.id.action_set_wallpaper:
                new SharedPref_Helper(mContext).setDownloadCount();
                shareImage = false;
                setWallPaper = true;
                askWritePermission();
                break;

            case R.id.action_share_image:
                new SharedPref_Helper(mContext).setDownloadCount();
                setWallPaper = false;
                shareImage = true;
                askWritePermission();
                break;
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
    }

    @Override
    public void onRewardedVideoAdOpened() {
        // Reset on each showing, so only a reward earned during this showing counts.
        userWatchedVideo = false;
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Starts loading a fresh ad right away, whether or not the user earned the reward.
        loadRewardedVideoAd();

        if (userWatchedVideo) {
            userWatchedVideo = false;

            // mNextFlow still holds the action chosen before the ad was shown.
            OnRewardVideoCompletion(mNextFlow);
        }else {
            GlobalVariables.alert(mContext,"Before completing this action you need to watch complete video. After that you will get access to 5 images");
        }
    }

    @Override
    public void onRewarded(RewardItem reward) {
        userWatchedVideo = true;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Retries at once, with no delay or limit, so each failure triggers another request.
        loadRewardedVideoAd();
    }

    /**
     * Any exception is printed and swallowed. An example is a missing IMAGE_LIST extra, which
     * makes the list null and fails in the loop, leaving the pager partly set up.
     */
    private void setupViewPager() {
        try {
            mViewPager = findViewById(R.id.show_image_pager2);
            mViewPager.setPageTransformer(true, new DepthPageTransformer());

            ArrayList<ImageItem> imageList = getIntent().getParcelableArrayListExtra("IMAGE_LIST");
            // Start page. It defaults to 0 when the extra is absent.
            int position = getIntent().getIntExtra("POS", 0);

            mAdapter = new ImageViewerAdapter(getSupportFragmentManager());
            for (ImageItem item : imageList) {
                mAdapter.addFragment(item);
            }

            mViewPager.setAdapter(mAdapter);
            mViewPager.setCurrentItem(position);

            // Uses the count of images already shown as the offset for the next fetch. For
            // example, 20 images passed in gives offset 20.
            getAllImagesList(imageList.size());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void askWritePermission() {
        // Runtime permission requests exist only from API 23. Below that, the manifest permission
        // is granted at install, so the save runs directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERM_READ_WRITE_MEMORY);
            } else {
                saveFile();
            }
        } else {
            saveFile();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        if (requestCode == PERM_READ_WRITE_MEMORY) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                saveFile();
            } else {
                // The message follows setWallPaper only, so a denied share shows the "save image"
                // text.
                if (setWallPaper) {
                    GlobalVariables.alert(mContext, "Permission denied. Not able to set wallpaper");
                } else {
                    GlobalVariables.alert(mContext, "Permission denied. Not able to save image");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK shows a toast. A cancelled crop screen is silent.
        if (requestCode == REQ_SET_WALLPAPER && resultCode == Activity.RESULT_OK) {
            GlobalVariables.toastShort(mContext, "Wallpaper Set");
        }
    }

    private void saveFile() {
        // Asks the adapter for the bitmap of the visible page. A null bitmap is treated as not yet
        // loaded, and nothing is saved.
        Bitmap bmp = mAdapter.getCurrentImage(mViewPager.getCurrentItem());
        if (bmp != null) {
            new SaveImageToDisk().execute(bmp);
        } else {
            GlobalVariables.toastLong(mContext, "Image is not loaded yet, please wait for the image to load first");
        }
    }

    /**
     * Crops an oversized bitmap before setting it. For example, on a 1080x1920 screen a 1000x2400
     * image gets subtractHeightVal = (2400-1920)/2 = 240, so the crop starts at y=240 with height
     * 2400-240=2160. If either dimension equals the screen's, no branch matches and the bitmap is
     * used whole.
     */
    private void setWallPaperBeforeKitkat(Bitmap bmp) throws IOException {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screen_width = displayMetrics.widthPixels;
        int screen_height = displayMetrics.heightPixels;
        int image_width = bmp.getWidth();
        int image_height = bmp.getHeight();

        int subtractHeightVal = 0, subtractWidthVal = 0;
        if (image_height > screen_height && image_width < screen_width) {
            subtractHeightVal = (image_height - screen_height) / 2;
            bmp = Bitmap.createBitmap(bmp, 0, subtractHeightVal, image_width, image_height - subtractHeightVal);
        } else if (image_width > screen_width && image_height < screen_height) {
            subtractWidthVal = (image_width - screen_width) / 2;
            bmp = Bitmap.createBitmap(bmp, subtractWidthVal, 0, image_width - subtractWidthVal, image_height);
        } else if (image_height > screen_height && image_width > screen_width) {
            subtractHeightVal = (image_height - screen_height) / 2;
            subtractWidthVal = (image_width - screen_width) / 2;
            bmp = Bitmap.createBitmap(bmp, subtractWidthVal, subtractHeightVal, image_width - subtractWidthVal, image_height - subtractHeightVal);
        }

        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        // Suggests the manager's own current minimum size as the desired dimensions.
        wallpaperManager.suggestDesiredDimensions(wallpaperManager.getDesiredMinimumWidth(), wallpaperManager.getDesiredMinimumHeight());
        wallpaperManager.setBitmap(bmp);
    }

    /**
     * Fetches the next page of images for CAT_ID asynchronously. Retrofit delivers the callbacks
     * on the main thread, which setData needs because it changes the pager's adapter.
     */
    private void getAllImagesList(int offset) {
        ApiInterface apiService = ApiClient.getHttpClient().create(ApiInterface.class);
        Call<ImageItemResponse> call = apiService.getAllImageList(getIntent().getIntExtra("CAT_ID", 0), offset);
        call.enqueue(new Callback<ImageItemResponse>() {
            @Override
            public void onResponse(Call<ImageItemResponse> call, Response<ImageItemResponse> response) {
                // Only HTTP 200 counts as success. Other codes go to onFailure, which does
                // nothing, so the pager keeps only the images it already has.
                if (response.code() == 200) {
                    setData(response.body());
                } else {
                    onFailure(call, new IOException("Network Exception"));
                }
            }

            @Override
            public void onFailure(Call<ImageItemResponse> call, Throwable t) {

            }
        });
    }

    private void setData(ImageItemResponse response) {
        // A response whose status is false adds nothing.
        if (response.status) {
            for (ImageItem item : response.category_data) {
                mAdapter.addFragment(item);
            }
            // Without this call the pager would not see the pages appended by addFragment.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves the bitmap as a PNG off the UI thread. onPreExecute shows a blocking dialog and
     * onPostExecute acts on the result, both on the UI thread. As an inner class it reads the
     * activity's flags and actorName.
     */
    private class SaveImageToDisk extends AsyncTask<Bitmap, Void, Boolean> {
        private Bitmap capturedImage;
        private ProgressDialog progressDialog;

        /**
         * Set in doInBackground and read in onPostExecute for the share URI, the wallpaper URI and
         * the saved-path toast.
         */
        private File imageFile = null;

        @Override
        protected Boolean doInBackground(Bitmap... params) {
            boolean status = true;
            capturedImage = params[0];

            // Files go into a per-name folder under the external storage root.
            File pictureFileDir = new File(Environment.getExternalStorageDirectory()
                    + "/HD_ACTOR_IMAGES/" + actorName + "/");
            if (!pictureFileDir.exists()) {
                try {
                    // If mkdirs returns false, the file steps below are skipped and the task
                    // reports failure.
                    status = pictureFileDir.mkdirs();
                } catch (SecurityException e) {
                    e.printStackTrace();
                    status = false;
                }
            }

            if (status) {
                // Names each file by its millisecond timestamp. If the file already exists,
                // createNewFile is skipped and the file is overwritten.
                final String photoFileName = System.currentTimeMillis() + ".png";
                imageFile = new File(pictureFileDir.getAbsolutePath() + File.separator + photoFileName);
                if (!imageFile.exists()) {
                    try {
                        status = imageFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        status = false;
                    }
                }
            }

            if (status) {
                ByteArrayOutputStream streamBytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value has no effect. The image is compressed
                // into memory first and then written in one call.
                capturedImage.compress(Bitmap.CompressFormat.PNG, 100, streamBytes);
                // Try-with-resources closes the stream even when the write throws.
                try (FileOutputStream fo = new FileOutputStream(imageFile)) {
                    fo.write(streamBytes.toByteArray());
                } catch (IOException e) {
                    status = false;
                    e.printStackTrace();
                }
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);

            // Dismissed first, so the dialog closes on both success and failure.
            progressDialog.dismiss();

            if (!saved) {
                // Share is checked before wallpaper, matching how the flags are set, where at most
                // one of them is true.
                if (shareImage)
                    GlobalVariables.toastShort(mContext, "Unable to share image, please try again");
                else if (setWallPaper)
                    GlobalVariables.toastShort(mContext, "Unable to set wallpaper, please try again");
                else
                    GlobalVariables.toastShort(mContext, "Unable to save image, please try again");
            } else {
                if (shareImage) {
                    Uri imageUri;
                    // On API 19 and above, the file is exposed through a FileProvider content URI.
                    // The authority string must match a provider declared with that authority.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        imageUri = FileProvider.getUriForFile(mContext, "com.hotactressphoto.provider", imageFile);
                    } else {
                        imageUri = Uri.fromFile(imageFile);
                    }

                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    sharingIntent.setType("image/png");
                    startActivity(Intent.createChooser(sharingIntent, "Share Image"));
                } else if (setWallPaper) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        Uri imageUri = FileProvider.getUriForFile(mContext, "com.hotactressphoto.provider", imageFile);
                        // The system crop-and-set screen, from API 19, crops the image itself. Its
                        // result returns to onActivityResult under REQ_SET_WALLPAPER.
                        Intent intent = new Intent(WallpaperManager.getInstance(getApplicationContext()).getCropAndSetWallpaperIntent(imageUri));
                        startActivityForResult(intent, REQ_SET_WALLPAPER);
                    } else {
                        try {
                            // Below API 19, the in-memory bitmap is cropped and set directly
                            // instead of reading back the saved file.
                            setWallPaperBeforeKitkat(capturedImage);
                        } catch (IOException e) {
                            e.printStackTrace();
                            GlobalVariables.toastShort(mContext, "Unable to set wallpaper, please try again");
                        }
                    }
                } else {
                    GlobalVariables.toastLong(mContext, "Image saved to location: " + imageFile.getPath());
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(mContext);
            // Share uses the plain "Saving Image..." message because only setWallPaper is checked.
            if (setWallPaper)
                progressDialog.setMessage("Saving and setting wallpaper...");
            else
                progressDialog.setMessage("Saving Image...");
            // Not cancelable, so the user cannot dismiss the dialog while the file is still being
            // written.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }

    /**
     * Loads the banner ad once at creation.
     */
    private void LoadBannerAd() {
        final AdView mAdView = findViewById(R.id.show_image_adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Retries only on network errors. Any other error leaves the banner empty.
                if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdView.loadAd(adRequest);
                }
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
}
