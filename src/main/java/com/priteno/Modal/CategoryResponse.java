/*
 * Category list reply; when status is false, message explains why.
 */
package com.priteno.Modal;

import java.util.List;

public class CategoryResponse {
    public boolean status;
    public String message;
    public List<Category> category;
}
