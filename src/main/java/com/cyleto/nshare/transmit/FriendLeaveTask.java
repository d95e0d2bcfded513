/*
 * Sends one leave or action message to a peer over TCP on a background thread. It connects to the
 * host on the transfer port, writes the action type and name joined by an underscore, then a blank
 * line, flushes, and closes. The result is an empty string when no IOException occurs, including
 * when the host is null and nothing is sent, and null when sending fails.
 */
package com.cyleto.nshare.transmit;

import android.os.AsyncTask;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.transmit.common.Constants;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FriendLeaveTask extends AsyncTask<Void, Void, String> {
    private static final int SOCKET_TIMEOUT = 10000;
    private String mSocketHost;
    private String friendName;
    private int actionType;

    private Socket client;

    public FriendLeaveTask(String host, String name, int type) {
        super();
        this.mSocketHost = host;
        this.friendName = name;
        this.actionType = type;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String result) {

    }

    @Override
    protected String doInBackground(Void... args) {
        // stays null when the leave message could not be sent
        String result = null;
        // Created before the try so the finally block can close it whatever happens inside.
        client = new Socket();

        try {
            if (mSocketHost != null) {
                // Binding to null picks an ephemeral local port and address before connecting.
                client.bind(null);
                client.connect((new InetSocketAddress(mSocketHost, Constants.TRANSFER_PORT)),
                        SOCKET_TIMEOUT);
                PrintWriter out = new PrintWriter(client.getOutputStream());
                // For example, actionType 9 and friendName "A" write "9_A\r\n".
                out.print(this.actionType + "_" + this.friendName + "\r\n");
                // The empty CRLF line marks the end of the message.
                out.print("\r\n");
                out.flush();
                client.close();
            }
            result = "";
        } catch (IOException e) {
            DP.D(e.getMessage());
        } finally {
            // Closes the socket again only if it is still connected, which covers a failure after
            // connect but before the close above.
            if (client != null && (client.isConnected())) {
                try {
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

}
