/*
 * Tests HomePage end to end against AppTest's server. It covers the bottom tabs, paging of the
 * home grid, reload after failures, recreation, the dashboard, search, notifications, opening a
 * category's image grid over the tabs, back navigation and the rate-us prompt. Helpers build
 * category JSON, select tabs, wait for lists, and report which reload button and tab fragments are
 * showing. Each test sets its replies before the screen that asks for them is shown.
 */
package com.priteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priteno.Activities.HomePage;
import com.priteno.Fragments.ActorImageListFragment;
import com.priteno.Fragments.HomePageListingFragment;
import com.priteno.Utils.SharedPref_Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomePageTest extends AppTest {
    /**
     * Replaced by each start() and recreate(), so views must be looked up again afterwards.
     */
    private HomePage activity;

    /** Categories from..from+count-1, named "Cat N", as a reply's list. */
    static String categories(String image, int from, int count) {
        // Example: categories(url, 4, 2) gives ids 4 and 5, named Cat 4 and Cat 5, with
        // cat_post_time values 4 hours ago and 5 hours ago.
        StringBuilder json = new StringBuilder("[");
        for (int i = from; i < from + count; i++)
            json.append(i > from ? "," : "").append("{\"id\":").append(i).append(",\"cat_name\":\"Cat ").append(i)
                    .append("\",\"image_url\":\"").append(image).append("\",\"cat_post_time\":\"").append(i).append(" hours ago\"}");
        return json.append("]").toString();
    }

    private String reply(int from, int count) {
        // A status true reply whose category images all point at this server's img.png.
        return "{\"status\":true,\"category\":" + categories(img(), from, count) + "}";
    }

    private void start() {
        // setupActivity takes the activity through create, start and resume and makes it visible,
        // so its first requests are sent.
        activity = Robolectric.setupActivity(HomePage.class);
    }

    /**
     * Selecting the item runs the same listener as a tap on the bottom bar.
     */
    private void tab(int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.home_navigation)).setSelectedItemId(itemId);
    }

    private RecyclerView list(int id) throws InterruptedException {
        // Waits because a tab's fragment creates its view only after its transaction runs.
        waitFor(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    private View visibleReload() {
        // A fragment counts only if it is visible and its reload holder is VISIBLE, so a hidden
        // tab's button is ignored; null when none shows.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.isVisible() && fragment.getView().findViewById(R.id.btn_reload_holder).getVisibility() == View.VISIBLE)
                return fragment.getView().findViewById(R.id.btn_reload);
        return null;
    }

    /** The tabs' fragments in the order they were added, the shown one starred. */
    private String tabs() {
        StringBuilder names = new StringBuilder();
        // Only fragments in home_fragment_container count, so a category grid over
        // android.R.id.content is left out; HomePageListingFragment NotificationFragment* means
        // two tabs were added and notifications is shown.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment.getId() == R.id.home_fragment_container)
                names.append(fragment.getClass().getSimpleName()).append(fragment.isVisible() ? "* " : " ");
        return names.toString().trim();
    }

    /** Waits for the category grid that a tap opened, and gives its arguments. */
    private String openedCategory() throws InterruptedException {
        // A category grid is placed in android.R.id.content, above the tabs.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ActorImageListFragment);
        Fragment grid = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Example: the most viewed tap in the dashboard test gives 7 Popular One.
        return grid.getArguments().getInt("CAT_ID") + " " + grid.getArguments().getString("CAT_NAME");
    }

    @Test
    public void startsOnHomeTabWithTheServersCategoriesAndBackLeaves() throws Exception {
        // Three categories, ids 1 to 3.
        replies.put("categories", reply(1, 3));
        start();
        RecyclerView grid = list(R.id.home_category_grid);
        // Waiting for child views as well means the cells are bound before their text is read.
        waitFor(() -> grid.getAdapter().getItemCount() == 3 && grid.getChildCount() == 3);
        assertEquals(R.id.navigation_home, ((BottomNavigationView) activity.findViewById(R.id.home_navigation)).getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(HomePageListingFragment.class.getName()).isVisible());
        // Position 1 holds the second category from the reply.
        assertEquals("Cat 2", ((TextView) grid.getChildAt(1).findViewById(R.id.custom_category_name)).getText().toString());
        // The first page is requested from offset 0.
        assertEquals("/categories?offset=0", requests.get(0));
        assertNull(visibleReload());
        // Back on the home tab, with nothing open, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scrollingToTheEndAsksForTheNextPageWithPlaceholdersWhileItLoads() throws Exception {
        replies.put("categories", reply(1, 9));
        start();
        RecyclerView grid = list(R.id.home_category_grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
        // The second page's reply is set before the scroll that asks for it.
        replies.put("categories", reply(10, 4));
        // Scrolling far past the end reaches the last row, which asks for the next page.
        grid.scrollBy(0, 10000);
        // Nine categories: one placeholder fills the open cell of the last row.
        waitFor(() -> grid.getAdapter().getItemCount() == 10);
        // Type 1 at index 9 is the placeholder after the nine categories.
        assertEquals(1, grid.getAdapter().getItemViewType(9));
        // The placeholder goes and four categories arrive: 9 + 4 = 13.
        waitFor(() -> grid.getAdapter().getItemCount() == 13);
        // The offset equals the number of categories already loaded.
        assertEquals("/categories?offset=9", requests.get(1));
        // Index 12, the last, is a category of type 2, so no placeholder remains.
        assertEquals(2, grid.getAdapter().getItemViewType(12));
    }

    @Test
    public void aReplyWithStatusFalseShowsTheServersMessage() throws Exception {
        replies.put("categories", "{\"status\":false,\"message\":\"No categories today\"}");
        start();
        // A status false reply shows its message as a toast.
        waitFor(() -> "No categories today".equals(ShadowToast.getTextOfLatestToast()));
        // The grid keeps nothing, not even a placeholder.
        assertEquals(0, list(R.id.home_category_grid).getAdapter().getItemCount());
    }

    @Test
    public void aFirstLoadRefusedAtLaunchShowsTheReloadButtonAndARetryFillsTheGrid() throws Exception {
        // With the server down every connection is refused, so the first load fails at once.
        server.shutdown();
        start();
        waitFor(() -> visibleReload() != null);
        // A refused connection shows the slow-network text.
        assertEquals(activity.getString(R.string.error_internet_slow), ShadowToast.getTextOfLatestToast());
        replies.put("categories", reply(1, 2));
        // Same port as before, so the app's saved BASE_URL reaches the new server.
        restartServer();
        visibleReload().performClick();
        RecyclerView grid = list(R.id.home_category_grid);
        // Type 2 at index 1 shows that the reply's rows replaced any placeholder.
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.getAdapter().getItemViewType(1) == 2);
        assertNull(visibleReload());
    }

    @Test
    public void aRecreationKeepsTheShownTabAndTheOpenCategoryOnceEachWhileTheServerRefuses() throws Exception {
        // The controller is kept so the same activity can be recreated twice.
        ActivityController<HomePage> controller = Robolectric.buildActivity(HomePage.class).setup();
        activity = controller.get();
        tab(R.id.navigation_notifications);
        // There is no notifications reply, so the server answers 500 and the tab shows its reload
        // button.
        waitFor(() -> visibleReload() != null);
        // Refused at once, so the restored lists' first loads fail before the window is attached.
        server.shutdown();
        activity = controller.recreate().get();
        waitFor(() -> visibleReload() != null);
        // Exactly the two added tab fragments come back, with notifications still shown.
        assertEquals("HomePageListingFragment NotificationFragment*", tabs());
        assertEquals(R.id.navigation_notifications, ((BottomNavigationView) activity.findViewById(R.id.home_navigation)).getSelectedItemId());

        // Called directly, as the adapters call it on their host.
        activity.Category_Click(3, "Asha Verma");
        openedCategory();
        // Toasts are counted before the recreation, so only the new failures are counted.
        int toasts = ShadowToast.shownToastCount();
        activity = controller.recreate().get();
        // The restored home, notifications and category lists each fail.
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 3);
        // The grid's CAT_ID and CAT_NAME arguments survive recreation.
        assertEquals("3 Asha Verma", openedCategory());
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) == null);
        // Back removes only the grid and leaves the tabs as they were.
        assertEquals("HomePageListingFragment NotificationFragment*", tabs());
    }

    @Test
    public void theDashboardShowsItsPartsAndOpensTheMostViewedAndRecentCategories() throws Exception {
        // Two recent categories, one most viewed, two movie posters and one birthday.
        replies.put("dashboard", "{\"status\":true,\"apidata\":{\"category\":" + categories(img(), 1, 2)
                + ",\"most_viewed\":[{\"id\":7,\"cat_name\":\"Popular One\",\"image_url\":\"" + img() + "\"}]"
                + ",\"movieList\":[{\"movie_poster_url\":\"" + img() + "\"},{\"movie_poster_url\":\"" + img() + "\"}]"
                + ",\"birthdayList\":[{\"imageUrl\":\"" + img() + "\"}]}}");
        start();
        tab(R.id.navigation_dashboard);
        waitFor(() -> activity.findViewById(R.id.dashboard_content_holder) != null
                && activity.findViewById(R.id.dashboard_content_holder).getVisibility() == View.VISIBLE);
        ViewPager recent = activity.findViewById(R.id.dashboard_recent_pager);
        ViewPager movies = activity.findViewById(R.id.dashboard_movies_pager);
        // Child views mean the recent pager has built at least its first page.
        waitFor(() -> recent.getAdapter() != null && movies.getAdapter() != null && recent.getChildCount() > 0);
        assertEquals(2, recent.getAdapter().getCount());
        assertEquals(2, movies.getAdapter().getCount());
        // One birthday fills the first birthday image, hides the second, and hides the no-birthday
        // view.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dashboard_bdy_image1).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_bdy_image2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_no_bdy).getVisibility());

        // The most viewed view opens its category by id and name.
        activity.findViewById(R.id.dashboard_most_viewed).performClick();
        assertEquals("7 Popular One", openedCategory());
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) == null);
        // The first recent page opens category 1.
        recent.getChildAt(0).performClick();
        assertEquals("1 Cat 1", openedCategory());
    }

    @Test
    public void aFailedOrRefusedDashboardShowsReloadAndWithoutBirthdaysTheNoBirthdayView() throws Exception {
        // No dashboard reply is set, so the first load gets 500.
        start();
        tab(R.id.navigation_dashboard);
        waitFor(() -> visibleReload() != null);
        replies.put("dashboard", "{\"status\":false,\"message\":\"Dashboard closed\"}");
        visibleReload().performClick();
        waitFor(() -> "Dashboard closed".equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar is hidden after a status false reply.
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_progressbar).getVisibility());
        // status true with an empty birthday list and no other lists.
        replies.put("dashboard", "{\"status\":true,\"apidata\":{\"birthdayList\":[]}}");
        visibleReload().performClick();
        waitFor(() -> activity.findViewById(R.id.dashboard_no_bdy).getVisibility() == View.VISIBLE);
        // With no birthdays, the second holder stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.dashboard_bdy_holder2).getVisibility());
        assertNull(visibleReload());
    }

    @Test
    public void searchListsTheMatchesAfterALoadingRowAndARowOpensItsCategory() throws Exception {
        replies.put("search", reply(4, 2));
        start();
        tab(R.id.navigation_search);
        RecyclerView results = list(R.id.search_list);
        EditText box = activity.findViewById(R.id.search_box);
        box.setText("cat");
        // setText runs afterTextChanged at once, so the loading row of type 0 is there before the
        // reply.
        assertEquals(0, results.getAdapter().getItemViewType(0));
        // The reply for ids 4 and 5 gives two rows.
        waitFor(() -> results.getAdapter().getItemCount() == 2 && results.getChildCount() == 2);
        assertTrue(requests.contains("/search?query=cat"));
        // Row 1 holds the second match.
        assertEquals("Cat 5", ((TextView) results.getChildAt(1).findViewById(R.id.custom_search_cat_name)).getText().toString());
        results.getChildAt(1).performClick();
        // The tap opens category 5 by id and name.
        assertEquals("5 Cat 5", openedCategory());

        int sent = requests.size();
        // A single space trims to an empty query, so the list clears and no request is sent.
        box.setText(" ");
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(sent, requests.size());
    }

    @Test
    public void notificationsShowReloadOnFailureThenListEachRowThatOpensItsCategoryOrNoneForNoList() throws Exception {
        start();
        tab(R.id.navigation_notifications);
        // No notifications reply yet, so the first load fails with 500.
        waitFor(() -> visibleReload() != null);
        replies.put("notifications", reply(1, 2));
        visibleReload().performClick();
        RecyclerView rows = list(R.id.notification_list);
        waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() == 2);
        // Row 1's posting time is the cat_post_time of category 2.
        assertEquals("2 hours ago", ((TextView) rows.getChildAt(1).findViewById(R.id.custom_notification_posting_time)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals("1 Cat 1", openedCategory());

        // status true without a category key, so Gson leaves the list null.
        replies.put("notifications", "{\"status\":true}");
        // A new activity, so the notifications tab loads from scratch.
        start();
        tab(R.id.navigation_notifications);
        RecyclerView none = list(R.id.notification_list);
        // The loading row appears first, then goes with nothing added.
        waitFor(() -> none.getAdapter().getItemCount() == 1);
        waitFor(() -> none.getAdapter().getItemCount() == 0);
        assertNull(visibleReload());
    }

    @Test
    public void aTappedCategoryOpensItsImageGridAndBackReturnsToTheTabs() throws Exception {
        replies.put("categories", reply(1, 2));
        // Three images for category 2's grid.
        replies.put("images", "{\"status\":true,\"category_data\":[{\"image_url\":\"" + img() + "\"},{\"image_url\":\"" + img() + "\"},{\"image_url\":\"" + img() + "\"}]}");
        start();
        RecyclerView grid = list(R.id.home_category_grid);
        waitFor(() -> grid.getChildCount() == 2 && grid.getAdapter().getItemViewType(1) == 2);
        grid.getChildAt(1).performClick();
        assertEquals("2 Cat 2", openedCategory());
        RecyclerView images = list(R.id.actor_image_grid);
        // Type 1 at index 2 is an image cell in Actor_Image_Adapter, not a placeholder.
        waitFor(() -> images.getAdapter().getItemCount() == 3 && images.getAdapter().getItemViewType(2) == 1);
        // The grid's first page asks for the tapped category from offset 0.
        assertTrue(requests.contains("/images?cat_id=2&offset=0"));

        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) == null);
        // Back closed the grid but kept the activity.
        assertFalse(activity.isFinishing());

        // Left before its first page fails.
        replies.remove("images");
        grid.getChildAt(0).performClick();
        openedCategory();
        // The request has been sent, and its 500 reply is still held back by the 400 ms delay.
        waitFor(() -> requests.contains("/images?cat_id=1&offset=0"));
        // Back closes the grid before the failure arrives.
        activity.onBackPressed();
        long failed = System.currentTimeMillis() + 1000;
        // One second covers the delayed 500, so its failure is handled after the grid is gone.
        waitFor(() -> System.currentTimeMillis() > failed);
        // Only the home tab is left, so back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnknownCategoryShowsTheServersMessage() throws Exception {
        replies.put("images", "{\"status\":false,\"message\":\"No such category\"}");
        start();
        // The unknown id 99 is sent as if a category had been tapped.
        activity.Category_Click(99, "Nobody");
        waitFor(() -> "No such category".equals(ShadowToast.getTextOfLatestToast()));
        // The image grid stays empty.
        assertEquals(0, list(R.id.actor_image_grid).getAdapter().getItemCount());
    }

    @Test
    public void backOnAnotherTabReturnsHome() throws Exception {
        start();
        tab(R.id.navigation_notifications);
        // Back on a tab other than home switches to home instead of leaving.
        activity.onBackPressed();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(HomePageListingFragment.class.getName()).isVisible());
        assertEquals(R.id.navigation_home, ((BottomNavigationView) activity.findViewById(R.id.home_navigation)).getSelectedItemId());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theFirstLaunchRecordsTheTimeAndOneFiveDaysLaterAsksForARating() throws Exception {
        start();
        SharedPref_Helper pref = new SharedPref_Helper(activity);
        // The first launch stores a time, so no prompt shows yet.
        assertTrue(pref.getLastRateUsDialogShownTime() > 0);
        assertNull(ShadowDialog.getLatestDialog());

        // 5 × 24 × 60 × 60 × 1000 = 432,000,000 ms, so the stored time is five days ago.
        pref.setLastRateUsDialogShownTime(System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000);
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // OK closes the dialog and starts an activity whose data names this package.
        dialog.findViewById(R.id.rate_us_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        start();
        dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and starts nothing.
        dialog.findViewById(R.id.rate_us_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
