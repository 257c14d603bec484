/*
 * Scales and fades each ViewPager page linearly with its distance from the centre. Beyond one page
 * width the distance is clamped, so those pages stay at the minimum size and alpha.
 */
package uz.sapphire.assorty.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they slide away from the centre of the pager.
 */
public class ZoomTransformation implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // 0 for the centred page, 1 for a page a whole width away or further.
        float distance = Math.min(Math.abs(position), 1);
        // Example: at position 0.5 the scale is 1 - 0.15 × 0.5 = 0.925 and the alpha is 1 - 0.5 ×
        // 0.5 = 0.75.
        float scale = 1 - (1 - MIN_SCALE) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - (1 - MIN_ALPHA) * distance);
    }
}
