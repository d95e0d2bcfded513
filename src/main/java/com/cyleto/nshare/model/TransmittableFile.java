/*
 * Wraps a FileInfo with its transfer state, its progress on a scale up to MAX_PROGRESS, its
 * direction, and file server details.
 */
package com.cyleto.nshare.model;

/**
 * 传输对象文件的模型
 * 带有传输状态的
 */
public class TransmittableFile {
    //传输进度的最大刻度
    public static final int MAX_PROGRESS = 100;

    //传输的文件信息
    public FileInfo mInfo;
    //传输的状态
    public TransmitState mState;
    //传输进度
    public int mProgress = 0;
    /**
     * 传输的时候，是发送还是接收的标识
     */
    public boolean mIsSender;

    /*file server*/
    public String host;
    public int port;
    public int nowSize;


    /**
     * Direction, host, port and nowSize are not set here and start at false, null, 0 and 0.
     */
    public TransmittableFile(FileInfo mInfo, int mProgress, TransmitState mState) {
        this.mInfo = mInfo;
        this.mProgress = mProgress;
        this.mState = mState;
    }

    public void setIsSender(boolean isSender){
        this.mIsSender = isSender;
    }

    public boolean isSender(){
        return mIsSender;
    }
}
