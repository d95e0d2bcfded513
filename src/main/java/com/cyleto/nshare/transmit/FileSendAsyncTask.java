/*
 * Serves this device's transfer port. The single instance binds a server socket on TRANSFER_PORT,
 * and a daemon thread accepts connections while mIsRunning holds, handing each one to its own
 * SenderThread. A SenderThread reads the first line and picks a request type from its leading
 * digit. It then either streams an offered file back on the same socket or forwards a friend, host
 * or file-list event to the DataSenderListener. Listener calls use mUiHandler, so init must run
 * before the first connection arrives. stop only clears the flag; start spawns a new daemon if the
 * old one has ended.
 */
package com.cyleto.nshare.transmit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyleto.nshare.DP;
import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.utils.CommonUtils;
import com.cyleto.nshare.utils.DrawableUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class FileSendAsyncTask {

    private Context mContext;
    private boolean mIsRunning = false;
    private static FileSendAsyncTask mInstance = null;
    private Handler mUiHandler;
    private DataSenderListener mDataTransferListener;
    private ServerSocket mServerSocket;
    private ServerDaemon mServerDaemon;
    
    /**
     * SO_REUSEADDR is set before bind, so the port can be rebound while an earlier socket on it is
     * still in TIME_WAIT.
     */
    private FileSendAsyncTask(Context context) {
		try {
            if (mServerSocket == null) {
                mServerSocket = new ServerSocket();
                mServerSocket.setReuseAddress(true);
                mServerSocket.bind(new InetSocketAddress(Constants.TRANSFER_PORT));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
		mContext = context;
		mServerDaemon = new ServerDaemon();
		mServerDaemon.setDaemon(true);
		mServerDaemon.setPriority(Thread.MAX_PRIORITY);
		mIsRunning = true;
		mServerDaemon.start();
	}
	
	public void init(DataSenderListener dataTransferListener, Handler handler){
		this.mDataTransferListener = dataTransferListener;
		this.mUiHandler = handler;
	}
	
	/**
	 * The context from the first call is the one kept; later calls ignore their argument.
	 */
	public static FileSendAsyncTask getInstance(Context context){
		if(mInstance == null){
			mInstance = new FileSendAsyncTask(context);
		}
		return mInstance;
	}
    
	/**
	 * Closes the connection the daemon accepted most recently. If that SenderThread is streaming a
	 * file, its next write fails and copyFile posts onEnd with the bytes sent so far.
	 */
	public void skipNowTask(){
		if(mServerDaemon != null){
			mServerDaemon.skipTask();
		}
	}
	
	public void start(){
		this.mIsRunning = true;
		// 上个聊天室的 stop() 之后守护线程可能已退出循环，此时重新启动
		if (!mServerDaemon.isAlive()) {
			mServerDaemon = new ServerDaemon();
			mServerDaemon.setDaemon(true);
			mServerDaemon.setPriority(Thread.MAX_PRIORITY);
			mServerDaemon.start();
		}
	}
	
	public void stop(){
		this.mIsRunning = false;
	}
	
	/**
     * 数据接收服务.
     */
    private class ServerDaemon extends Thread {
    	
    	private SenderThread nowSenderThread;
    	/**
    	 * Overwritten on every accept, so it holds only the latest connection, not every active
    	 * one.
    	 */
    	private Socket connection = null;
    	
    	public void skipTask(){
        	if(connection != null){
        		try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
    	}
    	
    	@Override
		public void run() {
    		
    		// accept blocks, so a cleared mIsRunning takes effect only after one more connection
    		// arrives.
    		while(mIsRunning){
    			try {
    				if (mServerSocket != null
                            && !mServerSocket.isClosed()) {
                        connection = mServerSocket.accept(); 
                        nowSenderThread = new SenderThread(connection);
                        nowSenderThread.start();
    				}
			       } catch (IOException e) {
					e.printStackTrace();
			       }
    		}
    	}
    }
	
	private class SenderThread extends Thread {
		private Socket connection;
		public SenderThread(Socket conn){
			this.connection = conn;
		}
		
		@Override
		public void run() {
			try {
				if (connection != null) {
					byte[] buffer = new byte[1024 * 256];
					int len;
					// This is a single read, so only bytes that have already arrived are parsed,
					// up to 256 KiB, and anything after the first line is ignored.
					len = connection.getInputStream().read(buffer, 0, 1024 * 256);
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer, 0, len);
				    InputStreamReader inputStreamReader = new InputStreamReader(byteArrayInputStream);
				    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				    String result = bufferedReader.readLine();
				    // 对方未发送任何内容就关闭了连接
				    if (result == null) {
				    	return;
				    }
				    int type = DataSenderListener.REQUEST_TYPE_FILE_TRANSMIT;
				    // For example, "2_Alice" gives type 2 and name Alice. A JSON line begins with
				    // a brace and has no underscore there, so it stays type 1.
				    String symbol = result.substring(0,2);
				    if(symbol.contains("_")){
				    	type = Integer.parseInt(result.substring(0,1));
				    }
				    if(type == DataSenderListener.REQUEST_TYPE_FILE_TRANSMIT){
				    	final FileInfo fileInfo = new Gson().fromJson(result, FileInfo.class);
				    	// 只发送本机握手包里列出的文件
				    	if (!DataSender.getInstance().isOffered(fileInfo.getPath())) {
				    		return;
				    	}
					    mUiHandler.post(new Runnable() {
					        @Override
					        public void run() {
					        	mDataTransferListener.onBegin(fileInfo);
					        }
					    });
				        OutputStream outputStream = connection.getOutputStream();
				        copyFile(fileInfo, outputStream);
				        if (connection != null && connection.isConnected()) {
							try {
								connection.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				    } else if(type == DataSenderListener.REQUEST_TYPE_FRIEND_LEAVE){
				    	final String name = result.substring(2);
				    	mUiHandler.post(new Runnable() {
					        @Override
					        public void run() {
					        	mDataTransferListener.onFriendLeave(name);
					        }
					    });
				    } else if(type == DataSenderListener.REQUEST_TYPE_HOST_LEAVE){
				    	final String name = result.substring(2);
				    	mUiHandler.post(new Runnable() {
					        @Override
					        public void run() {
					        	mDataTransferListener.onHostLeave(name);
					        }
					    });
				    }
				    // This chain is separate from the one above, and types 1 to 3 match none of
				    // its branches.
				    if(type == DataSenderListener.REQUEST_TYPE_HOST_KICKOUT){
				    	final String name = result.substring(2);
				    	mUiHandler.post(new Runnable() {
					        @Override
					        public void run() {
					        	mDataTransferListener.onHostKickOut(name);
					        }
					    });
				    } else if(type == DataSenderListener.REQUEST_TYPE_FILE_LIST){
				    	String listResult = result.substring(2);
				    	int indexNo = listResult.indexOf("_");
				    	// For 5_42_3_900_[...] the cuts give seq 42, count 3, size 900, and then
				    	// the JSON list. The list is taken last, so any underscores inside it are
				    	// kept.
				    	int seqNo = Integer.parseInt(listResult.substring(0,indexNo));
				    	String listResultTemp = listResult.substring(indexNo+1);
				    	int indexCount = listResultTemp.indexOf("_");
				    	int totalCount = Integer.parseInt(listResultTemp.substring(0,indexCount));
				    	String listResultTemp2 = listResultTemp.substring(indexCount+1);
				    	int indexSize = listResultTemp2.indexOf("_");
				    	int totalSize = Integer.parseInt(listResultTemp2.substring(0,indexSize));
				    	String realList = listResultTemp2.substring(indexSize+1);
				    	// Unlike the other events, onPreparing runs directly on this worker thread
				    	// instead of being posted to mUiHandler.
				    	mDataTransferListener.onPreparing(parseHeader(realList), connection.getInetAddress().getHostName(),
                             connection.getPort(), seqNo, totalCount, totalSize);
				    } else if(type == DataSenderListener.REQUEST_APKICON) {
				    	// 图标请求在此不做处理
				    } else if(type == DataSenderListener.REQUEST_TYPE_FRIEND_JOININ) {
				    	// For 8_Bob:3 the colon is at index 5, so the name is Bob and the avatar
				    	// id is 3.
				    	int indexSeperator = result.indexOf(":");
				    	final String name = result.substring(2,indexSeperator);
				    	final int avator = Integer.parseInt(result.substring(indexSeperator+1));
				    	mUiHandler.post(new Runnable() {
					        @Override
					        public void run() {
					        	mDataTransferListener.onFriendJoin(name, avator);
					        }
					    });
				    	
				    }
				}
			} catch (IOException e) {
				DP.E("filesend error:" + e.toString());
			} finally {
				try {
					connection.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Turns the list's JSON array back into the per-file JSON strings that the handshake carried.
	 */
	private ArrayList<String> parseHeader(String result)  { 
         Gson gson = new Gson();
        return gson.fromJson(result, new TypeToken<ArrayList<String>>(){}.getType()); 
    } 
	
    /**
     * The file is opened before the try, so a missing path throws to SenderThread.run and no onEnd
     * is posted. Once streaming starts, onEnd is posted whether the copy succeeds or fails.
     */
    public boolean copyFile(final FileInfo fileInfo, OutputStream out) throws FileNotFoundException {
    	final FileInputStream inputStream = new FileInputStream(fileInfo.getPath());
        byte buf[] = new byte[1024 * 256];
        int len;
        long transferSize = 0;
        try {
        	
        	// 应用类型的文件先发送图标
        	if(fileInfo.getType() == KeyConstants.DATATYPE_APK){
        		// Icon bytes go out ahead of the file data on the same stream and are not counted
        		// in transferSize.
        		sendApkIcon(fileInfo.getMessage(), out);
        	}
        	
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
                transferSize += len;
                // Each progress callback carries only this chunk's length, for example 262144 for
                // a full buffer. The running total goes to onEnd.
                final long dataSize = len;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    	mDataTransferListener.onProgress(fileInfo, dataSize);
                    }
                });
            }
            out.close();
            out.flush();
            inputStream.close();
        } catch (IOException e) {
        	DP.E("file send excepiton:" + e.toString());
        	try {
        		inputStream.close();
        	} catch (IOException closeError) {
        	}
            return false;
        } finally{
        	// Complete means at least the declared size was written. For example, 600 of 1000
        	// bytes gives false with sendSize 600.
        	final boolean sendCompleted = transferSize >= fileInfo.getSize();
        	final long sendSize = transferSize;
        	mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                	mDataTransferListener.onEnd(fileInfo, sendCompleted, sendSize);
                }
            });
        }
        return true;
    }
    
    /**
     * Frames the icon as one byte holding the digit count of its length, then that length as
     * decimal text, then the bytes. A 12345-byte icon writes 5, then "12345", then 12345 bytes.
     */
    private void sendApkIcon(String packageName, OutputStream out) throws IOException{
    	
    	Drawable drawable = CommonUtils.getAppIconByPackname(mContext, packageName);
        byte[] bytes = DrawableUtils.drawableToByte(drawable);
            
       String digcount = ""+bytes.length;
       // write(int) sends only the low eight bits, so the count goes out as a raw byte, not a
       // character.
       out.write(digcount.length());
       out.flush();
       
       PrintWriter writer = new PrintWriter(out);
       writer.print(bytes.length);
       writer.flush();
       out.write(bytes, 0, bytes.length);
       out.flush();
    }
}
