package com.priteno.Modal;

import java.util.List;

/**
 * Reply holding one category's images, with status and message as elsewhere.
 */
public class ImageItemResponse {
    public boolean status;
    public String message;
    /** A null entry stands for an ad page in the viewer. */
    public List<ImageItem> category_data;
}
