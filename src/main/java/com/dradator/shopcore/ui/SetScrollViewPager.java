/*
 * A ViewPager whose swipe paging stays off until setCanScroll(true) is called, and whose
 * single-argument page changes never animate.
 */
package com.dradator.shopcore.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

/**
 * 设置是否禁止左右滚动的ViewPager.
 */
public class SetScrollViewPager extends ViewPager {

    public boolean canScroll = false;

    public SetScrollViewPager(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false in both touch methods leaves touches to the child pages instead of
        // turning them into swipes.
        if (!canScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setCurrentItem(int item) {
        // Jumps straight to the page without the smooth-scroll animation.
        super.setCurrentItem(item, false);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
