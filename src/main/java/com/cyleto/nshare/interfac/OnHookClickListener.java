/*
 * Callback for a tap on a check overlay at a given list position.
 */
package com.cyleto.nshare.interfac;

/**
 * 该接口提供钩选图层点击事件的监听向外部通知的方法
 */
public interface OnHookClickListener {

    public void onHookClick(int position);
}
