package com.cyleto.nshare.gcm;

/**
 * Constants for shared preferences keys.
 */
public class QuickstartPreferences {

    /**
     * Registration state for Google Cloud Messaging registration.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    /**
     * Registration completed flag.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
