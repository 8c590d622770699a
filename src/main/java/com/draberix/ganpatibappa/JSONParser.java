package com.draberix.ganpatibappa;

import org.apache.http.NameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class JSONParser {

    /**
     * Sends the request with params as the query string and returns the response body. A failed
     * connection or an error status throws, so the caller keeps what it had.
     */
    public String makeHttpRequest(String url, String method, List<NameValuePair> params)
            throws IOException {

        String query = "";
        // Each name and value is URL-encoded as UTF-8. The first pair opens with "?" and the rest
        // join with "&". An empty params list leaves url as it is.
        for (NameValuePair param : params) {
            query += (query.length() == 0 ? "?" : "&") + URLEncoder.encode(param.getName(), "UTF-8")
                    + "=" + URLEncoder.encode(param.getValue(), "UTF-8");
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        connection.setRequestMethod(method);

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                connection.getInputStream(), "UTF-8"));
        StringBuilder json = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops line ends, so every line, the last one too, comes back ending in a
            // single "\n".
            json.append(line).append("\n");
        }
        reader.close();

        return json.toString();
    }
}
