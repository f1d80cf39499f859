/*
 * Fluent wrapper around HttpURLConnection: addHeader collects headers, a verb method such as get
 * or postJson opens the connection and, for the body variants, writes the body at once, and
 * execute or openStream reads the response. Headers must therefore be added before the verb call,
 * because openConnection copies them at that moment. Accept and User-Agent get defaults unless
 * given, requests to the testing host get a basic-auth header, and a TLS workaround is applied to
 * each connection. execute returns the body as a string and disconnects; openStream instead
 * returns a stream whose close disconnects.
 */
package de.mirorix.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import de.mirorix.api.DataClient;
import de.mirorix.application.FlavorConfig;
import de.mirorix.application.MyApplication;
import de.mirorix.application.TlsSocketSupport;
import com.zendelix.framework.util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpRequest {
    private Context context;
    private HttpURLConnection connection;
    /**
     * Filled by readResponse; null when neither the response nor the error stream can be read.
     */
    private String responseBody;
    /**
     * Kept across calls, so a second verb call on the same instance sends the same headers again.
     */
    private Map<String, String> headers;

    public HttpRequest(Context context) {
        this.context = context;
        this.headers = new HashMap<>();
    }

    public HttpRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public HttpRequest get(String url) {
        connection = openConnection(context, url, "GET");
        return this;
    }

    public HttpRequest post(String url) {
        connection = openConnection(context, url, "POST");
        return this;
    }

    public HttpRequest postWithBody(String url, String body) {
        connection = openConnection(context, url, "POST");
        // The body is sent before this returns, so headers added afterwards never reach the
        // request.
        writeBody(body);
        return this;
    }

    public HttpRequest postJson(String url, JSONObject json) {
        connection = openConnection(context, url, "POST");
        writeJson(json);
        return this;
    }

    public HttpRequest putJson(String url, JSONObject json) {
        connection = openConnection(context, url, "PUT");
        writeJson(json);
        return this;
    }

    public HttpRequest put(String url) {
        connection = openConnection(context, url, "PUT");
        return this;
    }

    public HttpRequest delete(String url) {
        connection = openConnection(context, url, "DELETE");
        return this;
    }

    public HttpRequest head(String url) {
        connection = openConnection(context, url, "HEAD");
        return this;
    }

    public String execute() {
        // Reads the whole body, falling back to the error stream, then releases the connection.
        readResponse();
        disconnect();
        return responseBody;
    }

    public InputStream openStream() {
        try {
            InputStream stream = connection.getInputStream();
            if (stream != null) {
                // Wrapped so that closing the stream also disconnects the connection.
                return new ResponseStream(this, stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null when no stream is available; the connection is then left open.
        return null;
    }

    public int getResponseCode() {
        try {
            return connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed status read reports 500, so callers treat it like a server error.
            return 500;
        }
    }

    public String getHeaderField(String key) {
        return connection.getHeaderField(key);
    }

    public void disconnect() {
        if (connection != null) connection.disconnect();
    }

    private HttpURLConnection openConnection(Context context, String urlString, String method) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();

            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                String key = headerEntry.getKey();
                String value = headerEntry.getValue();

                // Null keys or values are skipped instead of being sent.
                if (key != null && value != null) connection.addRequestProperty(key, value);
            }

            // The default applies only when no header was given under exactly this key.
            if (!headers.containsKey("Accept")) {
                connection.addRequestProperty("Accept", "application/json");
            }

            if (!headers.containsKey("User-Agent")) {
                connection.addRequestProperty("User-Agent", DataClient.getInstance(context).getUserAgent());
            }

            if (method != null) connection.setRequestMethod(method);

            // Authorization for the testing server
            if (FlavorConfig.getTestingServerUrl() != null && urlString.contains("testing.tourportal.example")) {
                connection.addRequestProperty("Authorization", MyApplication.getBasicAuthHeader());
            }

            TlsSocketSupport.applyTlsWorkaround(context, connection);

        } catch (IOException e) {
            e.printStackTrace();
            // Any I/O failure while setting up yields a null connection.
            connection = null;
        }

        return connection;
    }

    @SuppressLint("NewApi")
    private boolean writeBody(String body) {
        try {
            connection.setDoOutput(true);

            byte[] bytes;
            // StandardCharsets exists only from KitKat on, so older devices encode by charset
            // name; both give the same UTF-8 bytes.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                bytes = body.getBytes("UTF-8");
            } else {
                bytes = body.getBytes(StandardCharsets.UTF_8);
            }

            // The length is the byte count, not the character count: a body of "ä" is one char but
            // two UTF-8 bytes, so it announces 2.
            connection.setFixedLengthStreamingMode(bytes.length);

            BufferedOutputStream outputStream = new BufferedOutputStream(connection.getOutputStream());
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    private boolean writeJson(JSONObject json) {
        connection.addRequestProperty("Content-Type", "application/json");
        return writeBody(json.toString());
    }

    private void readResponse() {
        try {
            // HttpURLConnection throws here on error status codes such as 404, so the body then
            // comes from the error stream.
            responseBody = StreamUtils.readString(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            try {
                responseBody = StreamUtils.readString(connection.getErrorStream());
            } catch (IOException e2) {
                e2.printStackTrace();
                responseBody = null;
            }
        }
    }

    public enum HttpMethod {
        PUT, POST, GET, DELETE
    }

    private class ResponseStream extends InputStream {
        private HttpRequest request;
        private InputStream stream;

        private ResponseStream(HttpRequest request, InputStream stream) {
            this.request = request;
            this.stream = stream;
        }

        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public void close() throws IOException {
            // Closing the stream is where a streamed request releases its connection.
            request.disconnect();
            stream.close();
        }
    }
}
