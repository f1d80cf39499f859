/*
 * Stand-in for the web server of the terms of use (www.trailguide.example): serves the terms
 * page of each language it has (terms/<lang>/agb.html) under /mobile/<lang>/agb.html.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class TermsHandler implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        if (!request.path.matches("mobile/[a-z]{2}/agb\\.html")) {
            return StubServer.Response.notFound();
        }
        InputStream in = TermsHandler.class.getResourceAsStream("terms/" + request.path.substring("mobile/".length()));
        if (in == null) {
            return StubServer.Response.notFound();
        }
        try {
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                page.write(buffer, 0, n);
            }
            return new StubServer.Response(200, "text/html; charset=utf-8", page.toByteArray());
        } finally {
            in.close();
        }
    }
}
