/*
 * Queues files to offer, announces each batch to the group with a handshake, and records which
 * paths were announced so the file server will serve only those. addFilesForSending and
 * sendingFileDirectly each rebuild the batch header. sendAction posts WHAT_SEND only when the
 * queue is non-empty. On the main thread, sendHandShake then records the paths, starts a
 * HandShaker and notifies the listener, after which the queue is cleared. initDataSenderListener
 * starts the FileSendAsyncTask server that answers the pulls these handshakes lead to.
 */
package com.cyleto.nshare.transmit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.transmit.core.UdtReceiver;
import com.cyleto.nshare.transmit.worker.HandShaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class DataSender {

	private DataSenderListener mDataSenderListener;
	
	private static DataSender mInstance = null;
	private int initSeqNo;
	private int totalCount;
	private int totalSize;
	private static final int WHAT_SEND = 2;
	/**
	 * Runs on the main looper, so the handshake and the queue clear after it happen in order. The
	 * handshake uses the header fields from the most recent calculateSize.
	 */
	private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_SEND:
					sendHandShake();
					// 清空不清空，无所谓
					mSendList.clear();
                    break;
            }
        }
	};
	
	/**
	 * Gives the file server the same listener and the main-thread handler before starting it, so
	 * pull requests report through this listener.
	 */
	public void initDataSenderListener(Context context, DataSenderListener listener){
		FileSendAsyncTask.getInstance(context).init(listener, mUiHandler);
		FileSendAsyncTask.getInstance(context).start();
		mDataSenderListener = listener;
	}
	
    //文件发送的队列
    private List<FileInfo> mSendList = new ArrayList<FileInfo>();
    
    /**
     * Holds the JSON of each queued FileInfo; calculateSize rebuilds it, and the handshake sends
     * it as a JSON array.
     */
    private ArrayList<String> mAllSendingFiles = new ArrayList<String>();
    
    // 已通过握手包发出的文件路径，只有这些文件可被对方拉取
    private Set<String> mOfferedPaths = Collections.synchronizedSet(new HashSet<String>());
    
    private DataSender(){
    }
	
    public static DataSender getInstance(){
    	if(mInstance == null){
    		mInstance = new DataSender();
    	}
    	return mInstance;
    }
    
    public void clearAllSendingFile(){
    	mSendList.clear();
    }
    
	/**
	 * 添加需要发送的文件并立即发送握手包.
	 */
	public void sendingFileDirectly(List<FileInfo> files) {
		mSendList.addAll(files);
		calculateSize();
		sendAction();
	}
	
	/**
	 * 把需要发送的文件添加到发送队列里面.
	 */
	public void addFilesForSending(List<FileInfo> files) {
		mSendList.addAll(files);
		calculateSize();
	}
	
	/**
	 * Every call starts a new header: a random sequence number in 0..99999, the queue length, and
	 * the summed sizes. For example, files of 100 and 300 bytes give count 2 and size 400. Each
	 * file is also stamped with the local name, avatar and current time before its JSON is taken.
	 */
	private void calculateSize(){
		Random ra = new Random();
    	initSeqNo = ra.nextInt(100000);
    	totalCount = mSendList.size();
    	totalSize = 0;
    	mAllSendingFiles.clear();
        for (FileInfo info : mSendList) {
        	totalSize += info.getSize();
        	info.setSender(NShareApplication.defaultName, NShareApplication.defaultAvator);
        	info.setSendDate(System.currentTimeMillis());
        	mAllSendingFiles.add(info.getJson());
        }
	}
	
	public void sendAction(){
		if (!mSendList.isEmpty()) {
			mUiHandler.sendEmptyMessage(WHAT_SEND);
		}
	}
	
	boolean isOffered(String path){
		return mOfferedPaths.contains(path);
	}
	
	/**
	 * Paths are added before the HandShaker starts, so any pull this handshake triggers finds its
	 * path already allowed. Nothing here removes paths, so they stay offered across batches.
	 */
	private void sendHandShake(){
		for (FileInfo info : mSendList) {
			mOfferedPaths.add(info.getPath());
		}
		UdtReceiver.getInstance().initShakeState();
        new HandShaker(Constants.HANDSHAKE_REQ, Constants.BOARD_GROUP, Constants.BOARD_PORT, initSeqNo, 
        		totalCount, totalSize, new Gson().toJson(mAllSendingFiles)).start();
        
        if(mDataSenderListener != null){
        	mDataSenderListener.onPreparing(mAllSendingFiles, Constants.BOARD_GROUP, Constants.BOARD_PORT, initSeqNo, 
            		totalCount, totalSize);
        }
	}
	
}
