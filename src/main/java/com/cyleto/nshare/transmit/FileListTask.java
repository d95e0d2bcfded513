/*
 * Sends the local file list to one peer as a single type-5 line on the transfer port, then closes.
 * The receiving FileSendAsyncTask splits the header at underscores and passes the list to
 * onPreparing.
 */
package com.cyleto.nshare.transmit;

import android.os.AsyncTask;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.transmit.common.Constants;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FileListTask extends AsyncTask<Void, Void, String> {

    private String filelistStr;
    private String mSocketHost;
    private int initseqNo;
    private int count;
    private int totalSize;
    private static final int SOCKET_TIMEOUT = 10000;
    private Socket client;

    /**
	 * @param host Address of the other party.
	 */
	public FileListTask(
            String host, int no, int count, int size, String headerinfo) {
		this.mSocketHost = host;
		this.filelistStr = headerinfo;
		this.initseqNo = no;
		this.count = count;
		this.totalSize = size;
	}

    @Override
	protected void onPreExecute() {
    	//目前不做显示 
	}

	@Override
	protected String doInBackground(Void... params) {
		// Stays null if connecting or writing fails. It becomes an empty string only after the
		// line is flushed, so callers can tell the two cases apart.
		String result = null;
		client = new Socket();
		try {
			client.bind(null);
			client.connect((new InetSocketAddress(mSocketHost, Constants.TRANSFER_PORT)),
					SOCKET_TIMEOUT);
			PrintWriter writer = new PrintWriter(client.getOutputStream());
			// For seq 42, 3 files and 900 bytes this writes 5_42_3_900_ followed by the list. The
			// list must come last, because the receiver keeps everything after the third field's
			// underscore.
			writer.print("5_" + initseqNo + "_" + count + "_" + totalSize + "_" + filelistStr + "\r\n");
			writer.print("\r\n");
            writer.flush();
            result = "";
		} catch (IOException e) {
			DP.D(e.getMessage());
		} finally {
			if (client != null && client.isConnected()) {
				try {
					client.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	@Override
    protected void onPostExecute(String result) {
	}
	
}
