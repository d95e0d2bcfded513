/*
 * Receives one file over TCP. run connects to the sender, writes the file's JSON description and a
 * blank line, then streams the reply into a newly created local file. copyFile first lets
 * receiveApkIcon post onBegin, then posts onProgress for each chunk and finally onEnd. Every
 * listener call is posted to mUiHandler, so it runs on that handler's thread rather than the
 * worker thread. cancelTask closes the client socket that run reads from, so the next read throws
 * and copyFile reports a failed transfer.
 */
package com.cyleto.nshare.transmit.worker;

import android.os.Handler;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.KeyConstants;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.TransmittableFile;
import com.cyleto.nshare.transmit.DataTransferListener;
import com.cyleto.nshare.transmit.common.Constants;
import com.cyleto.nshare.utils.DrawableUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FileReceiveRunnable implements Runnable {

    /**
     * Connect timeout in milliseconds; no read timeout is set, so reads block until data, end of
     * stream or close.
     */
    private static final int SOCKET_TIMEOUT = 10000;
    private int mSocketPort;
    private String mSocketHost;
    private FileInfo mFileinfo;
    /**
     * Created in run and kept in a field so cancelTask can close it.
     */
    private Socket client;
    private DataTransferListener mDataTransferListener;
    private Handler mUiHandler;

    public FileReceiveRunnable(TransmittableFile transmittableFile, Handler handler, DataTransferListener listener) {
        this.mSocketPort = transmittableFile.port;
        this.mSocketHost = transmittableFile.host;
        this.mFileinfo = transmittableFile.mInfo;
        this.mUiHandler = handler;
        this.mDataTransferListener = listener;
    }

    private File createFile() throws IOException {
        // Missing parent directories are created; createNewFile leaves an existing file in place,
        // and the FileOutputStream in run then truncates it.
        File f = new File(mFileinfo.formatFileSavePath());
        File dirs = new File(f.getParent());
        if (!dirs.exists()) dirs.mkdirs();
        f.createNewFile();
        return f;
    }

    /**
     * Returns true only when the stream reaches its end without an IOException; on both paths the
     * finally block posts onEnd with the byte count written.
     */
    public boolean copyFile(InputStream inputStream, OutputStream out) {
        byte buf[] = new byte[KeyConstants.RECEIVE_BUFFER_SIZE];
        long singleTransferSize = 0;
        try {
            receiveApkIcon(inputStream);
            int len;
            while ((len = inputStream.read(buf)) != -1) {
                out.write(buf, 0, len);
                singleTransferSize += len;
                // Each post reports only this chunk's length, not a running total, e.g. reads of
                // 4096, 4096 and 100 bytes give three onProgress calls with those sizes.
                final long dataSize = len;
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
            return true;
        } catch (IOException e) {
            try {
                out.close();
            } catch (IOException closeError) {
            }
            return false;
        } finally {
            // Copied into final locals because the Runnable below can capture only effectively
            // final values.
            final long finalSingleTransferSize = singleTransferSize;
            // Completion is judged by byte count alone, so a stream that ends after 900 of 1000
            // bytes posts false even though copyFile returns true.
            final boolean sendCompleted = singleTransferSize >= mFileinfo.getSize();
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDataTransferListener.onEnd(mFileinfo, sendCompleted, finalSingleTransferSize);
                }
            });
        }
    }

    // App entries are preceded by their icon: one byte with the digit count,
    // the icon length as text, then the icon bytes.
    private void receiveApkIcon(InputStream inputStream) throws IOException {
        // Only app entries carry an icon header; every other type gets onBegin with a null icon.
        if (mFileinfo.getType() == KeyConstants.DATATYPE_APK) {
            // A digit count of zero or -1 (end of stream) skips the icon, and in that case no
            // onBegin is posted for this entry.
            int digcount = inputStream.read();
            if (digcount > 0) {
                byte[] iconLenbuffer = new byte[digcount];
                // Only the bytes returned by this single read are parsed as the length text.
                int iconLen = inputStream.read(iconLenbuffer);
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(iconLenbuffer, 0, iconLen);
                BufferedReader reader = new BufferedReader(new InputStreamReader(byteArrayInputStream));
                int bytesLen;
                try {
                    // E.g. digcount 4 followed by the text 2048 yields bytesLen 2048; an empty
                    // read makes readLine return null, which parseInt rejects.
                    bytesLen = Integer.parseInt(reader.readLine());
                } catch (NumberFormatException e) {
                    throw new IOException("Invalid icon length", e);
                }
                if (bytesLen < 0) {
                    throw new IOException("Invalid icon length: " + bytesLen);
                }
                // The chunk buffer is capped at 8192 bytes, so a large declared length is not
                // allocated in one piece; baos still grows to the full icon.
                byte[] byteLenbuffer = new byte[Math.min(bytesLen, 8192)];
                int start = 0;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                while (true) {
                    // Each read asks for at most the bytes still owed, so no file data after the
                    // icon is consumed, e.g. bytesLen 10000 reads 8192 and then 1808.
                    int len = inputStream.read(byteLenbuffer, 0, Math.min(byteLenbuffer.length, bytesLen - start));
                    // End of stream stops the loop early and leaves a shorter icon.
                    if (len == -1) break;
                    baos.write(byteLenbuffer, 0, len);
                    start = start + len;
                    if (start >= bytesLen) break;
                }
                byte[] iconbuf = baos.toByteArray();
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is posted before the copy loop starts, so onBegin reaches the
                        // handler ahead of this file's onProgress posts.
                        mDataTransferListener.onBegin(mFileinfo, DrawableUtils.byteToDrawable(iconbuf));
                    }
                });

            }
        }else{
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDataTransferListener.onBegin(mFileinfo, null);
                }
            });
        }



    }

    /**
     * Closing the socket makes run's blocking reads fail; any IOException here is only printed.
     */
    public void cancelTask() {
        if (client != null) {

            try {
                if (!client.isClosed()) {
                    client.close();
                }
                client.bind(null);
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public void run() {
        // Assigned before any I/O so cancelTask can reach the socket as soon as run starts.
        client = new Socket();

        try {
            // A null address binds to an ephemeral local port on any local address before
            // connecting.
            client.bind(null);
            // The port from the constructor is not used here; the connection always goes to
            // TRANSFER_PORT.
            client.connect((new InetSocketAddress(mSocketHost, Constants.TRANSFER_PORT)), SOCKET_TIMEOUT);
            PrintWriter writer = new PrintWriter(client.getOutputStream());
            // The request is the file's JSON on one CRLF-terminated line, then an empty CRLF line
            // that ends it; PrintWriter encodes it in the default charset.
            writer.print(mFileinfo.getJson() + "\r\n");
            writer.print("\r\n");
            writer.flush();
            InputStream inputstream = client.getInputStream();
            // copyFile's boolean result is ignored; if createFile throws, copyFile never runs and
            // no listener callback is posted.
            copyFile(inputstream, new FileOutputStream(createFile()));
        } catch (IOException e) {
            // Failures to connect, send the request or create the file are only logged.
            DP.E("file reveiverunningable :" + e.toString());
        } finally {
            // copyFile may already have closed the input stream; closing an already closed socket
            // has no effect.
            if (client != null) {
                try {
                    client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
