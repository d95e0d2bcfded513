/*
 * Builds a GET URL for the SMS verify endpoint, putting the API key, secret, phone number and
 * brand into the query string.
 */
package com.cyleto.nshare.cash.request;

public class VerifyRequest {
    private static final String SMS_APIKEY = "YOUR_API_KEY";
    private static final String SMS_APISECRET = "YOUR_API_SECRET";

    private static final String SMS_URL = "https://api.nexmo.com/verify/json";


    private static final String BRAND = "Nshare";

    public static String getRequestUrl(final String phone) {
        StringBuilder builder = new StringBuilder();

        // phone is appended unencoded, so it must already be query-safe; for "123" the tail reads
        // number=123&brand=Nshare.
        builder.append(SMS_URL).append("?").append("api_key=").append(SMS_APIKEY)
                .append("&").append("api_secret=").append(SMS_APISECRET)
                .append("&").append("number=").append(phone).append("&")
                .append("brand=").append(BRAND);

        return builder.toString();
    }

}
