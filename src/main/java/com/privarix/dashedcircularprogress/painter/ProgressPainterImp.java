/*
 * Draws circular progress as an arc that starts at the top and sweeps clockwise in proportion to
 * the value, with a round pointer dot at its leading end. onSizeChanged must run before draw,
 * because it builds the rectangle the arc is added to. setValue turns the value into a sweep
 * angle. Each draw rebuilds the path and the pointer position from that angle.
 */
package com.privarix.dashedcircularprogress.painter;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

/**
 * Draw this background and stroke
 */

public class ProgressPainterImp implements ProgressPainter {

    private int color = 0xffff0000;
    private float min;
    private float max;
    /**
     * 270 degrees is twelve o'clock in Canvas angles, which count clockwise from three o'clock.
     */
    private float startAngle = 270;
    /**
     * The sweep in degrees, set by setValue; draw skips the arc at 0 and at 360 or more.
     */
    private float plusAngle = 0;
    private int width;
    private int height;
    private int centreX;
    private int centreY;
    private int internalStrokeWidth = 3;
    //以上是stroke
    private int dashWidth = 5;
    private int dashSpace = 8;
    private float marginTop = 45;

    private float padding;

    private Paint progressPaint;
    private Paint mCircleProgressGlowPaint;

    private RectF tailCircle;
    private RectF progressCircle;// for draw arc

    /**
     * Also the inset of the arc's rectangle from each edge, which keeps the wide pointer stroke
     * inside the view.
     */
    private int glowStrokeWidth = 24; //stroke 宽度

    private Path mCircleProgressPath;
    /**
     * Holds the x and y of the arc's end, filled by calculatePointerXYPosition.
     */
    private float[] mPointerPositionXY = new float[2];

    public ProgressPainterImp(int color, float min, float max) {
        this.color = color;
        this.min = min;
        this.max = max;
        init();

    }

    private void init() {
        initInternalCirclePainter();
    }


    //这里是进度
    private void initInternalCirclePainter() {
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(internalStrokeWidth);// 数值越大，圈越粗
        progressPaint.setColor(color);

        progressPaint.setStyle(Paint.Style.STROKE);

        //这里是进度条的指针
        mCircleProgressGlowPaint = new Paint();
        mCircleProgressGlowPaint.setAntiAlias(true);
        mCircleProgressGlowPaint.setDither(true);
        mCircleProgressGlowPaint.setColor(color);
        mCircleProgressGlowPaint.setStrokeWidth(glowStrokeWidth);
        mCircleProgressGlowPaint.setStyle(Paint.Style.STROKE);
        mCircleProgressGlowPaint.setStrokeJoin(Paint.Join.ROUND);
        mCircleProgressGlowPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private void initInternalCircle() {
        progressCircle = new RectF();
        tailCircle = new RectF();

        padding = glowStrokeWidth;
        // For example, a 200 by 200 view gives a rectangle from 24,24 to 176,176.
        progressCircle.set(padding, padding, width - padding, height - padding);// 设置外框位置
    }


    /**
     * 计算进度条的点的坐标
     */
    private void calculatePointerXYPosition() {

        // Asks for the point at the path's full length, which is its end; if PathMeasure cannot
        // report it, the start point at distance 0 is used instead.
        PathMeasure pm = new PathMeasure(mCircleProgressPath, false);
        //获取终点坐标
        boolean b = pm.getPosTan(pm.getLength(), mPointerPositionXY, null);
        //getPosTan()方法会根据所传的distance值截取相应长度的Path，而起点是不变的。
        if (!b) {
            pm = new PathMeasure(mCircleProgressPath, false);
            pm.getPosTan(0, mPointerPositionXY, null);
        }
    }


    private void initPath() {

        mCircleProgressPath = new Path();
        mCircleProgressPath.addArc(progressCircle, startAngle, plusAngle);
        calculatePointerXYPosition();
    }


    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn for an empty, full or negative sweep.
        if (plusAngle < 360 && plusAngle > 0) {
            initPath();
            canvas.drawPath(mCircleProgressPath, progressPaint);

            //这里是绘制进度条指针
            canvas.drawCircle(mPointerPositionXY[0], mPointerPositionXY[1], 5.0F,
                    mCircleProgressGlowPaint);

        }
    }

    public float getMin() {
        return min;
    }

    @Override
    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    @Override
    public void setMax(float max) {
        this.max = max;
    }

    @Override
    public void setValue(float value) {
        // For example, value 25 with max 100 gives a 90 degree sweep. min plays no part here, and
        // a max of 0 gives an infinite or NaN angle, which draw then skips.
        this.plusAngle = 360 * value / max;
    }

    @Override
    public void onSizeChanged(int height, int width) {
        // The parameters come height first, then width.
        this.width = width;
        this.height = height;
        centreX = (width - glowStrokeWidth) / 2;
        centreY = (height - glowStrokeWidth) / 2;
        initInternalCircle();
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
        // Only the arc paint takes the new color here.
        progressPaint.setColor(color);//change internalcircle color
    }
}
