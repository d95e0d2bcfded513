/*
 * A painter that also takes a progress value and its min and max bounds.
 */
package com.privarix.dashedcircularprogress.painter;

public interface ProgressPainter extends Painter {

    public void setMin(float min);

    public void setMax(float max);

    public void setValue(float value);
}
