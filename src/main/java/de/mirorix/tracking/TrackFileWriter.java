/*
 * Serializes a tour or track to GPX 1.1: metadata with the title, optionally statistics and
 * waypoints for a GPXTrack, then one track with a single segment built from the item's geometry.
 * write chooses a file name from the title, writes into the given directory and removes a partly
 * written file on failure. writeTo writes to a given file and leaves errors to its caller. Every
 * element is placed in the GPX namespace, which is set as the default namespace.
 */
package de.mirorix.tracking;

import android.location.Location;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.MyApplication;
import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.util.AppLog;
import de.mirorix.utils.GeoUtils;

/**
 * Writes a tour's or track's geometry as a GPX 1.1 file.
 */
public class TrackFileWriter {

    private static final String NS = "http://www.topografix.com/GPX/1/1";

    /** Writes dir/&lt;safe title&gt;.gpx with the track only; null when it could not be written. */
    public static File write(File dir, DetailedTourOrPoi poi) {
        if (dir == null) {
            return null;
        }
        // If the directory cannot be created, opening the stream fails and the IOException path
        // returns null.
        dir.mkdirs();
        File file = new File(dir, safeName(poi) + ".gpx");
        try {
            writeTo(file, poi, false);
            return file;
        } catch (IOException e) {
            AppLog.error(TrackFileWriter.class, "Could not write " + file + ": " + e.getMessage());
            // Removes a partial file so no truncated GPX stays behind.
            file.delete();
            return null;
        }
    }

    /** With withWaypointsAndStats, a GPXTrack also gets its statistics as description and its waypoints. */
    public static void writeTo(File file, DetailedTourOrPoi poi, boolean withWaypointsAndStats) throws IOException {
        // Try-with-resources closes the stream on success and on error alike.
        try (OutputStream out = new FileOutputStream(file)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(out, "UTF-8");
            xml.startDocument("UTF-8", null);
            // Binding the empty prefix before the root tag makes GPX the default namespace, so
            // elements are written without a prefix.
            xml.setPrefix("", NS);
            xml.startTag(NS, "gpx");
            xml.attribute(null, "version", "1.1");
            xml.attribute(null, "creator", MyApplication.getAppContext().getString(R.string.app_name));
            xml.startTag(NS, "metadata");
            text(xml, "name", poi.getTitle());
            if (withWaypointsAndStats && poi instanceof GPXTrack) {
                text(xml, "desc", statistics((GPXTrack) poi));
            }
            xml.endTag(NS, "metadata");
            // Waypoints come after metadata and before the track, the element order the GPX schema
            // requires.
            if (withWaypointsAndStats && poi instanceof GPXTrack) {
                for (GPXWaypoint waypoint : ((GPXTrack) poi).getGpxItems()) {
                    xml.startTag(NS, "wpt");
                    coordinates(xml, waypoint.getLatitude(), waypoint.getLongitude());
                    text(xml, "ele", String.valueOf(waypoint.getAltitude()));
                    if (waypoint.getTime() > 0) {
                        text(xml, "time", isoTime(waypoint.getTime()));
                    }
                    text(xml, "name", waypoint.getTitle());
                    xml.endTag(NS, "wpt");
                }
            }
            xml.startTag(NS, "trk");
            text(xml, "name", poi.getTitle());
            xml.startTag(NS, "trkseg");
            // Elevation is written only when the location has one, and time only when it is
            // positive, so missing values produce no empty elements.
            for (Location point : GeoUtils.toLocations(poi.getGeometry())) {
                xml.startTag(NS, "trkpt");
                coordinates(xml, point.getLatitude(), point.getLongitude());
                if (point.hasAltitude()) {
                    text(xml, "ele", String.valueOf(point.getAltitude()));
                }
                if (point.getTime() > 0) {
                    text(xml, "time", isoTime(point.getTime()));
                }
                xml.endTag(NS, "trkpt");
            }
            xml.endTag(NS, "trkseg");
            xml.endTag(NS, "trk");
            xml.endTag(NS, "gpx");
            xml.endDocument();
        }
    }

    /** The title without :,."' and with "-" for spaces; the id when nothing is left. */
    static String safeName(DetailedTourOrPoi poi) {
        // Example: "Rund um: den See." loses the colon and the period, giving "Rund um den See",
        // then "Rund-um-den-See"; a null title, or one made only of removed characters, falls back
        // to the id.
        String title = poi.getTitle() != null ? poi.getTitle().replaceAll("[:,.\"']", "").trim().replaceAll("\\s+", "-") : "";
        return title.isEmpty() ? poi.getId() : title;
    }

    private static String statistics(GPXTrack track) {
        // The German locale gives decimal commas, so an average speed of 4.5 is written as "4,5
        // km/h"; the labels are German too.
        return String.format(Locale.GERMANY,
                "Länge: %.0f m, Aufzeichnungszeit: %d s, Aufstieg: %d m, Abstieg: %d m, Höhe: %d - %d m, "
                        + "Geschwindigkeit: %.1f km/h (Durchschnitt), %.1f km/h (gesamt), %.1f km/h (max)",
                track.getLength(), track.getRecordingTime(), track.getAscent(), track.getDescent(),
                track.getMinAltitude(), track.getMaxAltitude(),
                track.getAverageSpeed(), track.getTotalAverageSpeed(), track.getMaxSpeed());
    }

    private static void coordinates(XmlSerializer xml, double latitude, double longitude) throws IOException {
        // The US locale forces a decimal point, as GPX requires; 46.6103 becomes "46.610300".
        xml.attribute(null, "lat", String.format(Locale.US, "%.6f", latitude));
        xml.attribute(null, "lon", String.format(Locale.US, "%.6f", longitude));
    }

    private static void text(XmlSerializer xml, String tag, String value) throws IOException {
        // A null value leaves the element out entirely.
        if (value != null) {
            xml.startTag(NS, tag);
            xml.text(value);
            xml.endTag(NS, tag);
        }
    }

    private static String isoTime(long millis) {
        // A new formatter is made on each call, so no formatter instance is shared between
        // threads; the literal Z is correct because the zone is set to UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
