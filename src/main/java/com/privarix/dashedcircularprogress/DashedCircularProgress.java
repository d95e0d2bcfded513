/*
 * Hands size and drawing to a ProgressPainter built in white over the min to max range, and
 * animates the value it paints. startAnimation runs a ValueAnimator from min to the value last
 * given to setValue over three seconds; each frame pushes the animated value into the painter,
 * redraws and tells the listener, and the end sets isFinished and notifies the listener. setValue
 * alone draws nothing; startAnimation must follow it.
 */
package com.privarix.dashedcircularprogress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.privarix.dashedcircularprogress.painter.ProgressPainter;
import com.privarix.dashedcircularprogress.painter.ProgressPainterImp;

/**
 * A ring that sweeps from min to the value set, drawn by ProgressPainterImp. With max equal to
 * the value the caller sets (999), the sweep goes the whole way round.
 */
public class DashedCircularProgress extends View {

    /**
     * Length of every sweep, in milliseconds.
     */
    private static final int DURATION = 3000;

    private float min = 0;
    /**
     * Passed to the painter only once, in the constructor.
     */
    private float max = 999;
    private float value;
    private boolean isFinished;
    private Interpolator interpolator;
    private OnValueChangeListener valueChangeListener;
    private ProgressPainter progressPainter;

    public DashedCircularProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The painter is made here, so it exists before the first onSizeChanged or onDraw.
        progressPainter = new ProgressPainterImp(Color.WHITE, min, max);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        progressPainter.onSizeChanged(h, w);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        progressPainter.draw(canvas);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setOnValueChangeListener(OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    /**
     * The value startAnimation sweeps to.
     */
    public void setValue(float value) {
        this.value = value;
    }

    /**
     * Sweeps the ring from min to the value, telling the listener each step and at the end.
     */
    public void startAnimation() {
        // Cleared before the sweep so isFinished reads false until onAnimationEnd runs.
        isFinished = false;
        // Each call starts a new animator from min, not from the value last drawn, so a restart
        // replays the whole sweep.
        ValueAnimator animator = ValueAnimator.ofFloat(min, value);
        animator.setDuration(DURATION);
        // Without an interpolator the animator keeps its default, which eases in and out.
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Example: a linear sweep to 999 that is halfway through its three seconds gives
                // about 499.5 here; with the default easing the value differs.
                float now = (Float) animation.getAnimatedValue();
                progressPainter.setValue(now);
                // Redraw is asked for each frame because the painter only holds the value and does
                // not trigger drawing itself.
                invalidate();
                if (valueChangeListener != null) {
                    valueChangeListener.onValueChange(now);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs after a cancel, so isFinished becomes true then too.
                isFinished = true;
                if (valueChangeListener != null) {
                    valueChangeListener.onAnimationFinish();
                }
            }
        });
        animator.start();
    }

    public boolean isFinished() {
        return isFinished;
    }

    public interface OnValueChangeListener {
        void onValueChange(float value);

        void onAnimationFinish();
    }
}
