/*
 * Synchronous HTTP helper built on HttpURLConnection. It opens a connection with 15-second
 * timeouts, optionally sends a map as a URL-encoded form body, and returns the whole body of a 200
 * reply as one string. Because it blocks, callers need a background thread, since Android rejects
 * network calls on the main thread by default.
 */
package welravio.premiersports.com.freesports;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WebRequest {

    /**
     * Only POST is checked; any other value, 1 or not, sends GET.
     */
    public final static int GET = 1;
    public final static int POST = 2;

    public WebRequest(Context context) {
    }

    /**
     * n is ignored and no body is sent.
     */
    public String makeWebServiceCall(String url, int requestmethod, int n) {
        return makeWebServiceCall(url, requestmethod, null);
    }

    // Blocks until the reply is read; returns its body, or null when the call fails.
    public String makeWebServiceCall(String urladdress, int requestmethod, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(urladdress).openConnection();
            conn.setReadTimeout(15000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod(requestmethod == POST ? "POST" : "GET");

            if (params != null) {
                Uri.Builder form = new Uri.Builder();
                // HashMap order decides the field order, so {a=1, b=x y} can become a=1&b=x%20y or
                // b=x%20y&a=1.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.appendQueryParameter(entry.getKey(), entry.getValue());
                }
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream os = conn.getOutputStream();
                os.write(form.build().getEncodedQuery().getBytes("UTF-8"));
                os.close();
            }

            // Any other status, even 201 or 204, yields null, the same as an IOException.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }

            StringBuilder response = new StringBuilder();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            String line;
            // readLine strips line breaks, so a body of "a\nb" comes back as "ab".
            while ((line = br.readLine()) != null) {
                response.append(line);
            }
            br.close();
            return response.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // This runs on every return path, including the early null for a non-200 status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
