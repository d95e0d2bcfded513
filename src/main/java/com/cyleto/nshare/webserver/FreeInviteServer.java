package com.cyleto.nshare.webserver;

import com.cyleto.nshare.KeyConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Web server that hands this app's package file to any browser that asks, on
 * KeyConstants.FREE_SHARE_SERVER_PORT. It listens on the address in the system property
 * nshare.listen, or on all interfaces when it is not set.
 */
public class FreeInviteServer extends NanoHTTPD {

    private final File mApk;

    public FreeInviteServer(File apk) {
        super(System.getProperty("nshare.listen"), KeyConstants.FREE_SHARE_SERVER_PORT);
        mApk = apk;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            // Every request gets the same file, whatever its path or method. The file's length
            // becomes the fixed Content-Length, and the stream is opened anew for each request.
            Response response = newFixedLengthResponse(Response.Status.OK,
                    "application/vnd.android.package-archive", new FileInputStream(mApk), mApk.length());
            // Browsers save the download under the quoted file name.
            response.addHeader("Content-Disposition", "attachment; filename=\"" + mApk.getName() + "\"");
            return response;
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
    }
}
