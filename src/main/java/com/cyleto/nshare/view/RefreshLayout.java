/*
 * Watches the finger's vertical travel in dispatchTouchEvent and, when the wrapped ListView shows
 * its last item and the finger has moved up by at least the touch slop, marks itself loading and
 * calls the OnLoadListener. The lift of the finger and each scroll callback from the list run the
 * same check, so a fling that settles at the end also triggers it. The caller must call
 * setLoading(false) when its load is done, or no further load is asked for.
 */
package com.cyleto.nshare.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * SwipeRefreshLayout around a ListView that also asks for more ("load more") when the user pulls
 * up at the list's end.
 */
public class RefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoad();
    }

    /**
     * Smallest upward travel, in pixels, that counts as a pull; read from ViewConfiguration so it
     * scales with the screen.
     */
    private final int mTouchSlop;
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    /**
     * While true no further onLoad is sent; only setLoading clears it.
     */
    private boolean mLoading;
    private float mYDown;
    private float mLastY;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If several children are ListViews the last one wins; this layout becomes its scroll
        // listener, so onScroll below runs the same end check.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof ListView) {
                mListView = (ListView) getChildAt(i);
                mListView.setOnScrollListener(this);
            }
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public void setLoading(boolean loading) {
        mLoading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen Y, so the travel is measured on the screen and not in the list's
                // moving content.
                mYDown = mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = event.getRawY();
                loadIfPulledUpAtEnd();
                break;
        }
        // Events are only observed here; the refresh gesture and the list's scrolling still get
        // every one.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A fling that ends at the list's end after a pull up also loads more.
        loadIfPulledUpAtEnd();
    }

    private void loadIfPulledUpAtEnd() {
        boolean atEnd = mListView != null && mListView.getCount() > 0
                && mListView.getLastVisiblePosition() == mListView.getCount() - 1;
        // Example: down at 800, up at 760 with a slop of 24 gives 40 >= 24, so a load starts; a
        // finger that moved down gives a negative distance and never loads.
        if (atEnd && !mLoading && mOnLoadListener != null && mYDown - mLastY >= mTouchSlop) {
            // Resetting the start point leaves zero travel, so later onScroll calls of the same
            // fling do not count it again.
            mYDown = mLastY;
            setLoading(true);
            mOnLoadListener.onLoad();
        }
    }
}
