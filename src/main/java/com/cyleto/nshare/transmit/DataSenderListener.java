/*
 * Callback contract for the sending side, plus the request-type codes that begin each text line
 * sent to the transfer port. FileSendAsyncTask decodes these codes and calls the matching method.
 */
package com.cyleto.nshare.transmit;

import com.cyleto.nshare.model.FileInfo;

import java.util.ArrayList;

public interface DataSenderListener {

	/**
	 * Codes must stay one digit, since the dispatcher parses only the first character before an
	 * underscore. A line with no underscore in its first two characters counts as code 1, a
	 * FileInfo JSON.
	 */
	public static final int REQUEST_TYPE_FILE_TRANSMIT = 1;
	public static final int REQUEST_TYPE_FRIEND_LEAVE = 2;
	public static final int REQUEST_TYPE_HOST_LEAVE = 3;
	public static final int REQUEST_TYPE_HOST_KICKOUT = 4;
	public static final int REQUEST_TYPE_FILE_LIST = 5;
	public static final int REQUEST_APKICON = 6;
	public static final int REQUEST_APKICON_RSP = 7;
	public static final int REQUEST_TYPE_FRIEND_JOININ = 8;
	
	public void onProgress(final FileInfo fileinfo, final long transferredSize);
    
    /**
     * 当一个文件传输开始时.
     * @param info 当前的文件信息
     */
    public void onBegin(final FileInfo info);
    
    /**
     * 当一个文件传输完毕时.
     * @param info 当前的文件信息
     */
    public void onEnd(final FileInfo info, final boolean isComplete, final long transferredSize);
    
    /**
     * 当一个文件传输异常时.
     * @param info 当前的文件信息
     */
    public void onError(final FileInfo info);
    
    public void onPreparing(final ArrayList<String> allSendFiles, String host, int port, int initSeqNo, int totalCount, long totalSize);
    
    public void onFriendLeave(final String name);
    
    public void onFriendJoin(final String name, final int profileId);
    
    public void onHostLeave(final String name);
    
    public void onHostKickOut(final String name);
}
