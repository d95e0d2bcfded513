package com.privarix.dashedcircularprogress.painter;

/**
 *  External circle painter. 这个view的外圈
 */
public interface ExternalCirclePainter extends Painter{

}
