/*
 * Callback contract for the receiving side. FileReceiveAsyncTask posts onProgress with the bytes
 * written so far and the file's declared size, so the two give a fraction done.
 */
package com.cyleto.nshare.transmit;

import android.graphics.drawable.Drawable;

import com.cyleto.nshare.model.FileInfo;

import java.util.ArrayList;

public interface DataTransferListener {
	
	/**
	 * Status and event codes share one int space and no value repeats, so they can all be cases of
	 * one switch.
	 */
	public static final int TRANSFER_START = 0;
	public static final int TRANSFER_PROCESSING = 1;
	public static final int TRANSFER_END = 2;
	public static final int TRANSFER_CANCEL = 9;
	public static final int TRANSFER_PREPARED = 10;
	public static final int TRANSFER_ERROR = 11;
	
	public static final int FRIEND_JOIN = 3;
	public static final int HOST_DISCONNECT = 4;
	public static final int FRIEND_LEAVE = 5;
	public static final int KICKED_OUT = 6;
	public static final int LEAVE_ACTIVITY = 7;
	public static final int MISSION_ON = 21;
	
	public static final int TRANSFER_SENDER = 100;
	public static final int TRANSFER_RECEIVER= 101;
	
	/**
	 * transferredSize is a running total. For example, after two 256 KiB reads it is 524288, not
	 * the last chunk's length.
	 */
	public void onProgress(final FileInfo fileinfo, long transferredSize, long totalSize);
    
    /**
     * 当一个文件传输开始时.
     * @param info 当前的文件信息
     */
    public void onBegin(final FileInfo info, Drawable drawable);
    
    /**
     * 当一个文件传输完毕时.
     * @param info 当前的文件信息
     */
    public void onEnd(final FileInfo info, boolean isComplete, long transferredSize);
    
    /**
     * 当一个文件传输异常时.
     * @param info 当前的文件信息
     */
    public void onError(final FileInfo info);
    
    public void onPreparing(final ArrayList<String>allSendFiles, String host, int port, int initSeqNo, int totalCount, long totalSize);
    
    public void onPrepareSendingFiles(final ArrayList<FileInfo>allSendFiles, int initialSendIndex);
}
