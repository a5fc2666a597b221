/*
 * Gson fills each public field from the JSON key of the same name.
 */
package com.priteno.Modal;

/**
 * A category as the server sends it. item_type is set by the app: 1 placeholder, 2 category.
 */
public class Category {
    public int id;
    public String cat_name;
    public String image_url;
    public String cat_post_time;
    public int item_type;
}
