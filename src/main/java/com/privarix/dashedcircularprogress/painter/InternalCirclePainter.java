package com.privarix.dashedcircularprogress.painter;

/**
 *  Internal circle painter. this view's stroke
 */
public interface InternalCirclePainter extends Painter {
}
