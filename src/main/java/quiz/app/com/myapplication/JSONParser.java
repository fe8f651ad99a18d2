/*
 * Same fetch as JSONObjectParser, but the body must be a JSON array. A body holding an object
 * throws JSONException and gives null.
 */
package quiz.app.com.myapplication;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Fetches a url with an HTTP GET and parses its body as a JSON array. Any failure is logged and
 * gives null, which every caller checks.
 */
public class JSONParser {

    public JSONArray getJSONFromUrl(String url) {
        // Shares the download step and its null-on-failure rule.
        String body = JSONObjectParser.download(url);
        if (body == null) {
            return null;
        }
        try {
            return new JSONArray(body);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            return null;
        }
    }
}
