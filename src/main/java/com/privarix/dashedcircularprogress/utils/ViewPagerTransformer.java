package com.privarix.dashedcircularprogress.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager 切换变换
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {

    /**
     * Apply a property transformation to the given page.
     *
     * @param page     Apply the transformation to this page
     * @param position Position of page relative to the current front-and-center
     *                 position of the pager. 0 is front and center. 1 is one full
     *                 page position to the right, and -1 is one page position to the left.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View page, float position) {
        // Subtracts the pager's right padding as a fraction of page width. For example, padding
        // 100 on width 400 shifts the position by 0.25.
        float actualPosition = position - (float) ((ViewPager) page.getParent()).getPaddingRight() / page.getWidth();
        // Pages a full page or more away are hidden and their offset is reset.
        if (actualPosition <= -1.0F || actualPosition >= 1.0F) {
            page.setAlpha(0.0F);
            page.setTranslationX(0.0F);
        } else if (actualPosition < 0.0001F && actualPosition > -0.0001F) {
            page.setAlpha(1.0F);
            page.setTranslationX(0.0F);
        } else if (actualPosition <= 0.0F || actualPosition <= 1.0F) {
            float pageWidthTransitionPosition = -(float) ((ViewPager) page.getParent()).getPageMargin() / (float) page.getWidth();
            // A page margin widens the divisor so the fade is slightly slower. For example, margin
            // 40 on width 400 gives a divisor of 1.1.
            float scaleFactor = actualPosition / (1.0F - pageWidthTransitionPosition);
            float viewAlpha;
            if (scaleFactor <= 0.0F) {
                viewAlpha = 1.0F + scaleFactor;
            } else {
                viewAlpha = 1.0F - scaleFactor;
            }
            page.setAlpha(viewAlpha);
            // Shifts the page against the swipe by two thirds of its offset. For example, position
            // 0.5 on width 300 moves it by -100.
            page.setTranslationX(-actualPosition * (page.getWidth() / 1.5F));
        }
    }
}
