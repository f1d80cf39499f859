/*
 * Checks HttpRequest against a local HttpServer. The server's one handler writes back the
 * request's method, path, Accept header, Content-Type header and body, separated by spaces. Each
 * test gets a fresh server from startServer and builds its requests through request(), so most
 * assertions compare HttpRequest's output with that echo line. stopServer shuts the server down
 * after each test.
 */
package de.mirorix.framework;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private HttpServer server;
    private String base;

    /** Answers "METHOD path accept content-type body"; path /missing gives 404 with an error body. */
    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port and backlog 0 asks for the default, so runs
        // never clash on a fixed port. The real port is read back afterwards for base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buffer = new byte[1024];
                // Drains the request body in 1024-byte chunks. A GET sends none, so body stays
                // empty and the echo ends in a trailing space.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // A missing header reads as null from getFirst, and string concatenation prints it
                // as "null". So a GET to /tours echoes "GET /tours application/json null ".
                String answer = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                        + exchange.getRequestHeaders().getFirst("Accept") + " "
                        + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8");
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                String echo = exchange.getRequestHeaders().getFirst("X-Test");
                if (echo != null) {
                    exchange.getResponseHeaders().add("X-Echo", echo);
                }
                // The length passed is the exact byte count of the UTF-8 answer, so the client
                // reads a fixed-length body. /missing gets the same echo body but with status 404.
                exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, bytes.length);
                exchange.getResponseBody().write(bytes);
                // Closing the exchange flushes and ends the response.
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Stopping with delay 0 drops open exchanges at once instead of waiting for them to
        // finish.
        server.stop(0);
    }

    private HttpRequest request() {
        // Every request in these tests carries this User-Agent. No Accept header is set here, so
        // the application/json in the expected echoes comes from HttpRequest itself.
        return new HttpRequest(RuntimeEnvironment.getApplication()).addHeader("User-Agent", "test");
    }

    @Test
    public void verbsSendTheirBodiesAndHeaders() throws Exception {
        assertEquals("GET /tours application/json null ", request().get(base + "/tours").execute());
        assertEquals("POST /route application/json application/x-www-form-urlencoded a=1&b=2",
                request().postWithBody(base + "/route", "a=1&b=2").execute());
        assertEquals("PUT /baskets/7 application/json application/json {\"name\":\"Almen\"}",
                request().putJson(base + "/baskets/7", new JSONObject().put("name", "Almen")).execute());
        // An explicit Accept header replaces that default, and the echo shows text/plain.
        assertEquals("DELETE /baskets/7 text/plain null ",
                request().addHeader("Accept", "text/plain").delete(base + "/baskets/7").execute());

        // The handler copies X-Test into the X-Echo response header, which getHeaderField reads
        // back.
        HttpRequest echo = request().addHeader("X-Test", "ja").post(base + "/x");
        assertEquals(200, echo.getResponseCode());
        assertEquals("ja", echo.getHeaderField("X-Echo"));
    }

    @Test
    public void errorBodyIsReturnedAndStreamIsReadable() throws Exception {
        HttpRequest missing = request().get(base + "/missing");
        assertEquals(404, missing.getResponseCode());
        // execute returns the body of a 404 reply as well, not only of successful replies.
        assertEquals("GET /missing application/json null ", missing.execute());

        InputStream stream = request().postJson(base + "/pdf", new JSONObject().put("id", 5)).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads byte by byte until -1 to show that the stream from openStream gives the whole body
        // and then ends.
        for (int b; (b = stream.read()) != -1; ) {
            out.write(b);
        }
        stream.close();
        assertEquals("POST /pdf application/json application/json {\"id\":5}", out.toString("UTF-8"));
    }

    @Test
    public void unreachableServerGives500() {
        // With the server stopped before the request, the connection fails, and HttpRequest is
        // expected to report 500 instead of throwing.
        server.stop(0);
        HttpRequest request = request().get(base + "/tours");
        assertEquals(500, request.getResponseCode());
    }
}
