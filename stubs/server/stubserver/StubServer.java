/*
 * Stand-in for the outside servers the app calls (platform API and community server, routing,
 * geocoding and the rest): one small HTTP server on this machine that the JVM uses as its
 * HTTP and HTTPS proxy. It answers CONNECT and ends TLS itself with a certificate made at start,
 * which only this JVM is set to trust, and dispatches each request by host and path to a handler
 * that computes the answer from the shipped data set (data.json) and what earlier requests stored.
 * For tests and runs only.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class StubServer {

    /** Answers the requests of one host. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        /** Path without the leading "/" and without the query. */
        public final String path;
        public final Map<String, String> query;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        public String param(String name) {
            return query.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final class Response {
        final int code;
        final String contentType;
        final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int code, String json) {
            return new Response(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public static Response notFound() {
            return json(404, "{\"message\":\"not found\"}");
        }
    }

    private static StubServer running;

    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    });
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final Properties savedProxy = new Properties();
    private final SSLContext sslContext;
    private final Certificate certificate;
    private final SSLContext previousContext;
    private final SSLSocketFactory previousFactory;
    private final HostnameVerifier previousVerifier;
    private volatile boolean stopped;

    public static synchronized StubServer start() {
        if (running == null) {
            try {
                running = new StubServer();
            } catch (Exception e) {
                throw new IllegalStateException("stub server does not start", e);
            }
        }
        return running;
    }

    private StubServer() throws Exception {
        Data data = Data.load();
        handlers.put("api.tourportal.example", new PlatformHandler(data));
        handlers.put("www.trailguide.example", new TermsHandler());
        handlers.put("routing.tourplanner.example", new RoutingHandler());
        handlers.put("nominatim.openstreetmap.org", new NominatimHandler());
        handlers.put("tiles.alpregio.example", new TileHandler());

        if (keyStore == null) {
            keyStore = makeKeyStore();
        }
        certificate = keyStore.getCertificate("stub");
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("stub", certificate);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(this::acceptLoop);

        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts"}) {
            String value = System.getProperty(key);
            if (value != null) {
                savedProxy.setProperty(key, value);
            }
        }
        String port = Integer.toString(getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.nonProxyHosts", "localhost|127.*|[::1]");

        previousContext = SSLContext.getDefault();
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        previousVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        SSLContext.setDefault(sslContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        HttpsURLConnection.setDefaultHostnameVerifier((host, session) -> {
            try {
                return certificate.equals(session.getPeerCertificates()[0]) || previousVerifier.verify(host, session);
            } catch (IOException e) {
                return false;
            }
        });
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        synchronized (StubServer.class) {
            if (stopped) {
                return;
            }
            stopped = true;
            if (running == this) {
                running = null;
            }
        }
        try {
            serverSocket.close();
        } catch (IOException e) {
            // closing anyway
        }
        pool.shutdownNow();
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort", "http.nonProxyHosts"}) {
            String value = savedProxy.getProperty(key);
            if (value != null) {
                System.setProperty(key, value);
            } else {
                System.clearProperty(key);
            }
        }
        SSLContext.setDefault(previousContext);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        HttpsURLConnection.setDefaultHostnameVerifier(previousVerifier);
    }

    // ---------------------------------------------------------------------------------------------
    // certificate

    private static final char[] PASSWORD = "stubserver".toCharArray();
    /** Made once per JVM, so that every server of a run presents the same certificate. */
    private static KeyStore keyStore;

    /** A new RSA key and self-signed certificate for the .example hosts, made with the JDK's keytool. */
    private static KeyStore makeKeyStore() throws Exception {
        File file = File.createTempFile("stubserver", ".p12");
        file.delete();
        try {
            String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "2", "-dname", "CN=stub server", "-ext", "SAN=dns:*.example,dns:api.tourportal.example,dns:routing.tourplanner.example,dns:www.trailguide.example,dns:tiles.alpregio.example,dns:nominatim.openstreetmap.org,dns:localhost",
                    "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            byte[] output = process.getInputStream().readAllBytes();
            if (process.waitFor() != 0) {
                throw new IOException("keytool: " + new String(output, StandardCharsets.UTF_8));
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, PASSWORD);
            }
            return keyStore;
        } finally {
            file.delete();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // proxy and HTTP

    private void acceptLoop() {
        while (!stopped) {
            try {
                Socket socket = serverSocket.accept();
                pool.execute(() -> serve(socket));
            } catch (IOException e) {
                if (!stopped) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String tunnelHost = null;
            while (true) {
                String line = readLine(in);
                if (line == null || line.isEmpty()) {
                    return;
                }
                String[] parts = line.split(" ");
                Map<String, String> headers = readHeaders(in);
                if ("CONNECT".equals(parts[0])) {
                    tunnelHost = parts[1].split(":")[0];
                    out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket tls = (SSLSocket) sslContext.getSocketFactory().createSocket(s, tunnelHost, s.getPort(), true);
                    tls.setUseClientMode(false);
                    tls.startHandshake();
                    in = tls.getInputStream();
                    out = tls.getOutputStream();
                    continue;
                }
                byte[] body = readBody(in, headers);
                String target = parts[1];
                String host = tunnelHost;
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    String rest = target.substring(target.indexOf("//") + 2);
                    int slash = rest.indexOf('/');
                    host = slash < 0 ? rest : rest.substring(0, slash);
                    target = slash < 0 ? "/" : rest.substring(slash);
                }
                if (host == null) {
                    host = headers.getOrDefault("host", "");
                }
                host = host.split(":")[0].toLowerCase(Locale.ROOT);
                Response response = dispatch(parts[0], host, target, body);
                boolean close = "close".equalsIgnoreCase(headers.get("connection"));
                writeResponse(out, parts[0], response, close);
                if (close) {
                    return;
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private Response dispatch(String method, String host, String target, byte[] body) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = new LinkedHashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    query.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
                }
            }
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        Handler handler = handlers.get(host);
        if (handler == null) {
            // Any host without a handler gets a 502 answer from this stub. Because the JVM's proxy
            // settings send every request here, a request to another host never reaches that host
            // while the stub runs.
            return Response.json(502, "{\"message\":\"unknown host " + host + "\"}");
        }
        try {
            Response response = handler.handle(new Request(method, decode(path), query, body));
            return response != null ? response : Response.notFound();
        } catch (Exception e) {
            e.printStackTrace();
            return Response.json(500, "{\"message\":\"" + e + "\"}");
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void writeResponse(OutputStream out, String method, Response response, boolean close) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(response.code).append(' ').append(reason(response.code)).append("\r\n");
        head.append("Content-Type: ").append(response.contentType).append("\r\n");
        head.append("Content-Length: ").append(response.body.length).append("\r\n");
        head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(method)) {
            out.write(response.body);
        }
        out.flush();
    }

    private static String reason(int code) {
        switch (code) {
            case 200: return "OK";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 409: return "Conflict";
            // Codes not listed get "OK" or "Error" as the reason phrase, not the standard HTTP
            // phrases such as "Internal Server Error" for 500. This only matters to clients that
            // read the status text.
            default: return code < 400 ? "OK" : "Error";
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("content-length");
        // The body is read only by Content-Length, and a body without that header counts as empty.
        // A standard HTTP/1.1 server also accepts chunked request bodies, but the stub does not
        // decode them, so their bytes stay on the stream and are read as the next request line.
        return length != null ? in.readNBytes(Integer.parseInt(length)) : new byte[0];
    }
}
