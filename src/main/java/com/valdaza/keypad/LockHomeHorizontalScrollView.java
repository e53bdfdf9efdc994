/*
 * Reports the horizontal scrolling of this scroll view to one ScrollViewListener: each scroll
 * step, the start of a fling, and the moment scrolling is judged to have stopped. The two touch
 * handlers keep a touching flag and fling() sets a flinging flag. onScrollChanged and onTouchEvent
 * read these flags to choose when to send onScrollEnded. While autoScrollReturning is true,
 * onScrolled and onScrollEnded are held back, but onFling is still sent.
 */
package com.valdaza.keypad;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * This class allows to track the horizontal scrolling in the LockHomeHorizontalScrollView
 */
public class LockHomeHorizontalScrollView extends HorizontalScrollView{
    /**
     * While true, the listener's onScrolled and onScrollEnded are not called, though the touching
     * and flinging flags keep updating.
     */
    private boolean autoScrollReturning = false;
    /**
     * flinging is set by fling() and cleared in onScrollChanged once scrolling looks finished;
     * touching is true from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    private boolean flinging, touching;

    public interface ScrollViewListener{
        void onScrolled(LockHomeHorizontalScrollView scrollView, int x, int y, int oldx, int oldy);
        void onFling();
        void onScrollEnded();
    }

    private ScrollViewListener scrollViewListener = null;

    public LockHomeHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoScrollReturning(boolean autoScrollReturning) {
        this.autoScrollReturning = autoScrollReturning;
    }

    public boolean getAutoScrollReturning() { return autoScrollReturning; }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    public ScrollViewListener getScrollViewListener(){
        return this.scrollViewListener;
    }

    @Override
    public void fling(int velocityX) {
        // The fling starts first, then the listener hears of it, and only after that is the flag
        // set.
        super.fling(velocityX);
        if(scrollViewListener != null){
            scrollViewListener.onFling();
        }
        flinging = true;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Forwards the same four values the framework passed, so oldl and l let the listener
        // compute the step size.
        if(scrollViewListener != null && !autoScrollReturning){
            scrollViewListener.onScrolled(this, l, t, oldl, oldt);
        }
        //If x diff is small, or the scroll x is at the end or at the start, then the scrolling has ended
        if((Math.abs(l - oldl) < 2) || (l >= getMeasuredWidth()) || (l == 0)) {
            //Make sure the user isn't touching the screeen, otherwise we are just finishing a fling event
            //and don't want to fire a scroll end just yet.
            if( (!touching && scrollViewListener != null) ) {
                // The log line is written even when autoScrollReturning then holds back the
                // callback.
                Log.d("SCROLL WITH LISTENER", "-- OnEndScroll");
                if(!autoScrollReturning) {
                    scrollViewListener.onScrollEnded();
                }
            }
            // Cleared even while a finger is down, so a later release can fire onScrollEnded from
            // onTouchEvent. For example, l=300 and oldl=299 give a difference of 1, which is below
            // 2 and counts as ended.
            flinging = false;
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                // This check runs before super.onTouchEvent handles the event, so flinging holds
                // what earlier calls left in it.
                if (!flinging && scrollViewListener != null) {
                    Log.d("SCROLL WITH LISTENER", "-- OnEndScroll");
                    if(!autoScrollReturning) {
                        scrollViewListener.onScrollEnded();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The parent's intercept step sees a gesture even when a child view handles it, so
        // touching stays right in that case too. Unlike onTouchEvent, a release here never sends
        // onScrollEnded.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                touching = false;
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
