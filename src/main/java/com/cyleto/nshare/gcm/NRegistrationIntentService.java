/*
 * Runs on the IntentService worker thread, so the blocking token request and HTTP post stay off
 * the UI thread. onHandleIntent fetches the token and posts it through sendRegistrationToServer.
 * It stores true in SENT_TOKEN_TO_SERVER only when both finish without an IOException.
 */
package com.cyleto.nshare.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.cyleto.nshare.DP;
import com.cyleto.nshare.utils.SharedPreferencesUtil;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Gets this instance's push token and registers it with the app's server, then records whether
 * that worked and broadcasts REGISTRATION_COMPLETE.
 */
public class NRegistrationIntentService extends IntentService {

    public NRegistrationIntentService() {
        super("NRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(this);
        try {
            String token = InstanceID.getInstance(this).getToken(GCM_Config.SENDER_ID, "GCM");
            sendRegistrationToServer(token);
            prefs.setValue(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true);
        } catch (IOException e) {
            DP.E("Failed to complete token refresh: " + e);
            // A refused post lands here too, since sendRegistrationToServer throws IOException for
            // it.
            prefs.setValue(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
        }
        // Sent on success and on failure alike; receivers tell the two apart through the stored
        // flag.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }

    /**
     * Posts the token and the app type to BASE_URL + REGISTRATION_URL; the system property
     * nshare.push.server, when set, replaces BASE_URL.
     */
    private void sendRegistrationToServer(String token) throws IOException {
        URL url = new URL(System.getProperty("nshare.push.server", GCM_Config.BASE_URL) + GCM_Config.REGISTRATION_URL);
        // Both values are URL-encoded, so characters such as '&' or '=' in them cannot split the
        // form fields.
        byte[] body = ("regId=" + URLEncoder.encode(token, "UTF-8")
                + "&appType=" + URLEncoder.encode(GCM_Config.APP_TYPE, "UTF-8")).getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Each timeout is 10 s; a timeout raises an IOException and so is recorded as a failed
            // send.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, including other 2xx codes, counts as a refusal.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Registration refused: HTTP " + connection.getResponseCode());
            }
        } finally {
            connection.disconnect();
        }
    }
}
