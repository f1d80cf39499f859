/*
 * Part of the stub server (see StubServer): stand-in for the routing server
 * (routing.tourplanner.example). It routes over a small path graph of the Villach area (PLACES,
 * EDGES) with Dijkstra: start and destination are joined to their nearest graph nodes, the way
 * type of "costff" picks the cost (length, or length plus climbing for "flat"), and the answer
 * carries the line every 50 m or less with altitudes, its length and the duration at the speed of
 * "costff". Points farther than 3 km from the graph are joined by the straight line.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class RoutingHandler implements StubServer.Handler {

    /** A named node of the path graph: latitude, longitude, altitude (m), town, postcode. */
    static final class Place {
        final String name;
        final double lat;
        final double lon;
        final double alt;
        final String town;
        final String postcode;

        Place(String name, double lat, double lon, double alt, String town, String postcode) {
            this.name = name;
            this.lat = lat;
            this.lon = lon;
            this.alt = alt;
            this.town = town;
            this.postcode = postcode;
        }
    }

    static final List<Place> PLACES = Arrays.asList(
            new Place("Villach Hauptbahnhof", 46.6186, 13.8480, 501, "Villach", "9500"),
            new Place("Hauptplatz Villach", 46.6139, 13.8458, 501, "Villach", "9500"),
            new Place("Warmbad Villach", 46.5890, 13.8280, 505, "Villach", "9504"),
            new Place("St. Andrä", 46.6270, 13.8700, 505, "Villach", "9500"),
            new Place("Burgruine Landskron", 46.6390, 13.8850, 670, "Villach", "9523"),
            new Place("Annenheim", 46.6530, 13.9000, 505, "Treffen am Ossiacher See", "9520"),
            new Place("Kanzelhöhe", 46.6780, 13.9050, 1500, "Treffen am Ossiacher See", "9520"),
            new Place("Gerlitzen Gipfel", 46.6920, 13.9150, 1909, "Treffen am Ossiacher See", "9520"),
            new Place("Drobollach", 46.5850, 13.8870, 520, "Villach", "9580"),
            new Place("Faak am See", 46.5660, 13.9190, 560, "Finkenstein am Faaker See", "9583"),
            new Place("Möltschach", 46.6020, 13.8120, 520, "Villach", "9500"),
            new Place("Oberfederaun", 46.5960, 13.7850, 560, "Villach", "9504"),
            new Place("Rosstratte", 46.6120, 13.7230, 1730, "Bad Bleiberg", "9530"),
            new Place("Dobratsch Gipfel", 46.6030, 13.6720, 2166, "Bad Bleiberg", "9530"));

    /** Ways between PLACES, by index. */
    private static final int[][] EDGES = {
            {0, 1}, {1, 2}, {0, 3}, {3, 4}, {4, 5}, {5, 6}, {6, 7}, {2, 8}, {8, 9},
            {1, 10}, {10, 11}, {2, 11}, {11, 12}, {12, 13}};

    private static final double SNAP_RADIUS = 3000;
    private static final double STEP = 50;

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        String engine;
        if (request.path.equals("route")) {
            engine = "standard";
        } else if (request.path.equals("osrm/route")) {
            engine = "osrm";
        } else {
            return StubServer.Response.notFound();
        }
        double[][] ends = parseQuery(request.param("q"));
        if (ends == null) {
            return StubServer.Response.json(200, "{\"status\":\"ERROR\"}");
        }
        String[] cost = parseCost(request.param("costff"));
        double speed = cost.length > 3 ? Double.parseDouble(cost[3]) : 4.0;
        boolean flat = cost.length > 2 && cost[2].equals("flat");

        List<double[]> points = route(ends[0], ends[1], flat);
        StringBuilder geometry = new StringBuilder();
        double length = 0;
        for (int i = 0; i < points.size(); i++) {
            double[] p = points.get(i);
            if (i > 0) {
                double[] q = points.get(i - 1);
                length += PlatformHandler.distance(q[0], q[1], p[0], p[1]);
                geometry.append(' ');
            }
            geometry.append(String.format(Locale.US, "%.6f,%.6f,%.0f", p[1], p[0], p[2]));
        }

        JsonObject answer = new JsonObject();
        answer.addProperty("status", "OK");
        answer.addProperty("engine", engine);
        answer.addProperty("length", Math.round(length * 10) / 10.0);
        answer.addProperty("duration", Math.round(length / (speed / 3.6) * 1000));
        answer.addProperty("geometry", geometry.toString());
        answer.add("attributes", new JsonArray());
        return StubServer.Response.json(200, answer.toString());
    }

    /** "from:<lat>,<lon> to:<lat>,<lon>" as {{lat, lon}, {lat, lon}}, or null. */
    private static double[][] parseQuery(String q) {
        if (q == null) {
            return null;
        }
        String[] parts = q.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].startsWith("from:") || !parts[1].startsWith("to:")) {
            return null;
        }
        try {
            return new double[][]{latLon(parts[0].substring(5)), latLon(parts[1].substring(3))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static double[] latLon(String text) {
        String[] values = text.split(",");
        double lat = Double.parseDouble(values[0]);
        double lon = Double.parseDouble(values[1]);
        if (Math.abs(lat) > 90 || Math.abs(lon) > 180) {
            throw new IllegalArgumentException(text);
        }
        return new double[]{lat, lon};
    }

    /** "(sport-preset hiking network 4.0)" as its words. */
    private static String[] parseCost(String costff) {
        return costff == null ? new String[0] : costff.replaceAll("[()]", " ").trim().split("\\s+");
    }

    /** The points {lat, lon, alt} from start to destination. */
    private static List<double[]> route(double[] from, double[] to, boolean flat) {
        int a = nearest(from);
        int b = nearest(to);
        List<double[]> corners = new ArrayList<>();
        if (a < 0 || b < 0) {
            corners.add(new double[]{from[0], from[1], 0});
            corners.add(new double[]{to[0], to[1], 0});
        } else {
            corners.add(new double[]{from[0], from[1], PLACES.get(a).alt});
            for (int node : shortestPath(a, b, flat)) {
                Place p = PLACES.get(node);
                corners.add(new double[]{p.lat, p.lon, p.alt});
            }
            corners.add(new double[]{to[0], to[1], PLACES.get(b).alt});
        }
        List<double[]> points = new ArrayList<>();
        points.add(corners.get(0));
        for (int i = 1; i < corners.size(); i++) {
            double[] s = corners.get(i - 1);
            double[] e = corners.get(i);
            double d = PlatformHandler.distance(s[0], s[1], e[0], e[1]);
            if (d < 1) {
                continue;
            }
            int steps = (int) Math.ceil(d / STEP);
            for (int k = 1; k <= steps; k++) {
                double f = (double) k / steps;
                points.add(new double[]{s[0] + (e[0] - s[0]) * f, s[1] + (e[1] - s[1]) * f, s[2] + (e[2] - s[2]) * f});
            }
        }
        if (points.size() == 1) {
            points.add(corners.get(corners.size() - 1));
        }
        return points;
    }

    /** Index of the graph node within SNAP_RADIUS of the point, or -1. */
    private static int nearest(double[] point) {
        int best = -1;
        double bestDistance = SNAP_RADIUS;
        for (int i = 0; i < PLACES.size(); i++) {
            double d = PlatformHandler.distance(point[0], point[1], PLACES.get(i).lat, PLACES.get(i).lon);
            if (d <= bestDistance) {
                best = i;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Dijkstra from a to b; the nodes of the way, a and b included (just a when a == b). */
    private static List<Integer> shortestPath(int a, int b, boolean flat) {
        int n = PLACES.size();
        double[] cost = new double[n];
        int[] previous = new int[n];
        boolean[] done = new boolean[n];
        Arrays.fill(cost, Double.MAX_VALUE);
        Arrays.fill(previous, -1);
        cost[a] = 0;
        for (int round = 0; round < n; round++) {
            int u = -1;
            for (int i = 0; i < n; i++) {
                if (!done[i] && cost[i] < Double.MAX_VALUE && (u < 0 || cost[i] < cost[u])) {
                    u = i;
                }
            }
            if (u < 0) {
                break;
            }
            done[u] = true;
            for (int[] edge : EDGES) {
                int v = edge[0] == u ? edge[1] : edge[1] == u ? edge[0] : -1;
                if (v >= 0 && !done[v]) {
                    Place p = PLACES.get(u);
                    Place q = PLACES.get(v);
                    double c = PlatformHandler.distance(p.lat, p.lon, q.lat, q.lon);
                    if (flat) {
                        c += 10 * Math.abs(q.alt - p.alt);
                    }
                    if (cost[u] + c < cost[v]) {
                        cost[v] = cost[u] + c;
                        previous[v] = u;
                    }
                }
            }
        }
        List<Integer> path = new ArrayList<>();
        for (int node = b; node >= 0; node = previous[node]) {
            path.add(0, node);
            if (node == a) {
                break;
            }
        }
        return path;
    }
}
