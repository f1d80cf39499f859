/*
 * Part of the stub server (see StubServer): the media files (audio guides) of the platform, served
 * below "media/" from the files of the folder media/.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class MediaHandler {

    private MediaHandler() {
    }

    static StubServer.Response handle(StubServer.Request request) {
        String name = request.path.substring("media/".length());
        InputStream in = name.matches("[A-Za-z0-9_.-]+") ? MediaHandler.class.getResourceAsStream("media/" + name) : null;
        if (in == null) {
            return StubServer.Response.notFound();
        }
        try {
            ByteArrayOutputStream file = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                file.write(buffer, 0, n);
            }
            String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
            return new StubServer.Response(200, type, file.toByteArray());
        } catch (IOException e) {
            return StubServer.Response.json(500, "{\"message\":\"not readable\"}");
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // read already
            }
        }
    }
}
