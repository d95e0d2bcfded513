/*
 * Callback that is told when loading ends, with a type code and an item count.
 */
package com.cyleto.nshare.interfac;

/**
 * 该接口提供文件加载完成的监听向外部通知的方法
 */
public interface OnFileLoadListener {
     public void onFileLoadDone(int type, int count);
}
