package cece.com.bannerlib.transformer;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Shrinks the pages beside the current one, for padded banners where the neighbours show in the
 * side gaps: the current page is full size, a page one step away is MIN_SCALE high.
 */
public class ScalePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // ViewPager measures position from its left edge, padding included, so with side padding
        // the centred page is not at 0: shift it back by the padding.
        if (page.getParent() instanceof ViewPager) {
            ViewPager pager = (ViewPager) page.getParent();
            int clientWidth = pager.getMeasuredWidth() - pager.getPaddingLeft() - pager.getPaddingRight();
            if (clientWidth > 0) {
                position -= (float) pager.getPaddingLeft() / clientWidth;
            }
        }
        float offset = Math.min(1f, Math.abs(position));
        float scale = 1f - offset * (1f - MIN_SCALE);
        page.setScaleY(scale);
    }
}
