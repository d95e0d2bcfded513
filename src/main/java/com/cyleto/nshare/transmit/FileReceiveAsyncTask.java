/*
 * Pulls one file from a peer. It connects to the peer's transfer port, sends the FileInfo JSON as
 * the request line, then writes every byte that arrives into the file's save path until the peer
 * closes. Progress is posted to the given handler as a running total. doInBackground returns the
 * saved file's absolute path, or null if connecting, creating the file or copying fails, which
 * includes after cancelTask closes the socket.
 */
package com.cyleto.nshare.transmit;

import android.os.AsyncTask;
import android.os.Handler;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.transmit.common.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FileReceiveAsyncTask extends AsyncTask<Void, Void, String> {

    private int mSocketPort;
    private String mSocketHost;
    private FileInfo mFileinfo;
    private Handler mUiHandler;
    private DataTransferListener mDataTransferListener;
    private static final int SOCKET_TIMEOUT = 10000;
    private Socket client;

    /**
	 * @param host Address of the other party.
	 * @param port Port of the other party.
	 */
	public FileReceiveAsyncTask(
            String host, int port, Handler handler, FileInfo fileinfo, DataTransferListener dataTransferListener) {
		this.mSocketPort = port;
		this.mSocketHost = host;
		this.mUiHandler = handler;
		this.mFileinfo = fileinfo;
		this.mDataTransferListener = dataTransferListener;
	}

    @Override
	protected void onPreExecute() {
    	//目前不做显示 
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		client = new Socket();
		try {
			client.bind(null);
			client.connect((new InetSocketAddress(mSocketHost, Constants.TRANSFER_PORT)),
					SOCKET_TIMEOUT);
			PrintWriter writer = new PrintWriter(client.getOutputStream());
			// The sender treats this JSON line as a type-1 request and serves it only if its path
			// was in its handshake. Otherwise the connection closes with no data, and this task
			// returns the path of an empty file.
			writer.print(mFileinfo.getJson() + "\r\n");
			writer.print("\r\n");
            writer.flush();
			
			File f = createFile();
			InputStream inputstream = client.getInputStream();
			if (copyFile(inputstream, new FileOutputStream(f))) {
				result = f.getAbsolutePath();
			}
		} catch (IOException e) {
			DP.D(e.getMessage());
		} finally {
			if (client != null) {
				try {
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

    /**
     * Creates missing parent directories first. createNewFile leaves an existing file in place,
     * and the FileOutputStream opened afterwards truncates it.
     */
    private File createFile() throws IOException{
        File f = new File(mFileinfo.formatFileSavePath());
        File dirs = new File(f.getParent());
        if (!dirs.exists()){
            dirs.mkdirs();
        }
        f.createNewFile();
        return f;
    }
	
	@Override
    protected void onPostExecute(String result) {
	}
	
	/**
	 * Returns false on any read or write error, after closing the output. End of stream is the
	 * only success signal, and each chunk posts a progress update.
	 */
	public boolean copyFile(InputStream inputStream, OutputStream out) {
        byte buf[] = new byte[1024 * 256];
        int len;
        long transferSize = 0;
        try {
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
                transferSize += len;
                final long dataSize = transferSize;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    	mDataTransferListener.onProgress(mFileinfo, dataSize, mFileinfo.getSize());
                    }
                });
            }
            out.close();
            out.flush();
            inputStream.close();
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException closeError) {
            }
            return false;
        }
        return true;
    }
	
	/**
	 * Closing the socket makes the blocked read in copyFile fail, so doInBackground returns null.
	 */
	public void cancelTask() {
		if(client != null) {
			try {
				if(!client.isClosed()) {
					client.close();
				}
				client.bind(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
