/*
 * A ViewPager with only the constructor that layout inflation calls, which takes the XML
 * attributes.
 */
package com.priteno.Utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The viewer's pager (activity_show_image). */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
