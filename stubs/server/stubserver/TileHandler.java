/*
 * Part of the stub server (see StubServer): the map tile server (tiles.alpregio.example), drawing
 * each tile "<layer>/<z>/<x>/<y>.png" as a 256x256 PNG in the layer's colour with its border and
 * a mark placed by z/x/y.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class TileHandler implements StubServer.Handler {

    private static final Pattern TILE = Pattern.compile("([a-z]+)/(\\d+)/(\\d+)/(\\d+)\\.png");

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        Matcher m = TILE.matcher(request.path);
        if (!m.matches()) {
            return StubServer.Response.notFound();
        }
        int z = Integer.parseInt(m.group(2));
        int x = Integer.parseInt(m.group(3));
        int y = Integer.parseInt(m.group(4));
        if (z > 20 || x >= (1 << z) || y >= (1 << z)) {
            return StubServer.Response.notFound();
        }
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = tile.createGraphics();
        g.setColor(new Color(0x40000000 | (m.group(1).hashCode() & 0xffffff), true));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.DARK_GRAY);
        g.drawRect(0, 0, 255, 255);
        // a mark whose position tells the tiles apart
        g.fillOval((x * 37 + z * 11) % 224, (y * 53 + z * 7) % 224, 32, 32);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(tile, "png", png);
        return new StubServer.Response(200, "image/png", png.toByteArray());
    }
}
