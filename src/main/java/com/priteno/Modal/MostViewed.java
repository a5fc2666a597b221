package com.priteno.Modal;

/**
 * Dashboard's most viewed category: id and name open its grid, and image_url shows it.
 */
public class MostViewed {
    public int id;
    public String cat_name;
    public String image_url;
}
