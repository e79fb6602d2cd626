/*
 * Sends blocking HTTP requests through HttpURLConnection and reports each outcome in a ResponseObj
 * instead of throwing. httpPost sends a form and keeps the reply body as text, and downFile saves
 * the body of a 200 reply to a file. Both read the reply through copy, which reports the byte
 * count to an optional DownloadPrograssListener and stops early when the listener cancels. On an
 * IOException, result holds the exception's text.
 */
package com.drararia.analytics.net;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * Depending on the method, result holds the reply body, the saved file's path or an
     * exception's text. It stays null when nothing sets it, as in a non-200 download.
     */
    public static class ResponseObj {
        /** The HTTP status, or -1 when the request did not complete. */
        public int code = -1;
        public String result;
    }

    /**
     * POSTs params form-encoded; result is the body's text.
     */
    public static ResponseObj httpPost(String url, Map params) {
        ResponseObj obj = new ResponseObj();
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            // Keys and values go through String.valueOf, so a null becomes "null". For example,
            // {a=1, b=x y} gives "a=1&b=x+y" in the map's iteration order.
            for (Object o : params.entrySet()) {
                Map.Entry e = (Map.Entry) o;
                // The first pair gets no "&" because the form is still empty at that point.
                form.append(form.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Statuses of 400 and above carry their body on the error stream. If that stream is
            // null, copy treats it as an empty body.
            copy(code < 400 ? conn.getInputStream() : conn.getErrorStream(), body, -1, null);
            obj.result = body.toString("UTF-8");
            // code is set only after the whole body is read, so a failure while reading leaves it
            // at -1.
            obj.code = code;
        } catch (IOException e) {
            obj.result = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return obj;
    }

    /**
     * Downloads url to the file at path; result is that path. A cancelled download returns -1.
     */
    public static ResponseObj downFile(String url, String path, DownloadPrograssListener listener) {
        ResponseObj obj = new ResponseObj();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // This is a GET request, since no method is set.
            int code = conn.getResponseCode();
            if (code == 200) {
                // FileOutputStream replaces any file already at path.
                OutputStream out = new FileOutputStream(path);
                try {
                    // getContentLength is -1 when the length is unknown, and that value goes to
                    // the listener as it is.
                    if (!copy(conn.getInputStream(), out, conn.getContentLength(), listener)) {
                        // On cancel, the inner finally closes the file and the outer one
                        // disconnects. The bytes already written stay in the file, code stays -1
                        // and result stays null.
                        return obj;
                    }
                } finally {
                    out.close();
                }
                obj.result = path;
            }
            // Any status other than 200 writes no file and sets only code.
            obj.code = code;
        } catch (IOException e) {
            obj.result = e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return obj;
    }

    /** Copies in to out; false when the listener cancels. */
    private static boolean copy(InputStream in, OutputStream out, long contentLength,
                                DownloadPrograssListener listener) throws IOException {
        // A null stream counts as a successful empty copy, and the listener is never called.
        if (in == null) {
            return true;
        }
        try {
            byte[] buffer = new byte[8192];
            long current = 0;
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Cancel is checked before each chunk is written, so the chunk read on cancel is
                // dropped.
                if (listener != null && listener.cancel()) {
                    return false;
                }
                out.write(buffer, 0, n);
                current += n;
                if (listener != null) {
                    listener.onProgress(current, contentLength, false);
                }
            }
            // After the last chunk, done=true is reported once, with the total byte count.
            if (listener != null) {
                listener.onProgress(current, contentLength, true);
            }
            return true;
        } finally {
            // Only the input stream is closed here; the caller closes out.
            in.close();
        }
    }
}
