package com.priteno.Modal;

/**
 * A single movie poster address from the dashboard's movieList.
 */
public class Movie {
    public String movie_poster_url;
}
