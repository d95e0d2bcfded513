/*
 * Settings for push messaging: the server's base address, the registration script path, the sender
 * id and an app type tag.
 */
package com.cyleto.nshare.gcm;

public class GCM_Config {

    public static final String BASE_URL = "http://push.appserver.example/";
    public static final String REGISTRATION_URL = "registerGCM.php";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String APP_TYPE = "PUSH_NSHARE";
}
