package com.welnodor.itc;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Sends one request to the rail API and hands back the reply body. Method 1 is a GET with the
 * params in the query string; method 2 is a POST with them form-encoded. A failed request (an
 * exception or a status other than 200) gives null.
 */
public class TrainApiClient {
    public static final int GET = 1;
    public static final int POST = 2;

    Context context;

    public TrainApiClient(Context context) {
        this.context = context;
    }

    /**
     * Params are name/value pairs (first is the name, second the value); a null value is sent as
     * an empty string, and a null list sends no params.
     */
    public String makeServiceCall(String url, int method, List<? extends Pair> params) {
        HttpURLConnection con = null;
        try {
            String encoded = encodeParams(params);
            if (method != POST && encoded.length() > 0) {
                url = url + (url.indexOf('?') < 0 ? "?" : "&") + encoded;
            }

            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);

            if (method == POST) {
                byte[] body = encoded.getBytes("UTF-8");
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                con.setFixedLengthStreamingMode(body.length);
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            }

            int code = con.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e("TrainApiClient", "HTTP " + code + " from " + url);
                return null;
            }

            InputStream in = con.getInputStream();
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                response.write(buffer, 0, count);
            }
            in.close();
            return response.toString("UTF-8");
        } catch (Exception e) {
            Log.e("TrainApiClient", "Request to " + url + " failed", e);
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String encodeParams(List<? extends Pair> params) throws Exception {
        StringBuilder encoded = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Pair pair : params) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            String value = pair.second == null ? "" : String.valueOf(pair.second);
            encoded.append(URLEncoder.encode(String.valueOf(pair.first), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return encoded.toString();
    }
}
