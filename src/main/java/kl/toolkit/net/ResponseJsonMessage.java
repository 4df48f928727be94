/*
 * Parses a reply body into a JSONObject once; a body that is not a JSON object makes the
 * constructor throw JSONException.
 */
package kl.toolkit.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reply body read as a JSON object.
 */
public class ResponseJsonMessage {
    public final JSONObject json;

    public ResponseJsonMessage(String body) throws JSONException {
        json = new JSONObject(body);
    }
}
