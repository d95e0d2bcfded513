package com.privarix.dashedcircularprogress.painter;

import android.graphics.Canvas;

/**
 *  The Painter Draw over the canvas
 */
public interface Painter {

    public void draw(Canvas canvas);

    public int getColor();

    public void setColor(int color);

    /**
     * Note the parameter order: height comes first, then width.
     */
    public void onSizeChanged(int height, int width);
}
