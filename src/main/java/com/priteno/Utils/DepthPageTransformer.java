/*
 * ViewPager page transformer. position is the page's offset from the center in page widths: 0 is
 * centered, -1 is a page to the left and 1 a page to the right.
 */
package com.priteno.Utils;

import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Depth animation: a page leaving to the left slides as usual; a page leaving to the right stays in
 * place, fading and shrinking as if it fell back, and the next page slides over it.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= 0 || position >= 1) {
            // Off screen, or moving to the left: the plain slide.
            page.setAlpha(position <= -1 || position >= 1 ? 0 : 1);
            page.setTranslationX(0);
            page.setScaleX(1);
            page.setScaleY(1);
        } else {
            // Cancels the slide so the page stays, and fades and shrinks it with the distance.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            // At 0.5, alpha is 0.5, translation is minus half the width and scale is 0.75 + 0.25 ×
            // 0.5 = 0.875.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
