/*
 * Keeps one child view per adapter page in a LinearLayout inside the scroll view, with equal
 * weights so the tabs share the width. setViewPager installs the strip's own page listener on the
 * pager, which marks the selected tab and forwards every event to the listener set through
 * setOnPageChangeListener, and then builds the tabs. selectTab and onDraw share mCurrentPosition:
 * selectTab recolours the text tabs, and onDraw paints the underline under that tab.
 */
package com.cyleto.nshare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyleto.nshare.R;

import java.io.File;

/**
 * Tab strip over a ViewPager: one tab a page, titled by the adapter's page titles or, when the
 * adapter is an IconTabProvider, showing its icon; the current page's tab is underlined.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface IconTabProvider {
        int getPageIconResId(int position);

        String getPageIconPath(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint();
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private boolean mScrollSmooth = true;
    private int mCurrentPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Makes sure onDraw runs, because the underline is painted there.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mTabsContainer);
        mIndicatorPaint.setColor(getResources().getColor(R.color.theme_blue));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        // This replaces any listener already on the pager; other code must listen through
        // setOnPageChangeListener instead, since that listener gets every event passed on.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Tabs are built only from this point, so a strip whose pager has not been set shows
        // nothing.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setScrollSmooth(boolean scrollSmooth) {
        mScrollSmooth = scrollSmooth;
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        // The tabs are cleared first, so a missing or emptied adapter leaves no old tabs behind.
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        int count = mPager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            // The adapter type decides for all tabs at once: an IconTabProvider gets image tabs,
            // and its page titles go unused.
            View tab = mPager.getAdapter() instanceof IconTabProvider
                    ? newIconTab((IconTabProvider) mPager.getAdapter(), i) : newTextTab(mPager.getAdapter().getPageTitle(i));
            // The position is copied into a final local for the click listener; each tab jumps to
            // its own page, smoothly unless setScrollSmooth(false) was called.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position, mScrollSmooth);
                }
            });
            // A width of 0 with weight 1 gives each tab an equal share of the strip.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the page already showing, since no onPageSelected call arrives for it.
        selectTab(mPager.getCurrentItem());
    }

    private View newTextTab(CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return tab;
    }

    private View newIconTab(IconTabProvider provider, int position) {
        ImageView tab = new ImageView(getContext());
        tab.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A resource id of 0 means there is no icon resource, so the file at the page's icon path
        // is loaded with Glide instead.
        if (provider.getPageIconResId(position) != 0) {
            tab.setImageResource(provider.getPageIconResId(position));
        } else {
            Glide.with(getContext()).load(new File(provider.getPageIconPath(position))).centerCrop().into(tab);
        }
        return tab;
    }

    private void selectTab(int position) {
        mCurrentPosition = position;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            // Only text tabs change colour; icon tabs show selection only through the underline.
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(getResources().getColor(i == position ? R.color.theme_blue : R.color.text_grey));
            }
        }
        // Triggers a redraw so onDraw moves the underline under the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt gives null for a position with no tab, for example before any tabs are built,
        // and then no underline is drawn.
        View tab = mTabsContainer.getChildAt(mCurrentPosition);
        if (tab != null) {
            // This is 3 dp in pixels, so at density 2 the bar is 6 px tall; it is drawn along the
            // bottom edge from the tab's left to its right.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            canvas.drawRect(tab.getLeft(), getHeight() - height, tab.getRight(), getHeight(), mIndicatorPaint);
        }
    }
}
