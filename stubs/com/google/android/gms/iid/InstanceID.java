// Stand-in for Google Play services' InstanceID (push service), which Maven Central does not serve.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * This app instance's identity: an id made once and kept in the app's preferences, and tokens
 * made from it for a sender and a scope.
 */
public class InstanceID {

    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    public static InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        return new InstanceID(id);
    }

    /**
     * This token is made locally and never fails. Play services fetches its tokens over the
     * network.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
