/*
 * Only touch interception is guarded; onTouchEvent and all other ViewPager behavior stay as in the
 * base class.
 */
package com.evdatra.hydra.buyer.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 承载可缩放PhotoView的ViewPager:多点缩放时ViewPager可能抛出
 * IllegalArgumentException(pointerIndex out of range),这里忽略该次拦截
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not take over this event, so the child view
            // keeps receiving it. Other exception types still propagate.
            return false;
        }
    }
}
