/*
 * Retrofit service for the app's server. Each method names a path relative to ApiClient.BASE_URL
 * and returns a Call for the caller to enqueue, and Gson turns the body into the reply type.
 */
package com.priteno.Webservices;

import com.priteno.Modal.CategoryResponse;
import com.priteno.Modal.DashApiResponse;
import com.priteno.Modal.ImageItemResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiInterface {
    /** One page of categories from the offset. */
    @GET("categories")
    Call<CategoryResponse> getCategories(@Query("offset") int offset);

    /**
     * Every section of the dashboard in one reply.
     */
    @GET("dashboard")
    Call<DashApiResponse> getDashData();

    /**
     * Same reply shape as the category lists.
     */
    @GET("notifications")
    Call<CategoryResponse> getNotifications();

    /** One page of a category's images for its grid. */
    @GET("images")
    Call<ImageItemResponse> getImageList(@Query("cat_id") int catId, @Query("offset") int offset);

    /** The category's images after the offset for the viewer; a null entry is an ad page. */
    @GET("all_images")
    Call<ImageItemResponse> getAllImageList(@Query("cat_id") int catId, @Query("offset") int offset);

    /** Categories whose name contains the query. */
    @GET("search")
    Call<CategoryResponse> searchCategories(@Query("query") String query);
}
