/*
 * Lays its children out as full-width pages in a row and moves between them by scrolling its own
 * content. A drag either starts on the pager or is taken from a page by onInterceptTouchEvent.
 * onTouchEvent moves the content with the finger and, on release, picks a page by fling speed or
 * by position. snapToScreen then starts a Scroller animation that computeScroll plays out frame by
 * frame. mCurScreen is the chosen page, shared by layout, touch handling and the bound
 * PageControlView.
 */
package com.brimetia.mms.ui.emojikeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages side by side, one screen wide each: the pages follow a sideways drag and settle on one.
 */
public class ScrollLayout extends ViewGroup {
    /**
     * Pixels per second, since the tracker computes velocity over 1000 ms; a faster release moves
     * one page in its direction.
     */
    private static final int SNAP_VELOCITY = 600;

    /** Sees each touch on the pager before the pages do; returning true consumes it. */
    public View.OnTouchListener mTouchListener;
    /**
     * Set by PageControlView.bindScrollViewGroup and told of every snap; may stay null.
     */
    PageControlView mPageControl;

    private final Scroller mScroller;
    /**
     * Distance in pixels a move must pass before it counts as a sideways drag.
     */
    private final int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mCurScreen = 0;
    private float mLastMotionX;
    private float mLastMotionY;
    private boolean mDragging = false;
    private boolean mNoScroll = false;

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Each page is forced to the pager's full width, while the pager's height is that of its
        // tallest page.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Page i spans from i widths to i+1 widths: in a 720-pixel pager, page 2 starts at x
            // 1440.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Clamps the page after children change; with no children this gives max(0, -1) = 0.
        mCurScreen = Math.max(0, Math.min(mCurScreen, getChildCount() - 1));
        // A running snap is left to finish; otherwise scrolling to the current page keeps it in
        // view after a resize.
        if (mScroller.isFinished()) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    public int getCurScreen() {
        return mCurScreen;
    }

    /**
     * With noScroll the pages' own views get no sideways scroll: the pager takes each sideways
     * drag from them (set once there is more than one page). Without it they keep their touches.
     */
    public void setNoScroll(boolean noScroll) {
        mNoScroll = noScroll;
    }

    private void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        // delta is the distance still to go. From scrollX 900 to page 1 of a 720-wide pager it is
        // -180, so the animation lasts 360 ms.
        int delta = whichScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
        // mCurScreen moves at once, before the animation ends, so a new drag or layout already
        // sees the target page.
        mCurScreen = whichScreen;
        if (mPageControl != null) {
            mPageControl.setCurrentIndex(whichScreen);
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // postInvalidate asks for another draw, which calls computeScroll again until the
            // Scroller reports it has finished.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The listener sees each event before interception and before the pages.
        if (mTouchListener != null && mTouchListener.onTouch(this, ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without noScroll the pager never intercepts. Its onTouchEvent then runs only for
        // gestures no page consumed.
        if (!mNoScroll) {
            return false;
        }
        track(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                // A down during a running snap counts as a drag at once, so the finger catches the
                // moving pages.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mLastMotionX);
                // Only sideways moves count: past the slop and more horizontal than vertical.
                // Resetting the last x starts the drag here, so the pages do not jump by the slop.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mLastMotionY)) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            default:
                // Up or cancel ends interception.
                mDragging = false;
        }
        return mDragging;
    }

    private void track(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        float x = ev.getX();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any snap, so the finger takes the pages where they are.
                mScroller.abortAnimation();
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // Content moves against the finger: dragging left by 30 pixels scrolls right by
                // 30.
                scrollBy((int) (mLastMotionX - x), 0);
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getXVelocity();
                // Positive velocity is a rightward fling, which shows the previous page;
                // snapToScreen clamps the index at either end.
                if (velocity > SNAP_VELOCITY) {
                    snapToScreen(mCurScreen - 1);
                } else if (velocity < -SNAP_VELOCITY) {
                    snapToScreen(mCurScreen + 1);
                } else {
                    int width = Math.max(1, getWidth());
                    // Picks the nearest page by position: scrollX 1100 on 720-wide pages gives
                    // (1100 + 360) / 720 = 2. Math.max avoids dividing by zero before the first
                    // layout.
                    snapToScreen((getScrollX() + width / 2) / width);
                }
                // The tracker is given back here and obtained again on the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDragging = false;
                break;
        }
        // Always consumes the event, so the pager keeps receiving the gesture's later events.
        return true;
    }
}
