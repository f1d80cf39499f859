/*
 * Parses a GPX document in a single pull-parser pass, tracking where it is through a few nullable
 * cursors and the current parent tag. Each trk becomes a GPXTrack whose points are collected in
 * its own TrackRecorderState, which also yields the recording time. Waypoints are gathered once
 * for the whole file and attached to every track at the end. Tracks without a name take the
 * metadata name or the file name, and any read or number error turns the whole result into null
 * rather than a partial list.
 */
package de.mirorix.tracking;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import de.mirorix.objects.GPXTrack;
import de.mirorix.objects.GPXWaypoint;
import de.mirorix.objects.Ooi;
import de.mirorix.util.AppLog;

/**
 * Reads the tracks of a GPX file: one GPXTrack per &lt;trk&gt;, with the file's waypoints.
 */
public class TrackReader {

    /** Only the titles, without points; null when the file cannot be read. */
    public static List<GPXTrack> readTracks(Context context, Uri uri) {
        // -1 switches off point and waypoint parsing altogether, so only track titles are read.
        return read(context, uri, -1);
    }

    /** Points closer than minPointDistance metres to the one before are dropped; 0 keeps all. */
    public static List<GPXTrack> readTracks(Context context, Uri uri, int minPointDistance) {
        // Negative distances are clamped to 0 so this overload always reads points.
        return read(context, uri, Math.max(0, minPointDistance));
    }

    private static List<GPXTrack> read(Context context, Uri uri, int minPointDistance) {
        boolean withPoints = minPointDistance >= 0;
        // file URIs are opened by path; any other scheme goes through the content resolver.
        try (InputStream in = "file".equals(uri.getScheme())
                ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);

            List<GPXTrack> tracks = new ArrayList<>();
            ArrayList<GPXWaypoint> waypoints = new ArrayList<>();
            String fileTitle = null;
            GPXTrack track = null;
            TrackRecorderState state = null;
            Location point = null;
            GPXWaypoint waypoint = null;
            // Holds "metadata", "trk", "trkseg" or null, and decides which object a name element
            // belongs to.
            String parent = null;

            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                String tag = parser.getName();
                if (event == XmlPullParser.START_TAG) {
                    if ("metadata".equals(tag) || "trkseg".equals(tag)) {
                        parent = tag;
                    } else if ("trk".equals(tag)) {
                        parent = tag;
                        track = new GPXTrack();
                        track.setId(Ooi.createNewId());
                        state = new TrackRecorderState();
                        // The state collects this track's points; its track is what gets added at
                        // the closing trk tag.
                        state.setTrack(track);
                    } else if ("trkpt".equals(tag) && withPoints) {
                        point = new Location("gpx");
                        point.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                        point.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    } else if ("wpt".equals(tag) && withPoints) {
                        waypoint = new GPXWaypoint();
                        waypoint.setLatitude(Double.parseDouble(parser.getAttributeValue(null, "lat")));
                        waypoint.setLongitude(Double.parseDouble(parser.getAttributeValue(null, "lon")));
                    } else if ("name".equals(tag)) {
                        // nextText moves the parser to the name's end tag. A waypoint name wins,
                        // then a name directly under trk (not inside trkseg), then the metadata
                        // name; other names are dropped.
                        String name = parser.nextText().trim();
                        if (waypoint != null) {
                            waypoint.setTitle(name);
                        } else if ("trk".equals(parent) && track != null) {
                            track.setTitle(name);
                        } else if ("metadata".equals(parent)) {
                            fileTitle = name;
                        }
                    } else if ("ele".equals(tag) && (point != null || waypoint != null)) {
                        double altitude = Double.parseDouble(parser.nextText().trim());
                        if (point != null) {
                            point.setAltitude(altitude);
                        } else {
                            // Waypoint altitude is stored as whole metres, so 512.6 becomes 513.
                            waypoint.setAltitude((int) Math.round(altitude));
                        }
                    } else if ("time".equals(tag) && (point != null || waypoint != null)) {
                        long time = parseTime(parser.nextText().trim());
                        if (point != null) {
                            point.setTime(time);
                        } else {
                            waypoint.setTime(time);
                        }
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("trkpt".equals(tag) && point != null) {
                        Location last = state.getLastLocation();
                        // Each point is compared with the last kept point: with a distance of 5, a
                        // point 3 m away is dropped and the next one is again measured from the
                        // same kept point. With 0 every point passes.
                        if (last == null || last.distanceTo(point) >= minPointDistance) {
                            state.addLocation(point);
                        }
                        point = null;
                    } else if ("wpt".equals(tag) && waypoint != null) {
                        waypoints.add(waypoint);
                        waypoint = null;
                    } else if ("trk".equals(tag) && track != null) {
                        // Recording time is last minus first point time in whole seconds, e.g.
                        // 10:00:00 to 10:45:30 gives 2730; it is only set when the first point has
                        // a time.
                        Location first = state.getLocations().isEmpty() ? null : state.getLocations().firstElement();
                        if (first != null && first.getTime() > 0) {
                            state.setRecordingTime((int) ((state.getLastLocation().getTime() - first.getTime()) / DateUtils.SECOND_IN_MILLIS));
                        }
                        tracks.add(state.getTrack());
                        track = null;
                        // Clearing the track and parent keeps later names from attaching to the
                        // finished track.
                        parent = null;
                    } else if ("metadata".equals(tag) || "trkseg".equals(tag)) {
                        // Closing trkseg returns to trk so a name after the segment still titles
                        // the track; closing metadata leaves all scopes.
                        parent = "trkseg".equals(tag) ? "trk" : null;
                    }
                }
            }

            // The file name fallback strips the extension case-insensitively, so "Tour.GPX"
            // becomes "Tour".
            String fallbackTitle = fileTitle != null ? fileTitle : uri.getLastPathSegment().replaceAll("(?i)\\.gpx$", "");
            for (GPXTrack t : tracks) {
                if (t.getTitle() == null || t.getTitle().isEmpty()) {
                    t.setTitle(fallbackTitle);
                }
                // Every track receives the same waypoint list object.
                t.setGpxItems(waypoints);
            }
            return tracks;
        } catch (IOException | XmlPullParserException | NumberFormatException | IndexOutOfBoundsException | ParseException e) {
            AppLog.warn(TrackReader.class, "Could not read " + uri + ": " + e.getMessage());
            return null;
        }
    }

    /** ISO-8601 time, "Z" or "+hh:mm"/"-hh:mm" offset; fractions of a second are ignored. */
    private static long parseTime(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The first 19 characters hold date and time up to whole seconds, parsed as UTC.
        long time = format.parse(value.substring(0, 19)).getTime();
        int sign = Math.max(value.lastIndexOf('+'), value.lastIndexOf('-'));
        // Positions above 18 skip the date's hyphens. For a value ending in 12:00:00+02:00 the
        // offset is 120 minutes and the result is 10:00 UTC; "Z" has no sign and stays as parsed.
        if (sign > 18) {
            String[] offset = value.substring(sign + 1).split(":");
            long minutes = Integer.parseInt(offset[0]) * 60L + (offset.length > 1 ? Integer.parseInt(offset[1]) : 0);
            time -= (value.charAt(sign) == '+' ? 1 : -1) * minutes * DateUtils.MINUTE_IN_MILLIS;
        }
        return time;
    }
}
