package com.cyleto.nshare.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class NInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Restart registration to fetch the updated Instance ID token.
        Intent intent = new Intent(this, NRegistrationIntentService.class);
        startService(intent);
    }
}
