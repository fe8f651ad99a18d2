/*
 * Fetches a url's body with a plain HTTP GET through download and turns it into a JSONObject.
 * download is package-private so that JSONParser can reuse it for arrays. A failed request and an
 * unparsable body both log under "JSON Parser", so a caller gets the same null for either.
 */
package quiz.app.com.myapplication;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a url with an HTTP GET and parses its body as a JSON object. Any failure is logged and
 * gives null, which every caller checks.
 */
public class JSONObjectParser {

    public JSONObject getJSONFromUrl(String url) {
        // A null body means the request already failed and was logged, so parsing is skipped.
        String body = download(url);
        if (body == null) {
            return null;
        }
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            Log.e("JSON Parser", "Error parsing data " + e.toString());
            return null;
        }
    }

    /**
     * Returns the body of an HTTP GET of url, or null when the request fails.
     */
    static String download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads 4096 bytes at a time until read returns -1 at end of stream, so a body of
                // any length is collected whole.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The bytes are decoded as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            } finally {
                // Runs on both the return path and the exception path, so the connection is always
                // released.
                connection.disconnect();
            }
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a bad url also lands here, as does the
            // IOException that getInputStream throws for status codes of 400 and up.
            Log.e("JSON Parser", "Error downloading " + url + ": " + e.toString());
            return null;
        }
    }
}
