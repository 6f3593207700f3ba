/*
 * Keeps the preview dialog's page counter and current index in step with the pager, and forwards
 * each newly selected page to the builder's optional callback.
 */
package com.dradator.shopcore.view;

import androidx.viewpager.widget.ViewPager;

public final class PageIndicatorListener implements ViewPager.OnPageChangeListener {
    public final VideoAndPicsDialog dialog;
    public PageIndicatorListener(VideoAndPicsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //do nothing
    }

    @Override
    public final void onPageSelected(int position) {
        dialog.currentIndex = position;
        // Shows a one-based position over the adapter's page count, so the second of five pages
        // reads 2/5.
        dialog.indicatorView.setText(String.format("%d/%d", position + 1, dialog.adapter.getCount()));
        if (dialog.galleryBuilder.pageChangeCallback != null) {
            dialog.galleryBuilder.pageChangeCallback.onPageSelected(dialog.currentIndex);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        //do nothing
    }
}
