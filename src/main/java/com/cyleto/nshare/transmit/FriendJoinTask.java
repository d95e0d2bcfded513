/*
 * Announces this device to one peer with a single type-8 line carrying a name and an int resource
 * id, then closes. The receiving FileSendAsyncTask posts onFriendJoin with those two values.
 */
package com.cyleto.nshare.transmit;

import android.os.AsyncTask;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.transmit.common.Constants;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FriendJoinTask extends AsyncTask<Void, Void, String> {

    private String mSocketHost;
    private static final int SOCKET_TIMEOUT = 10000;
    private Socket client;
	private String friendName;
	private int resId;

    /**
	 * @param host Address of the other party.
	 */
	public FriendJoinTask(
            String host, String name, int resid) {
		this.mSocketHost = host;
		this.friendName = name;
		this.resId = resid;
	}

    @Override
	protected void onPreExecute() {
    	//目前不做显示 
	}

	@Override
	protected String doInBackground(Void... params) {
		// Null means connecting or writing failed; an empty string means the line was flushed.
		String result = null;
		client = new Socket();
		try {
			client.bind(null);
			client.connect((new InetSocketAddress(mSocketHost, Constants.TRANSFER_PORT)), SOCKET_TIMEOUT);
			PrintWriter writer = new PrintWriter(client.getOutputStream());
			// For name Bob and id 3 this sends 8_Bob:3. The receiver splits at the first colon and
			// parses the rest as an int.
			writer.print("8_" + friendName + ":" + resId +"\r\n");
			writer.print("\r\n");
            writer.flush();
            client.close();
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
