// Stand-in for com.guo.duoduo.randomtextview.RandomTextView (no registry serves it): tappable words scattered round the centre.
package com.guo.duoduo.randomtextview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RandomTextView extends FrameLayout {

    private final List<String> keywords = new ArrayList<String>();
    private final List<Integer> icons = new ArrayList<Integer>();
    private final Random random = new Random();
    private OnRippleViewClickListener onRippleViewClickListener;

    public RandomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRippleViewClickListener(OnRippleViewClickListener listener) {
        onRippleViewClickListener = listener;
    }

    /**
     * A word to show with an icon above it; a word already there is not added again.
     */
    public void addKeyWord(String keyword, int drawableResId) {
        if (!keywords.contains(keyword)) {
            keywords.add(keyword);
            icons.add(drawableResId);
        }
    }

    /**
     * Puts every word at its own angle round the centre, at a random distance.
     */
    public void show() {
        removeAllViews();
        for (int i = 0; i < keywords.size(); i++) {
            final String keyword = keywords.get(i);
            TextView word = new TextView(getContext());
            word.setText(keyword);
            word.setTextColor(Color.WHITE);
            word.setGravity(Gravity.CENTER);
            word.setCompoundDrawablesWithIntrinsicBounds(0, icons.get(i), 0, 0);
            double angle = 2 * Math.PI * i / keywords.size() + random.nextDouble() * Math.PI / keywords.size();
            word.setTag(new float[]{(float) Math.cos(angle), (float) Math.sin(angle),
                    0.5f + 0.4f * random.nextFloat()});
            word.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onRippleViewClickListener != null) {
                        onRippleViewClickListener.onRippleViewClicked(view, keyword);
                    }
                }
            });
            addView(word, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float[] place = (float[]) child.getTag();
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int x = (int) (width / 2 + place[0] * place[2] * (width - cw) / 2) - cw / 2;
            int y = (int) (height / 2 + place[1] * place[2] * (height - ch) / 2) - ch / 2;
            x = Math.max(0, Math.min(x, width - cw));
            y = Math.max(0, Math.min(y, height - ch));
            child.layout(x, y, x + cw, y + ch);
        }
    }

    /**
     * Hides every word but this one.
     */
    public void hideOther(String keyword) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView word = (TextView) getChildAt(i);
            if (!keywords.get(i).equals(keyword)) {
                word.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Removes all words; the next scan starts afresh.
     */
    public void hideAllView() {
        removeAllViews();
        keywords.clear();
        icons.clear();
    }

    /**
     * How far the view must move sideways to stand in the centre.
     */
    public float getMoveDistanceX(View view) {
        return getWidth() / 2f - (view.getLeft() + view.getWidth() / 2f);
    }

    public float getMoveDistanceY(View view) {
        return getHeight() / 2f - (view.getTop() + view.getHeight() / 2f);
    }

    public interface OnRippleViewClickListener {
        void onRippleViewClicked(View view, String hotName);
    }
}
