/*
 * Part of the stub server (see StubServer): the platform API of the configured API host —
 * category trees, platform data, objects by id (events dated from the day of the request), search by
 * name and nearby search per tree type, regions, dynamic menus, geo games, PDF and share pages, media
 * files (MediaHandler) — and, below "community/", the community server.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class PlatformHandler implements StubServer.Handler {

    private final Data data;
    private final CommunityHandler community;

    PlatformHandler(Data data) {
        this.data = data;
        this.community = new CommunityHandler(data);
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) {
        if (request.path.startsWith("community/")) {
            return community.handle(request);
        }
        if (request.path.startsWith("media/")) {
            return MediaHandler.handle(request);
        }
        String lang = request.param("lang") != null ? request.param("lang") : request.param("language") != null ? request.param("language") : "de";
        boolean fallback = "true".equals(request.param("fallback"));
        String[] segments = request.path.split("/");
        synchronized (data) {
            if (segments[0].equals("category") && segments.length == 3 && segments[1].equals("tree")) {
                JsonElement tree = data.object("categories").get(segments[2]);
                return tree == null ? StubServer.Response.notFound() : json(wrap("category", Data.localize(tree, lang, fallback)));
            }
            if (segments[0].equals("platform") && segments.length == 3 && segments[1].equals("data")) {
                return platformData(segments[2], request.param("category"), lang, fallback);
            }
            if (segments[0].equals("oois") && segments.length == 2) {
                JsonArray result = new JsonArray();
                for (String id : segments[1].split(",")) {
                    JsonObject ooi = Data.find(data.array("oois"), "id", id);
                    if (ooi != null) {
                        JsonObject local = Data.localize(ooi, lang, fallback).getAsJsonObject();
                        local.add("comments", comments(id));
                        datedFromToday(local);
                        result.add(local);
                    }
                }
                return json(wrap("result", result));
            }
            if (segments[0].equals("geocode") && segments.length == 2) {
                return geocode(segments[1], request.param("q"), limit(request));
            }
            if (segments[0].equals("nearby") && segments.length == 2) {
                String[] location = request.param("location").split(",");
                return nearby(segments[1], Double.parseDouble(location[0]), Double.parseDouble(location[1]), Double.parseDouble(request.param("radius")), limit(request));
            }
            if (request.path.equals("regions")) {
                return json(wrap("region", Data.localize(data.array("regions"), lang, fallback)));
            }
            if (request.path.equals("weather")) {
                return weather(request.param("region"), request.param("location"), lang);
            }
            if (request.path.equals("avalanche/report")) {
                return avalancheReport(lang);
            }
            if (segments[0].equals("dynamicmenu") && segments.length == 2) {
                JsonElement menu = data.object("dynamicMenus").get(segments[1]);
                return menu == null ? StubServer.Response.notFound() : json(Data.localize(menu, lang, true));
            }
            if (segments[0].equals("geogame") && segments.length == 2) {
                JsonObject game = Data.find(data.array("geoGames"), "id", segments[1]);
                return game == null ? StubServer.Response.notFound() : json(Data.localize(game, lang, true));
            }
            if (request.path.equals("geogames")) {
                return json(Data.localize(data.array("geoGames"), lang, true));
            }
            if (request.path.equals("generatePdf")) {
                return pdf(request.param("ids"), lang);
            }
            if (segments[0].equals("share") && segments.length == 3) {
                JsonObject ooi = Data.find(data.array("oois"), "id", segments[2]);
                if (ooi == null || !segments[1].equals(Data.text(ooi, "frontendtype"))) {
                    return StubServer.Response.notFound();
                }
                JsonObject local = Data.localize(ooi, "de", true).getAsJsonObject();
                String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(Data.text(local, "title"))
                        + "</title></head><body><h1>" + escape(Data.text(local, "title")) + "</h1><p>"
                        + escape(Data.text(local, "shortText")) + "</p></body></html>";
                return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
        return StubServer.Response.notFound();
    }

    private StubServer.Response platformData(String kind, String category, String lang, boolean fallback) {
        JsonElement element = data.object("platform").get(kind);
        if (element != null && element.isJsonObject()) {
            // per activity code; an unknown code has no entries
            element = category != null ? element.getAsJsonObject().get(category) : null;
            if (element == null) {
                element = new JsonArray();
            }
        }
        return element == null ? StubServer.Response.notFound() : json(wrap("property", Data.localize(element, lang, fallback)));
    }

    /**
     * The forecast of the region, or of the innermost region whose box holds the location; a
     * region without one takes its nearest enclosing region's. Days are dated from today on.
     */
    private StubServer.Response weather(String regionId, String location, String lang) {
        List<JsonObject> path = new ArrayList<>();
        if (regionId != null) {
            regionPath(data.array("regions"), regionId, null, path);
        } else if (location != null) {
            String[] latLon = location.split(",");
            regionPath(data.array("regions"), null, new double[]{Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])}, path);
        }
        JsonArray forecast = null;
        for (int i = path.size() - 1; i >= 0 && forecast == null; i--) {
            forecast = data.object("weather").getAsJsonArray(Data.text(path.get(i), "id"));
        }
        if (forecast == null) {
            return StubServer.Response.notFound();
        }
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneOffset.UTC);
        JsonObject days = new JsonObject();
        for (JsonElement e : Data.localize(forecast, lang, true).getAsJsonArray()) {
            JsonObject day = e.getAsJsonObject();
            java.time.LocalDate date = today.plusDays(day.remove("offset").getAsInt());
            day.addProperty("time", date.atStartOfDay(java.time.ZoneOffset.UTC).toInstant().toEpochMilli());
            day.addProperty("dateString", date.format(java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy")));
            days.add(date.toString(), day);
        }
        return json(wrap("days", days));
    }

    /**
     * Fills path with the regions from the root down to the one of the id, or down to the
     * innermost one whose box (SW NE "lon,lat lon,lat") holds the point; false if none matches.
     */
    private static boolean regionPath(JsonArray regions, String id, double[] latLon, List<JsonObject> path) {
        if (regions == null) {
            return false;
        }
        for (JsonElement e : regions) {
            JsonObject region = e.getAsJsonObject();
            path.add(region);
            if (id != null ? id.equals(Data.text(region, "id")) || regionPath(region.getAsJsonArray("region"), id, null, path)
                    : contains(Data.text(region, "bbox"), latLon)) {
                if (id == null) {
                    regionPath(region.getAsJsonArray("region"), null, latLon, path);
                }
                return true;
            }
            path.remove(path.size() - 1);
        }
        return false;
    }

    private static boolean contains(String bbox, double[] latLon) {
        if (bbox == null) {
            return false;
        }
        String[] corners = bbox.trim().split(" ");
        String[] sw = corners[0].split(",");
        String[] ne = corners[1].split(",");
        return latLon[1] >= Double.parseDouble(sw[0]) && latLon[1] <= Double.parseDouble(ne[0])
                && latLon[0] >= Double.parseDouble(sw[1]) && latLon[0] <= Double.parseDouble(ne[1]);
    }

    /** The avalanche regions; a region has details when its report has a danger level and text. */
    private StubServer.Response avalancheReport(String lang) {
        JsonArray regions = Data.localize(data.array("avalanche"), lang, true).getAsJsonArray();
        for (JsonElement e : regions) {
            JsonObject region = e.getAsJsonObject();
            region.addProperty("details", region.has("report") && region.has("dangerLevel") && region.get("dangerLevel").getAsInt() > 0);
        }
        return json(wrap("region", regions));
    }

    private static int limit(StubServer.Request request) {
        return request.param("limit") != null ? Integer.parseInt(request.param("limit")) : 10;
    }

    /** The comments of all users on the object. */
    private JsonObject comments(String id) {
        JsonArray comments = new JsonArray();
        for (JsonElement user : data.array("users")) {
            for (JsonElement comment : user.getAsJsonObject().getAsJsonArray("comments")) {
                if (id.equals(Data.text(comment.getAsJsonObject(), "relatedData"))) {
                    comments.add(comment);
                }
            }
        }
        return wrap("comment", comments);
    }

    /**
     * The objects of the tree type ("tour", "hut", ...) with their position; the POI search
     * ("poi") takes every object that is no tour.
     */
    private List<JsonObject> places(String treeType) {
        List<JsonObject> places = new ArrayList<>();
        for (JsonElement e : data.array("oois")) {
            JsonObject o = e.getAsJsonObject();
            String type = Data.text(o, "frontendtype");
            if (("poi".equals(treeType) ? !"tour".equals(type) : treeType.equals(type)) && o.has("geometry")) {
                places.add(Data.localize(o, "de", true).getAsJsonObject());
            }
        }
        return places;
    }

    /**
     * Event dates given as days from today ("offsetFrom", "offsetTo") and times of day become
     * the dates and times from the day of the request on.
     */
    private static void datedFromToday(JsonObject ooi) {
        if (!ooi.has("nextDates")) {
            return;
        }
        java.time.LocalDate today = java.time.LocalDate.now();
        for (JsonElement e : ooi.getAsJsonArray("nextDates")) {
            JsonObject date = e.getAsJsonObject();
            if (date.has("offsetFrom")) {
                date.addProperty("timeFrom", today.plusDays(date.remove("offsetFrom").getAsInt()) + "T" + Data.text(date, "timeFrom"));
                date.addProperty("timeTo", today.plusDays(date.remove("offsetTo").getAsInt()) + "T" + Data.text(date, "timeTo"));
            }
        }
    }

    private StubServer.Response geocode(String treeType, String q, int limit) {
        String match = q == null ? "" : q.toLowerCase(Locale.GERMAN);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : places(treeType)) {
            String title = Data.text(o, "title");
            if (title != null && title.toLowerCase(Locale.GERMAN).contains(match)) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparing(o -> Data.text(o, "title")));
        return geocoderResult(found, limit);
    }

    private StubServer.Response nearby(String treeType, double lat, double lon, double radius, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : places(treeType)) {
            if (distance(lat, lon, point(o)[1], point(o)[0]) <= radius) {
                found.add(o);
            }
        }
        found.sort(Comparator.comparingDouble(o -> distance(lat, lon, point(o)[1], point(o)[0])));
        return geocoderResult(found, limit);
    }

    private static double[] point(JsonObject o) {
        String[] lonLat = Data.text(o, "geometry").trim().split(" ")[0].split(",");
        return new double[]{Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])};
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static StubServer.Response geocoderResult(List<JsonObject> found, int limit) {
        JsonArray result = new JsonArray();
        for (JsonObject o : found.subList(0, Math.min(limit, found.size()))) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", Data.text(o, "id"));
            entry.addProperty("title", Data.text(o, "title"));
            JsonObject address = o.getAsJsonObject("address");
            if (address != null) {
                entry.addProperty("address", (Data.text(address, "street") + " " + Data.text(address, "houseNumber") + ", "
                        + Data.text(address, "zipCode") + " " + Data.text(address, "town")));
            }
            double[] point = point(o);
            entry.addProperty("x", point[0]);
            entry.addProperty("y", point[1]);
            result.add(entry);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "ok");
        answer.add("result", result);
        return json(answer);
    }

    /** A one-page PDF listing the tours of the ids with length and time. */
    private StubServer.Response pdf(String ids, String lang) {
        List<String> lines = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                JsonObject ooi = Data.find(data.array("oois"), "id", id);
                if (ooi != null) {
                    JsonObject o = Data.localize(ooi, lang, true).getAsJsonObject();
                    lines.add(Data.text(o, "title"));
                    if (o.has("length")) {
                        lines.add(String.format(Locale.GERMAN, "Strecke %.1f km, Dauer %d min", o.get("length").getAsDouble() / 1000,
                                o.has("time") ? o.getAsJsonObject("time").get("min").getAsInt() : 0));
                    }
                }
            }
        }
        if (lines.isEmpty()) {
            return StubServer.Response.notFound();
        }
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 800 Td 18 TL");
        for (String line : lines) {
            text.append(" (").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.length; i++) {
            offsets.add(pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length);
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return new StubServer.Response(200, "application/pdf", pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static JsonObject wrap(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static StubServer.Response json(JsonElement element) {
        return StubServer.Response.json(200, element.toString());
    }
}
