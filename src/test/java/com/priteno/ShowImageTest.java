/*
 * Drives the full-screen image viewer under Robolectric. Each test opens a category from HomePage,
 * taps its second grid cell, builds ShowImage from the intent that tap started, then picks
 * download, wallpaper or share from the floating menu. openViewer must run first, since it sets
 * viewer and pager, which every other helper reads. waitForImage holds an action until the tapped
 * page has its bitmap, and savedFile or sharedUri then wait for the toast or chooser intent the
 * action ends with. Write permission is granted before any action meant to succeed; without it the
 * viewer asks for it instead.
 */
package com.priteno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.priteno.Activities.HomePage;
import com.priteno.Activities.ShowImage;
import com.priteno.Adapters.ImageViewerAdapter;
import com.priteno.Fragments.AdViewFragment;
import com.priteno.Utils.CustomViewPager;
import com.priteno.Utils.SharedPref_Helper;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ShowImageTest extends AppTest {
    /**
     * Both stay null until openViewer runs, so no helper may be called before it.
     */
    private ShowImage viewer;
    private CustomViewPager pager;

    /** Opens the category "Asha Verma" (id 3) and taps its second image, whose address is given. */
    private void openViewer(String secondImage) throws Exception {
        // The middle of the three images is the tapped one, so a test can give just that page an
        // address of its own.
        replies.put("images", "{\"status\":true,\"category_data\":[{\"image_url\":\"" + img() + "\"},{\"image_url\":\""
                + secondImage + "\"},{\"image_url\":\"" + img() + "\"}]}");
        // The first test expects five pages in all from the three images above and this reply, the
        // last of them an ad page.
        replies.put("all_images", "{\"status\":true,\"category_data\":[{\"image_url\":\"" + img() + "\"},null]}");
        HomePage home = Robolectric.setupActivity(HomePage.class);
        // Id 3 shows up as cat_id=3 in the follow-up request, and the name becomes the folder the
        // viewer saves into.
        home.Category_Click(3, "Asha Verma");
        waitFor(() -> home.findViewById(R.id.actor_image_grid) != null);
        RecyclerView grid = home.findViewById(R.id.actor_image_grid);
        // Tapping child 1 before item 1 reaches view type 1 would click a cell of some other type
        // and start nothing.
        waitFor(() -> grid.getChildCount() == 3 && grid.getAdapter().getItemViewType(1) == 1);
        grid.getChildAt(1).performClick();
        // getNextStartedActivity also removes the intent from the queue, so the viewer gets
        // exactly what HomePage passed for that tap.
        viewer = Robolectric.buildActivity(ShowImage.class, shadowOf(home).getNextStartedActivity()).setup().get();
        pager = viewer.findViewById(R.id.show_image_pager2);
    }

    private void waitForImage() throws InterruptedException {
        // Page 1 is the tapped image; an action taken while this is still null gets the "not
        // loaded yet" toast instead.
        waitFor(() -> ((ImageViewerAdapter) pager.getAdapter()).getCurrentImage(1) != null);
    }

    /** Picks an action of the floating menu, as a user's tap would. */
    private void pick(int actionId) {
        ((ViewGroup) viewer.findViewById(R.id.show_image_fab_menu)).getChildAt(0).performClick();
        // The FabSpeedDial's first child opens a PopupMenu, and this fetches the one just shown.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calling the popup's listener directly takes the same path as a tap on the item; an id
        // missing from the menu would pass null.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(actionId));
    }

    private void grant() {
        // The grant is made on the application, so the viewer's own permission check sees it.
        shadowOf(viewer.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null means no dialog has been shown yet; otherwise the text comes from the standard
        // message view that an AlertDialog message fills.
        return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits for the saved file's toast, and checks the file is a PNG in the category's folder. */
    private File savedFile() throws Exception {
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Image saved to location: "));
        // The file path is whatever follows the prefix, e.g. ".../HD_ACTOR_IMAGES/Asha
        // Verma/x.png".
        File file = new File(ShadowToast.getTextOfLatestToast().substring("Image saved to location: ".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "HD_ACTOR_IMAGES/Asha Verma"), file.getParentFile());
        byte[] header = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(header);
        }
        // A PNG file starts with the byte 0x89 followed by the letters PNG.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, header);
        return file;
    }

    private Uri sharedUri() throws InterruptedException {
        // Peek leaves the intent queued, so the next line can still take it.
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real send intent in EXTRA_INTENT, as Intent.createChooser builds
        // it.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void theViewerOpensAtTheTappedImageAppendsTheServersPagesAndHidesTheMenuOnAnAdPage() throws Exception {
        openViewer(img());
        waitFor(() -> pager.getAdapter().getCount() == 5);
        // The pager opens on index 1, the tapped image, not on the first page.
        assertEquals(1, pager.getCurrentItem());
        // The next-page request starts at offset 3 because three images are already in the list.
        assertTrue(requests.contains("/all_images?cat_id=3&offset=3"));
        View fab = viewer.findViewById(R.id.show_image_fab_menu);
        assertEquals(View.VISIBLE, fab.getVisibility());
        assertTrue(((ImageViewerAdapter) pager.getAdapter()).getItem(4) instanceof AdViewFragment);
        // Passing false changes page at once, so the menu's visibility follows without a scroll
        // animation.
        pager.setCurrentItem(4, false);
        waitFor(() -> fab.getVisibility() == View.GONE);
        pager.setCurrentItem(3, false);
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
    }

    @Test
    public void downloadSavesThePageAsPngInTheCategorysFolder() throws Exception {
        openViewer(img());
        grant();
        waitForImage();
        pick(R.id.action_download_image);
        assertTrue(savedFile().length() > 0);
    }

    @Test
    public void downloadRefusedOrBeforeTheImageLoadsSaysSo() throws Exception {
        // The tapped page gets an address of its own, which the test below expects never to load.
        openViewer(server.url("/missing.png").toString());
        pick(R.id.action_download_image);
        // With no permission yet, the action only asks for it, using request code 1.
        assertEquals(1, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // Robolectric shows no permission prompt, so the test delivers the refusal itself.
        viewer.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied. Not able to save image", dialogMessage());

        grant();
        // Once the image has been requested but not loaded, a permitted download must stop at the
        // toast.
        waitFor(() -> requests.contains("/missing.png"));
        pick(R.id.action_download_image);
        assertEquals("Image is not loaded yet, please wait for the image to load first", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsWallpaperHandsTheSavedFileToTheCropScreen() throws Exception {
        openViewer(img());
        // The host's crop-and-set screen.
        ComponentName crop = new ComponentName(viewer.getString(viewer.getResources().getIdentifier("config_wallpaperCropperPackage", "string", "android")), "Crop");
        shadowOf(viewer.getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER);
        // The filter only matches content URIs, like the one the provider hands out.
        filter.addDataScheme("content");
        shadowOf(viewer.getPackageManager()).addIntentFilterForActivity(crop, filter);
        grant();
        waitForImage();
        pick(R.id.action_set_wallpaper);
        waitFor(() -> shadowOf(viewer).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER, intent.getAction());
        assertEquals("com.hotactressphoto.provider", intent.getData().getAuthority());
        // Sending RESULT_OK back, as the crop screen would, is what makes the viewer show the
        // toast.
        shadowOf(viewer).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("Wallpaper Set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsTheSavedFilesContentUriToTheChooser() throws Exception {
        openViewer(img());
        grant();
        waitForImage();
        pick(R.id.action_share_image);
        Uri uri = sharedUri();
        assertEquals("com.hotactressphoto.provider", uri.getAuthority());
        assertTrue(uri.getPath().contains("HD_ACTOR_IMAGES/Asha Verma/"));
    }

    @Test
    public void afterFiveActionsTheNextWaitsForAFullRewardedVideoWhenOneIsLoaded() throws Exception {
        openViewer(img());
        grant();
        waitForImage();
        SharedPref_Helper counter = new SharedPref_Helper(viewer);
        // Five increments bring the stored count to 5, the point at which the next action calls
        // for a video.
        for (int i = 0; i < 5; i++)
            counter.setDownloadCount();
        // No ad loaded: the action goes on at once.
        pick(R.id.action_download_image);
        savedFile();
        // With no ad loaded, the action ran at once and the count went back from 5 to 1.
        assertEquals(1, counter.getDownloadCount());

        // Four more bring it to 5 again.
        for (int i = 1; i < 5; i++)
            counter.setDownloadCount();
        // Clearing toasts lets the null check after the second pick show that the action is being
        // held.
        ShadowToast.reset();
        // This calls the viewer's onRewardedVideoAdLoaded, because the viewer registered as the
        // ad's listener.
        MobileAds.getRewardedVideoAdInstance(viewer).markLoaded();
        pick(R.id.action_share_image);
        // Closed early: the alert, and nothing saved.
        viewer.onRewardedVideoAdClosed();
        assertEquals("Before completing this action you need to watch complete video. After that you will get access to 5 images", dialogMessage());
        assertNull(shadowOf(viewer).peekNextStartedActivity());
        // The count stays at 5, so the next action asks for a video again.
        assertEquals(5, counter.getDownloadCount());

        // show() cleared the loaded flag, so the ad must be marked loaded again.
        MobileAds.getRewardedVideoAdInstance(viewer).markLoaded();
        pick(R.id.action_share_image);
        assertNull(ShadowToast.getTextOfLatestToast());
        viewer.onRewarded(new RewardItem() {
        });
        viewer.onRewardedVideoAdClosed();
        assertEquals("com.hotactressphoto.provider", sharedUri().getAuthority());
        // After a full video the held share goes on, and the count resets to 1.
        assertEquals(1, counter.getDownloadCount());
    }
}
