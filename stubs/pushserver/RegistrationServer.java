// Stand-in for the app's push registration server (GCM_Config.BASE_URL), which commands other machines.
package pushserver;

import fi.iki.elonen.NanoHTTPD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Accepts every registration posted to /registerGCM.php, keeps its form fields and answers
 * "success".
 */
public class RegistrationServer extends NanoHTTPD {

    public final List<Map<String, String>> registrations = new ArrayList<Map<String, String>>();

    public RegistrationServer(String host, int port) {
        super(host, port);
    }

    @Override
    public Response serve(IHTTPSession session) {
        if (!"/registerGCM.php".equals(session.getUri())) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        Map<String, String> form = new HashMap<String, String>();
        try {
            session.parseBody(form);
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        synchronized (registrations) {
            registrations.add(new HashMap<String, String>(session.getParms()));
        }
        return newFixedLengthResponse("success");
    }
}
